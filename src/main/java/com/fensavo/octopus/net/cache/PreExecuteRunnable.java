/*
 * Posted to the main thread when a task starts (only when the request has a callback), it passes
 * the request's url, params and default value to the callback's preExecute.
 */
package com.fensavo.octopus.net.cache;

class PreExecuteRunnable implements Runnable {
     final DataRequestManager.RequestTask task;

    PreExecuteRunnable(DataRequestManager.RequestTask requestTask) {
        this.task = requestTask;
    }

    public void run() {
        this.task.request.callback.preExecute(this.task.request.url, this.task.request.params, this.task.request.mDefValue);
    }
}
