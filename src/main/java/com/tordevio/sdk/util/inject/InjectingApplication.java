package com.tordevio.sdk.util.inject;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import dagger.ObjectGraph;

/**
 * An Application that builds the Dagger object graph from {@link #getModules()} when it is created.
 * The Injecting* components inject themselves from this graph.
 */
public abstract class InjectingApplication extends Application {

    private ObjectGraph mObjectGraph;

    @Override
    public void onCreate() {
        super.onCreate();
        mObjectGraph = ObjectGraph.create(getModules().toArray());
    }

    public ObjectGraph getObjectGraph() {
        return mObjectGraph;
    }

    public <T> T inject(T object) {
        return mObjectGraph.inject(object);
    }

    /** The modules of the graph; subclasses add theirs to this list. */
    protected List<Object> getModules() {
        return new ArrayList<Object>();
    }
}
