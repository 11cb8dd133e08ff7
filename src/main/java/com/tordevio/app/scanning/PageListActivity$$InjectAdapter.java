/*
 * Provides and field-injects PageListActivity through Dagger's binding graph. attach asks the
 * Linker for one binding per injected field, using the "current" and "batch" qualifiers where the
 * activity declares them, plus a members binding for InjectingActionBarActivity. getDependencies
 * reports those bindings, and injectMembers copies each binding's value into the matching activity
 * field, then hands the object to the superclass binding. attach must have run first, because
 * every binding field is null until then.
 */
package com.tordevio.app.scanning;

import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentManager;
import com.tordevio.sdk.scanning.DocumentPage;
import com.tordevio.sdk.scanning.RescanManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingActionBarActivity;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.List;
import java.util.Set;

import javax.inject.Provider;

public final class PageListActivity$$InjectAdapter extends Binding<PageListActivity> implements Provider<PageListActivity>, MembersInjector<PageListActivity> {
  private Binding<IConfig> mConfig;
  private Binding<Document> mDocument;
  private Binding<Lazy<DocumentPage>> mDocumentPage;
  private Binding<List<Document>> mBatch;
  private Binding<DocumentManager> mDocumentManager;
  private Binding<RescanManager> mRescanManager;
  private Binding<InjectingActionBarActivity> supertype;

  public PageListActivity$$InjectAdapter() {
    // The false flag marks this binding as non-singleton, so each get() builds a new activity
    // rather than reusing one.
    super("com.tordevio.app.scanning.PageListActivity", "members/com.tordevio.app.scanning.PageListActivity", false, PageListActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", PageListActivity.class, getClass().getClassLoader());
    mDocument = (Binding<Document>) linker.requestBinding("@javax.inject.Named(value=current)/com.tordevio.sdk.scanning.Document", PageListActivity.class, getClass().getClassLoader());
    // The activity receives a Lazy wrapper, so the DocumentPage itself is obtained only when the
    // activity calls get() on it.
    mDocumentPage = (Binding<Lazy<DocumentPage>>) linker.requestBinding("dagger.Lazy<com.tordevio.sdk.scanning.DocumentPage>", PageListActivity.class, getClass().getClassLoader());
    mBatch = (Binding<List<Document>>) linker.requestBinding("@javax.inject.Named(value=batch)/java.util.List<com.tordevio.sdk.scanning.Document>", PageListActivity.class, getClass().getClassLoader());
    mDocumentManager = (Binding<DocumentManager>) linker.requestBinding("com.tordevio.sdk.scanning.DocumentManager", PageListActivity.class, getClass().getClassLoader());
    mRescanManager = (Binding<RescanManager>) linker.requestBinding("com.tordevio.sdk.scanning.RescanManager", PageListActivity.class, getClass().getClassLoader());
    // The superclass is requested by its members key, so only field injection of
    // InjectingActionBarActivity is delegated and no instance of it is provided.
    supertype = (Binding<InjectingActionBarActivity>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingActionBarActivity", PageListActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every dependency goes into the members set and getBindings stays empty, because get() uses
    // the no-argument constructor and needs nothing injected into it.
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mDocument);
    injectMembersBindings.add(mDocumentPage);
    injectMembersBindings.add(mBatch);
    injectMembersBindings.add(mDocumentManager);
    injectMembersBindings.add(mRescanManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public PageListActivity get() {
    PageListActivity result = new PageListActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PageListActivity object) {
    object.mConfig = mConfig.get();
    object.mDocument = mDocument.get();
    object.mDocumentPage = mDocumentPage.get();
    object.mBatch = mBatch.get();
    object.mDocumentManager = mDocumentManager.get();
    object.mRescanManager = mRescanManager.get();
    // Superclass fields are filled after this class's own fields, using the same object.
    supertype.injectMembers(object);
  }
}
