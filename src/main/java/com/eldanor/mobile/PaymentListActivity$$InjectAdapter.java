/*
 * Supplies PaymentListActivity instances and fills their injected fields from Dagger's object
 * graph. attach must run first: it asks the Linker, by string key, for bindings of SessionManager,
 * IConfig and the members binding of InjectingActionBarActivity. getDependencies reports all three
 * as member-injection dependencies so the linker resolves them before use. get and injectMembers
 * then read the bound instances and hand the object on to the supertype binding, so the parent
 * class's own fields are filled too.
 */
package com.eldanor.mobile;

import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingActionBarActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PaymentListActivity$$InjectAdapter extends Binding<PaymentListActivity> implements Provider<PaymentListActivity>, MembersInjector<PaymentListActivity> {
  private Binding<SessionManager> mSessionManager;
  private Binding<IConfig> mConfig;
  private Binding<InjectingActionBarActivity> supertype;

  public PaymentListActivity$$InjectAdapter() {
    // The first key lets the graph provide a whole activity, and the "members/" key serves
    // injection into an existing instance; false marks the binding as not a singleton.
    super("com.eldanor.mobile.PaymentListActivity", "members/com.eldanor.mobile.PaymentListActivity", false, PaymentListActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    mSessionManager = (Binding<SessionManager>) linker.requestBinding("com.tordevio.sdk.auth.SessionManager", PaymentListActivity.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", PaymentListActivity.class, getClass().getClassLoader());
    supertype = (Binding<InjectingActionBarActivity>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingActionBarActivity", PaymentListActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mSessionManager);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(supertype);
  }

  @Override
  public PaymentListActivity get() {
    PaymentListActivity result = new PaymentListActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PaymentListActivity object) {
    // These fields are assigned directly, so they must stay non-private in PaymentListActivity.
    object.mSessionManager = mSessionManager.get();
    object.mConfig = mConfig.get();
    // Runs after this class's own fields are set, so InjectingActionBarActivity's injected fields
    // are filled by its own members binding.
    supertype.injectMembers(object);
  }

}
