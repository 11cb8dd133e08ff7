/*
 * Fills the five injected fields of SyncController from the dependency graph. attach resolves each
 * dependency by its key through the Linker, getDependencies reports the resolved bindings as
 * members-injection dependencies, and injectMembers copies each binding's current value into the
 * matching SyncController field. attach must run before injectMembers; until then every binding
 * field is null. The DaoSession key carries the "messaging-session" qualifier, so it resolves to
 * the same named session the target field asks for.
 */
package com.tordevio.sdk.messaging.forms.internal;

import com.android.volley.RequestQueue;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.messaging.forms.DaoSession;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

/**
 * Injects {@code SyncController}.
 */
public final class SyncController$$InjectAdapter extends Binding<SyncController>
        implements MembersInjector<SyncController> {
    /**
     * One binding per injected SyncController field; each is set by attach and read by
     * injectMembers.
     */
    private Binding<SessionManager> mSessionManager;
    private Binding<IConfig> mConfig;
    private Binding<EventBus> mEventBus;
    private Binding<RequestQueue> mRequestQueue;
    private Binding<DaoSession> mSession;

    /**
     * Passes no provide key and only a members key, so this binding injects an already constructed
     * SyncController instead of creating one; the false marks it as not a singleton.
     */
    public SyncController$$InjectAdapter () {
        super(null, "members/com.tordevio.sdk.messaging.forms.internal.SyncController",
                false, SyncController.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach( Linker linker) {
        mSessionManager = (Binding<SessionManager>) linker.requestBinding("com.tordevio.sdk.auth.SessionManager",
                SyncController.class, getClass().getClassLoader());
        mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", SyncController.class,
                getClass().getClassLoader());
        mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", SyncController.class,
                getClass().getClassLoader());
        mRequestQueue = (Binding<RequestQueue>) linker.requestBinding("com.android.volley.RequestQueue",
                SyncController.class, getClass().getClassLoader());
        // The qualifier text must match the @Named value on SyncController.mSession exactly, or
        // the linker looks up a different binding.
        mSession = (Binding<DaoSession>) linker.requestBinding(
                "@javax.inject.Named(value=messaging-session)/com.tordevio.sdk.messaging.forms"
                        + ".DaoSession",
                SyncController.class, getClass().getClassLoader());
    }

    /**
     * Only the members set is filled, since this binding injects fields and has no constructor
     * dependencies.
     */
    @Override
    public void getDependencies( Set<Binding<?>> getBindings,
            Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(mSessionManager);
        injectMembersBindings.add(mConfig);
        injectMembersBindings.add(mEventBus);
        injectMembersBindings.add(mRequestQueue);
        injectMembersBindings.add(mSession);
    }

    /**
     * Each get() goes back to its binding at call time, so the values follow whatever scope the
     * graph gives each dependency.
     */
    @Override
    public void injectMembers( SyncController object) {
        object.mSessionManager = mSessionManager.get();
        object.mConfig = mConfig.get();
        object.mEventBus = mEventBus.get();
        object.mRequestQueue = mRequestQueue.get();
        object.mSession = mSession.get();
    }

}
