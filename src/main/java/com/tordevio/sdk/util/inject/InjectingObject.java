package com.tordevio.sdk.util.inject;

/** A plain object that injects its fields from the {@link InjectingApplication}'s object graph. */
public abstract class InjectingObject {

    public InjectingObject(InjectingApplication application) {
        application.getObjectGraph().inject(this);
    }
}
