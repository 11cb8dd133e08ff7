/*
 * Fills MessagePagerAdapter's config field for Dagger. The provide key is null and only
 * MembersInjector is implemented, so this binding injects an existing adapter and never constructs
 * one. attach must run before injectMembers because injectMembers reads the binding that attach
 * sets.
 */
package com.tordevio.app.messaging;

import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class MessagePagerAdapter$$InjectAdapter extends Binding<MessagePagerAdapter> implements MembersInjector<MessagePagerAdapter> {
  private Binding<IConfig> mConfig;

  public MessagePagerAdapter$$InjectAdapter() {
    super(null, "members/com.tordevio.app.messaging.MessagePagerAdapter", false, MessagePagerAdapter.class);
  }

  @Override
  public void attach(Linker linker) {
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", MessagePagerAdapter.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
  }

  @Override
  public void injectMembers(MessagePagerAdapter object) {
    object.mConfig = mConfig.get();
  }

}
