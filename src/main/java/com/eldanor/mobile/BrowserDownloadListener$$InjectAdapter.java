package com.eldanor.mobile;

import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding that is used for members injection only.
 */
public final class BrowserDownloadListener$$InjectAdapter extends Binding<BrowserDownloadListener> implements MembersInjector<BrowserDownloadListener> {
  /**
   * Resolved in attach() and read each time an instance is injected.
   */
  private Binding<IConfig> mConfig;

  public BrowserDownloadListener$$InjectAdapter() {
    // The "members/" key and the null provider key make this binding usable only to inject fields
    // into an existing instance, never to construct one.
    super(null, "members/com.eldanor.mobile.BrowserDownloadListener", NOT_SINGLETON, BrowserDownloadListener.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The key string must match the one under which the object graph provides IConfig, or linking
    // fails.
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", BrowserDownloadListener.class, getClass().getClassLoader());
  }

  /**
   * Adds the bindings this binding depends on for members injection.
   *
   * @param getBindings Bindings needed for provisioning.
   * @param injectMembersBindings Bindings needed for members injection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Listed as a members-injection dependency so the linker resolves it before injectMembers
    // runs.
    injectMembersBindings.add(mConfig);
  }

  /**
   * Injects any {@literal @}{@code Inject} annotated fields in the given instance.
   *
   * @param object An object whose non-provided members should be injected.
   */
  @Override
  public void injectMembers(BrowserDownloadListener object) {
    // Called for the injection the listener's constructor requests, so mConfig is set before any
    // download callback uses it.
    object.mConfig = mConfig.get();
  }

}
