/*
 * Callback for a task's result, its progress counts and its completion.
 */
package com.qihoo.express.api;

public interface TaskListener {
    void onResult(ResultHolder result);
    void onProgress(long total, long current, Object info);
    void onComplete(Object object);
}
