package com.tordevio.app;

import com.tordevio.sdk.push.MessageSubscriptionManager;
import com.tordevio.sdk.util.inject.InjectingBroadcastReceiver;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code com.tordevio.app.UpdateReceiver}
 */
public final class UpdateReceiver$$InjectAdapter extends Binding<UpdateReceiver> implements Provider<UpdateReceiver>, MembersInjector<UpdateReceiver> {
  private Binding<MessageSubscriptionManager> mMessageSubscriptionManager;
  private Binding<InjectingBroadcastReceiver> supertype;

  public UpdateReceiver$$InjectAdapter() {
    // Unlike the listener's adapter, this one has a provider key, so get() can build a receiver
    // through its no-argument constructor.
    super("com.tordevio.app.UpdateReceiver", "members/com.tordevio.app.UpdateReceiver", NOT_SINGLETON, UpdateReceiver.class);
  }

  /**
   * {@inheritDoc}
   *
   * This method is invoked by the framework exactly once, before the provider
   * is used.
   */
  @Override
  public void attach(Linker linker) {
    mMessageSubscriptionManager = (Binding<MessageSubscriptionManager>) linker.requestBinding("com.tordevio.sdk.push.MessageSubscriptionManager", UpdateReceiver.class, getClass().getClassLoader());
    // The base class is requested by its members key, so only its fields are injected and no base
    // instance is created.
    supertype = (Binding<InjectingBroadcastReceiver>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingBroadcastReceiver", UpdateReceiver.class, getClass().getClassLoader(), false, true);
  }

  /**
   * {@inheritDoc}
   *
   * This method is invoked by the framework one or more times, after {@link
   * #attach}  and before any instances are injected.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mMessageSubscriptionManager);
    injectMembersBindings.add(supertype);
  }

  /**
   * {@inheritDoc}
   *
   * This method is invoked by the framework to satisfy requests for this
   * binding.
   */
  @Override
  public UpdateReceiver get() {
    UpdateReceiver result = new UpdateReceiver();
    // A new receiver is filled in before it is returned, so it never reaches a caller with a null
    // manager.
    injectMembers(result);
    return result;
  }

  /**
   * {@inheritDoc}
   *
   * This method is invoked by the framework to initialize each requested
   * instance.
   */
  @Override
  public void injectMembers(UpdateReceiver object) {
    object.mMessageSubscriptionManager = mMessageSubscriptionManager.get();
    // This class's own field is set first, then the base class's fields.
    supertype.injectMembers(object);
  }

}
