package com.tordevio.sdk.messaging.internal.task;

import android.content.Context;

import java.util.concurrent.CountDownLatch;

/**
 * A task whose work finishes on another thread (a Volley callback or a worker), so that a sync
 * thread can run tasks one after the other. execute starts it, finish marks it done from whichever
 * thread ends it, and waitForCompletion blocks until then (or returns at once if it already has).
 */
public abstract class SynchronousTask {

    protected CountDownLatch mCompletion;

    /**
     * Subclasses call this first, then start their request.
     */
    public void execute(Context context) throws InterruptedException {
        mCompletion = new CountDownLatch(1);
    }

    protected void finish() {
        mCompletion.countDown();
    }

    public void waitForCompletion() throws InterruptedException {
        mCompletion.await();
    }
}
