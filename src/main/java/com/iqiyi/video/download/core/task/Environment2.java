package com.iqiyi.video.download.core.task;

/**
 * Orders two download tasks (by their extra info) in the task queue; negative puts o1 first.
 */
public interface Environment2<T> {
    int compare(T o1, T o2);
}
