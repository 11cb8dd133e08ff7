/*
 * Supplies Dagger with RescanRequestDetailActivity's dependencies. attach resolves bindings for
 * IConfig, RescanManager and EventBus, plus the members binding of InjectingActionBarActivity.
 * getDependencies lists them as member injections, and injectMembers writes each value into the
 * activity's fields before delegating to the supertype binding. The Linker must call attach before
 * any injection, since the binding fields start out null.
 */
package com.tordevio.app.rescanning;

import com.tordevio.sdk.scanning.RescanManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingActionBarActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

public final class RescanRequestDetailActivity$$InjectAdapter extends Binding<RescanRequestDetailActivity> implements Provider<RescanRequestDetailActivity>, MembersInjector<RescanRequestDetailActivity> {
  private Binding<IConfig> mConfig;
  private Binding<RescanManager> mRescanManager;
  private Binding<EventBus> mEventBus;
  private Binding<InjectingActionBarActivity> supertype;

  public RescanRequestDetailActivity$$InjectAdapter() {
    // The provide key allows construction through get, and the members/ key allows injecting an
    // activity that already exists. false means no singleton, so each get returns a new activity.
    super("com.tordevio.app.rescanning.RescanRequestDetailActivity", "members/com.tordevio.app.rescanning.RescanRequestDetailActivity", false, RescanRequestDetailActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", RescanRequestDetailActivity.class, getClass().getClassLoader());
    mRescanManager = (Binding<RescanManager>) linker.requestBinding("com.tordevio.sdk.scanning.RescanManager", RescanRequestDetailActivity.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", RescanRequestDetailActivity.class, getClass().getClassLoader());
    // The extra flags accept a supertype that has no injected fields and mark this as a library
    // binding.
    supertype = (Binding<InjectingActionBarActivity>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingActionBarActivity", RescanRequestDetailActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Nothing is added to getBindings because construction uses the default constructor.
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mRescanManager);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(supertype);
  }

  @Override
  public RescanRequestDetailActivity get() {
    RescanRequestDetailActivity result = new RescanRequestDetailActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(RescanRequestDetailActivity object) {
    // Only mConfig, mRescanManager and mEventBus are injected; mLoadId is left for the activity to
    // set from its intent.
    object.mConfig = mConfig.get();
    object.mRescanManager = mRescanManager.get();
    object.mEventBus = mEventBus.get();
    supertype.injectMembers(object);
  }

}
