/*
 * Fills an InMotionAgreement's four protected dependency fields through Dagger's linker, then
 * passes the object to the injector for its InjectingObject superclass. attach must run first,
 * requesting one binding per field plus the supertype's members binding. getDependencies reports
 * all five so the linker can resolve them. injectMembers then copies each binding's value into the
 * target.
 */
package com.eldanor.mobile;

import com.android.volley.RequestQueue;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingObject;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

/**
 * Binding adapter for InMotionAgreement to do member injection
 *
 */
public final class InMotionAgreement$$InjectAdapter extends Binding<InMotionAgreement>
        implements MembersInjector<InMotionAgreement> {

    private Binding<IConfig> mConfig;
    private Binding<RequestQueue> mRequestQueue;
    private Binding<EventBus> mEventBus;
    private Binding<SessionManager> mSessionManager;
    private Binding<InjectingObject> supertype;

    public InMotionAgreement$$InjectAdapter() {
        // The null provide key means this adapter cannot create instances; it only injects members
        // into objects built elsewhere.
        super(null, "members/com.eldanor.mobile.InMotionAgreement",
                false, InMotionAgreement.class);
    }

    @Override
    public void attach(Linker linker) {
        mConfig = (Binding<IConfig>)
                linker.requestBinding("com.tordevio.sdk.util.IConfig",
                        InMotionAgreement.class, getClass().getClassLoader());
        mRequestQueue = (Binding<RequestQueue>)linker.requestBinding(
                "com.android.volley.RequestQueue", InMotionAgreement.class,
                getClass().getClassLoader());
        mEventBus = (Binding<EventBus>)linker.requestBinding(
                "de.greenrobot.event.EventBus", InMotionAgreement.class,
                getClass().getClassLoader());
        mSessionManager = (Binding<SessionManager>)linker.requestBinding(
                "com.tordevio.sdk.auth.SessionManager", InMotionAgreement.class,
                getClass().getClassLoader());
        // The trailing flags request the supertype's members binding without requiring that
        // superclass to declare injections of its own.
        supertype = (Binding<InjectingObject>) linker.requestBinding(
                "members/com.tordevio.sdk.util.inject.InjectingObject",
                InMotionAgreement.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All five go in the members set because they are used only when injecting into an
        // existing object.
        injectMembersBindings.add(mConfig);
        injectMembersBindings.add(mRequestQueue);
        injectMembersBindings.add(mEventBus);
        injectMembersBindings.add(mSessionManager);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(InMotionAgreement object) {
        // Each get() relies on attach having run; before that the binding fields are null and this
        // throws.
        object.mConfig = mConfig.get();
        object.mRequestQueue = mRequestQueue.get();
        object.mEventBus = mEventBus.get();
        object.mSessionManager = mSessionManager.get();
        // Superclass members are injected after this class's own fields.
        supertype.injectMembers(object);
    }

}
