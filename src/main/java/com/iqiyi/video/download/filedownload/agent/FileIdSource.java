package com.iqiyi.video.download.filedownload.agent;

/**
 * Supplies an id string, exposed through FileDownloadAgent.getIdSource.
 */
public interface FileIdSource {

    String getId();
}
