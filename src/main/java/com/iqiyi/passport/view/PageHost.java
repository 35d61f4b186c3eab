/*
 * Contract for the container a page sits in. It lets a page read an offset, have its root view
 * wrapped, launch activities for a result and reset its state.
 */
package com.iqiyi.passport.view;

import android.content.Intent;
import android.view.View;

/**
 * 页面容器
 */
public interface PageHost {

    int getOffset();

    /**
     * 处理窗口，进行包裹
     *
     * @param root 设置在Page实例上的view对象
     */
    View wrapView(View root);

    /**
     * 封装startActivityForResult
     */
    void startActivityForResult(Intent intent, int requestCode);

    /**
     * 重置页面状态
     */
    void reset();
}
