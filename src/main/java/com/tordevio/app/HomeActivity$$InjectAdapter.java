/*
 * Creates and fills HomeActivity for the dependency graph. attach looks up one binding for each
 * injected field, plus the members binding of InjectingActionBarDrawerActivity, and
 * getDependencies reports them. get and injectMembers then copy their values into the activity.
 * attach must run before get or injectMembers, because every binding field stays null until it
 * does.
 */
package com.tordevio.app;

import com.tordevio.sdk.auth.AuthManager;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.push.MessageSubscriptionManager;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class HomeActivity$$InjectAdapter extends Binding<HomeActivity> implements Provider<HomeActivity>, MembersInjector<HomeActivity> {
  private Binding<SessionManager> mSessionManager;
  private Binding<AuthManager> mAuth;
  private Binding<MessageSubscriptionManager> mMessageSubscriptionManager;
  private Binding<IConfig> mConfig;
  private Binding<InjectingActionBarDrawerActivity> supertype;

  /**
   * Registers HomeActivity under both its provide key and its members key. The false flag marks
   * the binding as not a singleton, so each get() builds a new activity.
   */
  public HomeActivity$$InjectAdapter() {
    super("com.tordevio.app.HomeActivity", "members/com.tordevio.app.HomeActivity", false, HomeActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    mSessionManager = (Binding<SessionManager>)linker.requestBinding("com.tordevio.sdk.auth.SessionManager", HomeActivity.class, getClass().getClassLoader());
    mAuth = (Binding<AuthManager>)linker.requestBinding("com.tordevio.sdk.auth.AuthManager", HomeActivity.class, getClass().getClassLoader());
    mMessageSubscriptionManager = (Binding<MessageSubscriptionManager>)linker.requestBinding("com.tordevio.sdk.push.MessageSubscriptionManager", HomeActivity.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>)linker.requestBinding("com.tordevio.sdk.util.IConfig", HomeActivity.class, getClass().getClassLoader());
    // The parent is requested by members key only. The two flags let the linker accept a parent
    // with no injections of its own and treat it as library code, so the parent's adapter fills
    // the inherited fields.
    supertype = (Binding<InjectingActionBarDrawerActivity>)linker.requestBinding("members/com.tordevio.app.InjectingActionBarDrawerActivity", HomeActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding goes into the members-injection set and none goes into getBindings, because
    // the activity is built with its no-argument constructor.
    injectMembersBindings.add(mSessionManager);
    injectMembersBindings.add(mAuth);
    injectMembersBindings.add(mMessageSubscriptionManager);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(supertype);
  }

  @Override
  public HomeActivity get() {
    HomeActivity result = new HomeActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(HomeActivity object) {
    object.mSessionManager = mSessionManager.get();
    object.mAuth = mAuth.get();
    object.mMessageSubscriptionManager = mMessageSubscriptionManager.get();
    object.mConfig = mConfig.get();
    // This class's own fields are set first, then the parent adapter fills the fields inherited
    // from InjectingActionBarDrawerActivity on the same object.
    supertype.injectMembers(object);
  }

}
