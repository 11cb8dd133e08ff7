/*
 * Dagger binding for DocumentDetailPageActivity that can build activities and inject ones it did
 * not build. attach must run first: it looks up the IConfig binding and the members-only binding
 * of InjectingActionBarActivity. getDependencies reports both as members-injection dependencies.
 * get builds a new activity and passes it to injectMembers.
 */
package com.tordevio.app.documents;

import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingActionBarActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Provides Dagger bindings for {@link com.tordevio.app.documents.DocumentDetailPageActivity}.
 */
public final class DocumentDetailPageActivity$$InjectAdapter extends Binding<DocumentDetailPageActivity>
    implements Provider<DocumentDetailPageActivity>, MembersInjector<DocumentDetailPageActivity> {
  private Binding<IConfig> mConfig;
  private Binding<InjectingActionBarActivity> supertype;

  public DocumentDetailPageActivity$$InjectAdapter() {
    super("com.tordevio.app.documents.DocumentDetailPageActivity", "members/com.tordevio.app.documents.DocumentDetailPageActivity", false, DocumentDetailPageActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", DocumentDetailPageActivity.class, getClass().getClassLoader());
    // The members-only key asks only for injection of inherited fields, not for construction of
    // the base activity.
    supertype = (Binding<InjectingActionBarActivity>) linker.requestBinding(
        "members/com.tordevio.sdk.util.inject.InjectingActionBarActivity", DocumentDetailPageActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a new instance each call, because the constructor above passes false for the singleton
   * flag.
   */
  @Override
  public DocumentDetailPageActivity get() {
    DocumentDetailPageActivity result = new DocumentDetailPageActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DocumentDetailPageActivity object) {
    // mConfig is set from its binding before the base activity's own fields are injected.
    object.mConfig = mConfig.get();
    supertype.injectMembers(object);
  }

}
