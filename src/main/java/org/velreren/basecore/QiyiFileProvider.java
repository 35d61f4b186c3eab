/*
 * Wraps the support-library FileProvider so that any exception thrown by super.attachInfo during
 * provider setup goes to ExceptionReporter instead of propagating.
 */
package org.velreren.basecore;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.support.v4.content.FileProvider;

import org.velreren.basecore.exception.ExceptionReporter;

/**
 * 初始化失败时不向外抛出异常的 FileProvider
 */

public class QiyiFileProvider extends FileProvider {
    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        try {
            super.attachInfo(context, info);
        }catch(Exception e) {
            ExceptionReporter.report(e);
        }
    }
}
