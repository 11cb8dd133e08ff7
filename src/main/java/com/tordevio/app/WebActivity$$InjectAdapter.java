package com.tordevio.app;

import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing an object's field injections and constructor
 * parameter.
 */
public final class WebActivity$$InjectAdapter extends Binding<WebActivity> implements Provider<WebActivity>, MembersInjector<WebActivity> {
  private Binding<IConfig> mConfig;
  private Binding<SessionManager> mSessionManager;
  private Binding<InjectingActionBarDrawerActivity> supertype;

  public WebActivity$$InjectAdapter() {
    super("com.tordevio.app.WebActivity", "members/com.tordevio.app.WebActivity", false, WebActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", WebActivity.class, getClass().getClassLoader());
    mSessionManager = (Binding<SessionManager>) linker.requestBinding("com.tordevio.sdk.auth.SessionManager", WebActivity.class, getClass().getClassLoader());
    supertype = (Binding<InjectingActionBarDrawerActivity>) linker.requestBinding("members/com.tordevio.app.InjectingActionBarDrawerActivity", WebActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Returns the binding's dependencies.  Order is not significant.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mSessionManager);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a new fully-injected instance of class {@link WebActivity}.
   */
  @Override
  public WebActivity get() {
    WebActivity result = new WebActivity();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * as well as any inherited from its superclass.
   */
  @Override
  public void injectMembers(WebActivity object) {
    object.mConfig = mConfig.get();
    object.mSessionManager = mSessionManager.get();
    supertype.injectMembers(object);
  }

}
