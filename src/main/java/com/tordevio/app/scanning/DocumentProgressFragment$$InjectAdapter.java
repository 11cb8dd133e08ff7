/*
 * Supplies DocumentProgressFragment instances for the Dagger 1 object graph and fills in their
 * injected fields. attach first resolves bindings for the document manager, the config and the
 * members of InjectingListFragment. getDependencies reports those three for linking. After
 * linking, get constructs a fragment and injectMembers assigns both fields, then hands the object
 * to the supertype's binding.
 */
package com.tordevio.app.scanning;

import com.tordevio.sdk.scanning.DocumentManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingListFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DocumentProgressFragment$$InjectAdapter extends Binding<DocumentProgressFragment> implements Provider<DocumentProgressFragment>, MembersInjector<DocumentProgressFragment> {
  private Binding<DocumentManager> mDocumentManager;
  private Binding<IConfig> mConfig;
  private Binding<InjectingListFragment> supertype;

  public DocumentProgressFragment$$InjectAdapter() {
    // The members/ key serves injection into fragments the system creates itself; false means get
    // returns a new fragment on every call.
    super("com.tordevio.app.scanning.DocumentProgressFragment", "members/com.tordevio.app.scanning.DocumentProgressFragment", false, DocumentProgressFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    mDocumentManager = (Binding<DocumentManager>)linker.requestBinding("com.tordevio.sdk.scanning.DocumentManager", DocumentProgressFragment.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>)linker.requestBinding("com.tordevio.sdk.util.IConfig", DocumentProgressFragment.class, getClass().getClassLoader());
    supertype = (Binding<InjectingListFragment>)linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingListFragment", DocumentProgressFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mDocumentManager);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(supertype);
  }

  @Override
  public DocumentProgressFragment get() {
    DocumentProgressFragment result = new DocumentProgressFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DocumentProgressFragment object) {
    object.mDocumentManager = mDocumentManager.get();
    object.mConfig = mConfig.get();
    // Superclass members are injected after this class's own fields.
    supertype.injectMembers(object);
  }

}
