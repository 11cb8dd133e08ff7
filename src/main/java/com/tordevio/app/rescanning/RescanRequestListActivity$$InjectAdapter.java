package com.tordevio.app.rescanning;

import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.scanning.RescanManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingActionBarActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link RescanRequestListActivity}'s members. Also provides
 * new instances through {@link Provider}.
 */
public final class RescanRequestListActivity$$InjectAdapter extends Binding<RescanRequestListActivity> implements Provider<RescanRequestListActivity>, MembersInjector<RescanRequestListActivity> {
  private Binding<RescanManager> mRescanManager;
  private Binding<LoadManager> mLoadManager;
  private Binding<IConfig> mConfig;
  private Binding<InjectingActionBarActivity> supertype;

  public RescanRequestListActivity$$InjectAdapter() {
    // The first key provides instances, and the "members/" key injects fields into an existing
    // instance.
    super("com.tordevio.app.rescanning.RescanRequestListActivity", "members/com.tordevio.app.rescanning.RescanRequestListActivity", false, RescanRequestListActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // Keys are fully qualified class names. Bindings are resolved here in attach, before get or
    // injectMembers can use them.
    mRescanManager = (Binding<RescanManager>) linker.requestBinding("com.tordevio.sdk.scanning.RescanManager", RescanRequestListActivity.class, getClass().getClassLoader());
    mLoadManager = (Binding<LoadManager>) linker.requestBinding("com.tordevio.sdk.loads.LoadManager", RescanRequestListActivity.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", RescanRequestListActivity.class, getClass().getClassLoader());
    // Requests the superclass's members binding so fields inherited from
    // InjectingActionBarActivity are filled too.
    supertype = (Binding<InjectingActionBarActivity>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingActionBarActivity", RescanRequestListActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Collects the bindings this binding depends on.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every dependency is a field injection, so all go in injectMembersBindings. The no-arg
    // constructor adds nothing to getBindings.
    injectMembersBindings.add(mRescanManager);
    injectMembersBindings.add(mLoadManager);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a new instance of {@code RescanRequestListActivity} with its members injected.
   */
  @Override public RescanRequestListActivity get() {
    // Uses the no-arg constructor, then fills the fields.
    RescanRequestListActivity result = new RescanRequestListActivity();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance, then
   * lets the supertype binding inject inherited members.
   */
  @Override public void injectMembers(RescanRequestListActivity object) {
    // Fields are assigned directly, so they must stay non-private in RescanRequestListActivity.
    object.mRescanManager = mRescanManager.get();
    object.mLoadManager = mLoadManager.get();
    object.mConfig = mConfig.get();
    // This class's fields are set first, then the supertype's.
    supertype.injectMembers(object);
  }

}
