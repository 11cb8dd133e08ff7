/*
 * Dagger binding for DocumentDetailFragment that can both build new fragments and inject existing
 * ones. attach must run before the other methods: it looks up the DocumentManager and EventBus
 * bindings by key, plus the members-only binding of InjectingListFragment. getDependencies reports
 * all three as members-injection dependencies. get builds a fragment with the no-argument
 * constructor and passes it to injectMembers. injectMembers fills the two fields and then runs the
 * superclass injection.
 */
package com.tordevio.app.documents;

import com.tordevio.sdk.scanning.DocumentManager;
import com.tordevio.sdk.util.inject.InjectingListFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

/**
 * Provides Dagger bindings for {@link com.tordevio.app.documents.DocumentDetailFragment}.
 */
public final class DocumentDetailFragment$$InjectAdapter extends Binding<DocumentDetailFragment>
    implements Provider<DocumentDetailFragment>, MembersInjector<DocumentDetailFragment> {
  private Binding<DocumentManager> mDocumentManager;
  private Binding<EventBus> mEventBus;
  private Binding<InjectingListFragment> supertype;

  public DocumentDetailFragment$$InjectAdapter() {
    // The first key is used when a fragment is requested and the second when only members are
    // injected; the false flag means there is no shared instance, and get builds a new fragment on
    // each call anyway.
    super("com.tordevio.app.documents.DocumentDetailFragment", "members/com.tordevio.app.documents.DocumentDetailFragment", false, DocumentDetailFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    mDocumentManager = (Binding<DocumentManager>) linker.requestBinding("com.tordevio.sdk.scanning.DocumentManager", DocumentDetailFragment.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", DocumentDetailFragment.class, getClass().getClassLoader());
    // The members-only key asks only for injection of inherited fields, not for construction of an
    // InjectingListFragment.
    supertype = (Binding<InjectingListFragment>) linker.requestBinding(
        "members/com.tordevio.sdk.util.inject.InjectingListFragment", DocumentDetailFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // None of the three go into the get set, because the fragment is built without constructor
    // arguments.
    injectMembersBindings.add(mDocumentManager);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(supertype);
  }

  @Override
  public DocumentDetailFragment get() {
    DocumentDetailFragment result = new DocumentDetailFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DocumentDetailFragment object) {
    // Each injection calls get on the field bindings, and the subclass fields are set before the
    // superclass's own injection runs.
    object.mDocumentManager = mDocumentManager.get();
    object.mEventBus = mEventBus.get();
    supertype.injectMembers(object);
  }

}
