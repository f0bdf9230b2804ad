/*
 * Starts each request on a new thread of its own. A FormPostRequest and any other request take
 * different branches, but both branches currently do the same thing.
 */
package com.qihoo.express.api;

public final class TaskExecutor {
    private static final TaskExecutor instance = new TaskExecutor();
    
    public static TaskExecutor getInstance() {
        return instance;
    }

    private static void runOnWorker(BaseHttpRequest request) {
        new Thread(request).start();
    }
    
    private static void runOnThread(BaseHttpRequest request) {
        new Thread(request).start();
    }

    public static void execute(BaseHttpRequest request) {
        if (request instanceof FormPostRequest) {
            runOnWorker(request);
        } else {
            runOnThread(request);
        }
    }
}
