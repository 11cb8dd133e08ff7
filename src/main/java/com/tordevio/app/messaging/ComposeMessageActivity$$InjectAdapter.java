/*
 * Lets Dagger create and field-inject ComposeMessageActivity. attach resolves the config binding
 * and the members binding of the injecting base activity. getDependencies reports both bindings as
 * member dependencies. get constructs the activity with its no-argument constructor and then runs
 * injectMembers.
 */
package com.tordevio.app.messaging;

import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ComposeMessageActivity$$InjectAdapter extends Binding<ComposeMessageActivity> implements Provider<ComposeMessageActivity>, MembersInjector<ComposeMessageActivity> {
  private Binding<IConfig> mConfig;
  private Binding<InjectingActivity> supertype;

  public ComposeMessageActivity$$InjectAdapter() {
    // The "members/" key names the field-injection binding; false means a new activity is built on
    // each get.
    super("com.tordevio.app.messaging.ComposeMessageActivity", "members/com.tordevio.app.messaging.ComposeMessageActivity", false, ComposeMessageActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    // The config field stays null until attach runs, so any injection before linking would fail.
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", ComposeMessageActivity.class, getClass().getClassLoader());
    supertype = (Binding<InjectingActivity>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingActivity", ComposeMessageActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Nothing goes into getBindings because the constructor takes no arguments.
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ComposeMessageActivity get() {
    ComposeMessageActivity result = new ComposeMessageActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ComposeMessageActivity object) {
    object.mConfig = mConfig.get();
    // The config is assigned first, then the base activity's own injected fields.
    supertype.injectMembers(object);
  }
}
