/*
 * Creates and fills HomeFragment for the dependency graph. attach resolves the SessionManager and
 * IConfig bindings plus the members binding of InjectingFragment. get builds a fragment with its
 * no-argument constructor, and injectMembers copies the resolved values in. attach must run first,
 * because the binding fields stay null until then.
 */
package com.tordevio.app;

import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class HomeFragment$$InjectAdapter extends Binding<HomeFragment> implements Provider<HomeFragment>, MembersInjector<HomeFragment> {
  private Binding<SessionManager> mSessionManager;
  private Binding<IConfig> mConfig;
  private Binding<InjectingFragment> supertype;

  public HomeFragment$$InjectAdapter() {
    super("com.tordevio.app.HomeFragment", "members/com.tordevio.app.HomeFragment", false, HomeFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    mSessionManager = (Binding<SessionManager>)linker.requestBinding("com.tordevio.sdk.auth.SessionManager", HomeFragment.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>)linker.requestBinding("com.tordevio.sdk.util.IConfig", HomeFragment.class, getClass().getClassLoader());
    // Requested by members key, with flags that allow a parent without injections of its own and
    // mark it as library code, so InjectingFragment's adapter fills the inherited fields.
    supertype = (Binding<InjectingFragment>)linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingFragment", HomeFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mSessionManager);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(supertype);
  }

  @Override
  public HomeFragment get() {
    HomeFragment result = new HomeFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(HomeFragment object) {
    object.mSessionManager = mSessionManager.get();
    object.mConfig = mConfig.get();
    // The parent's fields are filled after this class's own, on the same fragment.
    supertype.injectMembers(object);
  }

}
