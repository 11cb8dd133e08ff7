/*
 * Dagger members injector for MessageSubscriptionManager. It resolves IConfig and EventBus in
 * attach and assigns them in injectMembers. It offers no get, so the graph can fill an existing
 * manager but never construct one.
 */
package com.tordevio.sdk.push;

import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

/**
 * A binding for {@link MessageSubscriptionManager} suitable for injecting members
 * without constructing instances.
 */
public final class MessageSubscriptionManager$$InjectAdapter extends Binding<MessageSubscriptionManager> implements MembersInjector<MessageSubscriptionManager> {
  private Binding<IConfig> mConfig;
  private Binding<EventBus> mEventBus;

  public MessageSubscriptionManager$$InjectAdapter() {
    // The provide key is null, so only the members key is registered. The constructor's own
    // inject(this) call goes through this.
    super(null, "members/com.tordevio.sdk.push.MessageSubscriptionManager", false, MessageSubscriptionManager.class);
  }

  @Override
  public void attach(Linker linker) {
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", MessageSubscriptionManager.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", MessageSubscriptionManager.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mEventBus);
  }

  @Override
  public void injectMembers(MessageSubscriptionManager object) {
    object.mConfig = mConfig.get();
    object.mEventBus = mEventBus.get();
  }

}
