/*
 * Supplies DocumentPropertiesActivity instances for the Dagger 1 object graph and injects the
 * current Document into them. attach resolves the qualified Document binding and the members of
 * InjectingActionBarActivity. getDependencies reports both for linking. injectMembers sets the
 * field and then lets the supertype's binding inject the rest.
 */
package com.tordevio.app.scanning;

import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.util.inject.InjectingActionBarActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DocumentPropertiesActivity$$InjectAdapter extends Binding<DocumentPropertiesActivity> implements Provider<DocumentPropertiesActivity>, MembersInjector<DocumentPropertiesActivity> {
  private Binding<Document> mDocument;
  private Binding<InjectingActionBarActivity> supertype;

  public DocumentPropertiesActivity$$InjectAdapter() {
    super("com.tordevio.app.scanning.DocumentPropertiesActivity", "members/com.tordevio.app.scanning.DocumentPropertiesActivity", false, DocumentPropertiesActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    // The key joins the Named("current") qualifier to the Document type, so only a provider
    // registered under that qualified key satisfies it, not a plain Document binding.
    mDocument = (Binding<Document>)linker.requestBinding("@javax.inject.Named(value=current)/com.tordevio.sdk.scanning.Document", DocumentPropertiesActivity.class, getClass().getClassLoader());
    supertype = (Binding<InjectingActionBarActivity>)linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingActionBarActivity", DocumentPropertiesActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mDocument);
    injectMembersBindings.add(supertype);
  }

  @Override
  public DocumentPropertiesActivity get() {
    DocumentPropertiesActivity result = new DocumentPropertiesActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DocumentPropertiesActivity object) {
    object.mDocument = mDocument.get();
    supertype.injectMembers(object);
  }

}
