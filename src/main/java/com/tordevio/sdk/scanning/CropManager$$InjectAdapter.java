/*
 * Injects an IConfig into an existing CropManager. attach looks up the IConfig binding,
 * getDependencies reports it as a members-injection dependency, and injectMembers copies its value
 * into the mConfig field.
 */
package com.tordevio.sdk.scanning;

import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for members of CropManager. Note that this implementation does not source members
 * from superclasses.
 */
public final class CropManager$$InjectAdapter extends Binding<CropManager> implements MembersInjector<CropManager> {
  private Binding<IConfig> mConfig;

  public CropManager$$InjectAdapter() {
    // The null provide key means this binding offers only members injection, so it never creates a
    // CropManager itself.
    super(null, "members/com.tordevio.sdk.scanning.CropManager", NOT_SINGLETON, CropManager.class);
  }

  @Override public void attach(Linker linker) {
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", CropManager.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
  }

  @Override public void injectMembers(CropManager object) {
    object.mConfig = mConfig.get();
  }

}
