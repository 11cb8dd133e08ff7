package com.tordevio.sdk.scanning.internal.task;

/**
 * One step of talking to the Drive Axle backend. perform() starts the work and reports its
 * progress and outcome to the listener.
 */
public abstract class BackendTask {

    public abstract void perform(BackendTaskEventListener listener);

    @Override
    public String toString() {
        return "<" + getClass().getSimpleName() + ">";
    }
}
