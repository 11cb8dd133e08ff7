/*
 * Supplies PageImageFragment through Dagger's runtime linking. attach resolves bindings for the
 * configuration, the authentication and the InjectingFragment members. getDependencies reports
 * these bindings to the linker. get builds a fresh fragment and fills it through injectMembers.
 * attach must run before get or injectMembers, because both read the bindings it sets.
 */
package com.tordevio.app.scanning;

import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PageImageFragment$$InjectAdapter extends Binding<PageImageFragment> implements Provider<PageImageFragment>, MembersInjector<PageImageFragment> {
  private Binding<IConfig> mConfig;
  private Binding<Authentication> mAuthentication;
  private Binding<InjectingFragment> supertype;

  public PageImageFragment$$InjectAdapter() {
    // The provide key and the members key both name the class, and false marks it as not a
    // singleton, so each get call returns a new instance.
    super("com.tordevio.app.scanning.PageImageFragment", "members/com.tordevio.app.scanning.PageImageFragment", false, PageImageFragment.class);
  }

  @Override public void attach(Linker linker) {
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", PageImageFragment.class, getClass().getClassLoader());
    mAuthentication = (Binding<Authentication>) linker.requestBinding("com.tordevio.sdk.auth.Authentication", PageImageFragment.class, getClass().getClassLoader());
    // The superclass is requested by its members key with mustHaveInjections false and library
    // true, so InjectingFragment may declare no injected fields of its own.
    supertype = (Binding<InjectingFragment>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingFragment", PageImageFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three bindings are members dependencies because they are needed only to fill fields, not
    // to run the no-argument constructor.
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mAuthentication);
    injectMembersBindings.add(supertype);
  }

  @Override public PageImageFragment get() {
    PageImageFragment result = new PageImageFragment();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(PageImageFragment object) {
    object.mConfig = mConfig.get();
    object.mAuthentication = mAuthentication.get();
    // This class's two fields are set first, then the superclass binding fills whatever
    // InjectingFragment declares.
    supertype.injectMembers(object);
  }

}
