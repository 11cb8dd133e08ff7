/*
 * Dagger binding for GCMReceiver. It requests the named list of push service classes and the base
 * receiver's member injector, reports both as member dependencies, and assigns them to a receiver,
 * either one it builds in get or one passed to injectMembers. attach has to run first so that the
 * bindings exist.
 */
package com.tordevio.sdk.push;

import com.tordevio.sdk.util.inject.InjectingWakefulBroadcastReceiver;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.List;
import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link GCMReceiver} suitable for injecting members
 * without constructing instances.
 */
public final class GCMReceiver$$InjectAdapter extends Binding<GCMReceiver> implements Provider<GCMReceiver>, MembersInjector<GCMReceiver> {
  private Binding<List<Class>> mPushNotificationServiceClasses;
  private Binding<InjectingWakefulBroadcastReceiver> supertype;

  public GCMReceiver$$InjectAdapter() {
    super("com.tordevio.sdk.push.GCMReceiver", "members/com.tordevio.sdk.push.GCMReceiver", false, GCMReceiver.class);
  }

  @Override
  public void attach(Linker linker) {
    // The key carries both the @Named qualifier and the raw generic type. A provider must bind
    // exactly this string, or linking fails.
    mPushNotificationServiceClasses = (Binding<List<Class>>) linker.requestBinding("@javax.inject.Named(value=push-message-services)/java.util.List<java.lang.Class>", GCMReceiver.class, getClass().getClassLoader());
    supertype = (Binding<InjectingWakefulBroadcastReceiver>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingWakefulBroadcastReceiver", GCMReceiver.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mPushNotificationServiceClasses);
    injectMembersBindings.add(supertype);
  }

  @Override
  public GCMReceiver get() {
    GCMReceiver result = new GCMReceiver();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(GCMReceiver object) {
    object.mPushNotificationServiceClasses = mPushNotificationServiceClasses.get();
    // The receiver's own list is set before the base class's members are injected.
    supertype.injectMembers(object);
  }

}
