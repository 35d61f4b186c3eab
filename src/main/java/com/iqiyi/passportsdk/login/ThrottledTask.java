/*
 * Runs a subclass's doExecute only while the task is still fresh. With a positive interval, the
 * start time comes from SystemClock.elapsedRealtime at construction, and execute runs doExecute
 * only if less than that interval has passed. With zero or a negative interval it always runs. A
 * UI object can be held by weak reference.
 */
package com.iqiyi.passportsdk.login;

import android.os.SystemClock;

import java.lang.ref.WeakReference;

/**
 * 带时效的任务：指定时间间隔时，只在创建后的该间隔内执行
 */
public abstract class ThrottledTask<UI> {

    /*
     * 对界面对象的弱引用
     */
    private WeakReference<UI> uiRef;
    /*
     * 开始时间
     */
    private long startTime;
    /*
     * 时间间隔
     */
    private long intervalMs;

    public ThrottledTask() {
        this(null);
    }

    /*
     * 构造函数
     * ui：界面对象
     */
    public ThrottledTask(UI ui) {
        this(ui, 0);
    }

    public ThrottledTask(UI ui, long intervalMs) {
        /*
         * 界面对象不为空时，创建弱引用
         */
        if (null != ui) {
            uiRef = new WeakReference<>(ui);
        }
        /*
         * 指定时间间隔时，记录开始时间和时间间隔
         */
        if (0 < intervalMs) {
            this.intervalMs = intervalMs;
            startTime = SystemClock.elapsedRealtime();
        }
    }

    /*
     * 执行任务
     */
    public void execute() {
        /*
         * 指定了时间间隔时，仅在间隔内执行；否则直接执行
         */
        if (0 < intervalMs) {
            /*
             * 判断是否在指定时间段内
             */
            long currentTime = SystemClock.elapsedRealtime();
            // For example, with an interval of 500 created at time 1000, execute runs at 1499 but
            // does nothing at 1500 or later.
            if (currentTime - startTime < intervalMs) {
                doExecute();
            }
        }else{
            doExecute();
        }
    }

    /*
     * 具体执行的操作
     */
    public abstract void doExecute();

    /**
     * 结束回调，默认空实现
     */
    public void onFinish() {
    }

}
