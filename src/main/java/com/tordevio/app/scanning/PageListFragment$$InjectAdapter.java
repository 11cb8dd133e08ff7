/*
 * Builds PageListFragment for Dagger's runtime linker and fills in its one injected field. attach
 * resolves two bindings: the Document qualified as current, and the members binding of
 * InjectingListFragment. getDependencies reports both as member-injection dependencies, so the
 * linker links them before they are used. get constructs the fragment with its no-argument
 * constructor and then runs injectMembers, which sets mDocument and then passes the object to the
 * superclass binding.
 */
package com.tordevio.app.scanning;

import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.util.inject.InjectingListFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Binding that creates PageListFragment and sets mDocument, then the members of
 * InjectingListFragment.
 */
public final class PageListFragment$$InjectAdapter extends Binding<PageListFragment> implements Provider<PageListFragment>, MembersInjector<PageListFragment> {
  private Binding<Document> mDocument;
  private Binding<InjectingListFragment> supertype;

  public PageListFragment$$InjectAdapter() {
    // The first two strings are the keys the linker finds this binding by; false means it is not a
    // singleton, so each get builds a new fragment.
    super("com.tordevio.app.scanning.PageListFragment", "members/com.tordevio.app.scanning.PageListFragment", false, PageListFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    // The key repeats the @Named qualifier in the form the module adapter provides it under.
    mDocument = (Binding<Document>)linker.requestBinding("@javax.inject.Named(value=current)/com.tordevio.sdk.scanning.Document", PageListFragment.class, getClass().getClassLoader());
    // The trailing false lets InjectingListFragment have no injected members at all, and true
    // marks it as a library binding.
    supertype = (Binding<InjectingListFragment>)linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingListFragment", PageListFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mDocument);
    injectMembersBindings.add(supertype);
  }

  @Override
  public PageListFragment get() {
    PageListFragment result = new PageListFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PageListFragment object) {
    object.mDocument = mDocument.get();
    supertype.injectMembers(object);
  }

}
