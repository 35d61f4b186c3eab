/*
 * Callback for downloads that adds registration of an Environment2 listener and a boolean test on
 * each message id.
 */
package com.iqiyi.video.download.filedownload.queue;

import com.iqiyi.video.download.core.listener.Environment2;
import com.iqiyi.video.download.core.callback.base.DefaultSendCallback;
import org.velreren.video.module.download.exbean.BaseDownloadObject;

public interface DownloadListener<B extends BaseDownloadObject> extends DefaultSendCallback<B> {
    void addListener(Environment2<B> listener);

    boolean accepts(int msgId);
}
