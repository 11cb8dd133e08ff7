/*
 * Fills the activity's two injected fields and then chains to the drawer-activity superclass
 * binding. attach looks up bindings for the config type, the auth type and the superclass members
 * key. getDependencies reports all three as members-injection dependencies. injectMembers sets
 * this class's fields before passing the same object to the superclass binding. get builds a new
 * activity and injects it, so attach must have run first or the binding fields are still null.
 */
package com.tordevio.app.messaging;

import com.tordevio.app.InjectingActionBarDrawerActivity;
import com.tordevio.sdk.auth.AuthManager;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link InboxViewerActivity}'s members.
 */
public final class InboxViewerActivity$$InjectAdapter extends Binding<InboxViewerActivity>
implements Provider<InboxViewerActivity>, MembersInjector<InboxViewerActivity> {
  private Binding<IConfig> mConfig;
  private Binding<AuthManager> mAuth;
  private Binding<InjectingActionBarDrawerActivity> supertype;

  public InboxViewerActivity$$InjectAdapter() {
    // The provide key is the bare class name and the members key carries the "members/" prefix;
    // the false flag means this binding is not singleton-scoped.
    super("com.tordevio.app.messaging.InboxViewerActivity", "members/com.tordevio.app.messaging.InboxViewerActivity", false,
        InboxViewerActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mConfig =
        (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", InboxViewerActivity.class, getClass().getClassLoader());
    mAuth = (Binding<AuthManager>) linker.requestBinding("com.tordevio.sdk.auth.AuthManager", InboxViewerActivity.class,
        getClass().getClassLoader());
    // The superclass is requested by its members key, so only its field injection is linked and no
    // way of constructing it is needed.
    supertype = (Binding<InjectingActionBarDrawerActivity>) linker.requestBinding(
        "members/com.tordevio.app.InjectingActionBarDrawerActivity", InboxViewerActivity.class, getClass().getClassLoader(), false,
        true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mAuth);
    injectMembersBindings.add(supertype);
  }

  @Override
  public InboxViewerActivity get() {
    InboxViewerActivity result = new InboxViewerActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(InboxViewerActivity object) {
    object.mConfig = mConfig.get();
    object.mAuth = mAuth.get();
    // This class's own fields are set before the superclass members are injected.
    supertype.injectMembers(object);
  }
}
