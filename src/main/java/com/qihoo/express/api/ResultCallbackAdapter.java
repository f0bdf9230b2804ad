/*
 * Subclasses override only the callbacks they need. LoginCheckListener checks for this type to
 * decide whether it can forward onRequestStart.
 */
package com.qihoo.express.api;

/**
 * A TaskListener whose callbacks do nothing until a subclass overrides them, plus the start hook
 * that BaseHttpRequest calls before its request starts.
 */
public abstract class ResultCallbackAdapter implements TaskListener {

    @Override
    public void onResult(ResultHolder result) {
    }

    @Override
    public void onProgress(long total, long current, Object info) {
    }

    @Override
    public void onComplete(Object object) {
    }

    public void onRequestStart(Object request) {
    }
}
