/*
 * Dagger binding for GCMIntentService that resolves the service's three injected collaborators
 * plus its base class's member injector, reports them as dependencies, and fills the fields of an
 * instance. attach must run before get or injectMembers, because those read the bindings it
 * stores. get builds a fresh service and injects it, while injectMembers fills an instance that
 * was built elsewhere.
 */
package com.tordevio.sdk.push;

import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.inject.InjectingGCMBaseIntentService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link GCMIntentService} suitable for injecting members
 * without constructing instances.
 */
public final class GCMIntentService$$InjectAdapter extends Binding<GCMIntentService> implements Provider<GCMIntentService>, MembersInjector<GCMIntentService> {
  private Binding<EventBus> mEventBus;
  private Binding<MessageSubscriptionManager> mMessageSubscriptionManager;
  private Binding<SessionManager> mSessionManager;
  private Binding<InjectingGCMBaseIntentService> supertype;

  public GCMIntentService$$InjectAdapter() {
    // Passes the provide key, the members key, non-singleton, and the class used for error
    // reports.
    super("com.tordevio.sdk.push.GCMIntentService", "members/com.tordevio.sdk.push.GCMIntentService", false, GCMIntentService.class);
  }

  @Override
  public void attach(Linker linker) {
    mMessageSubscriptionManager = (Binding<MessageSubscriptionManager>) linker.requestBinding("com.tordevio.sdk.push.MessageSubscriptionManager", GCMIntentService.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", GCMIntentService.class, getClass().getClassLoader());
    mSessionManager = (Binding<SessionManager>) linker.requestBinding("com.tordevio.sdk.auth.SessionManager", GCMIntentService.class, getClass().getClassLoader());
    // Requested by its members key, so only field injection of the base class is delegated, not
    // construction.
    supertype = (Binding<InjectingGCMBaseIntentService>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingGCMBaseIntentService", GCMIntentService.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four go into the members set and none into the get set, because the service is filled
    // only through fields and its constructor takes nothing.
    injectMembersBindings.add(mMessageSubscriptionManager);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(mSessionManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public GCMIntentService get() {
    GCMIntentService result = new GCMIntentService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(GCMIntentService object) {
    object.mMessageSubscriptionManager = mMessageSubscriptionManager.get();
    object.mEventBus = mEventBus.get();
    object.mSessionManager = mSessionManager.get();
    // This class's own fields are assigned first, then the base class's injections run on the same
    // object.
    supertype.injectMembers(object);
  }

}
