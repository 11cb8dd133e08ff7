/*
 * Builds PagePreviewActivity for Dagger's runtime linker and sets its injected document. attach
 * requests the current-qualified Document binding and the members binding of
 * InjectingActionBarActivity. getDependencies lists both as member-injection dependencies, so they
 * are linked first. get creates the activity with its no-argument constructor and runs
 * injectMembers, which assigns mDocument and then lets the superclass binding inject its own
 * members.
 */
package com.tordevio.app.scanning;

import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.util.inject.InjectingActionBarActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Binding that creates PagePreviewActivity and sets mDocument, then the members of
 * InjectingActionBarActivity.
 */
public final class PagePreviewActivity$$InjectAdapter extends Binding<PagePreviewActivity> implements Provider<PagePreviewActivity>, MembersInjector<PagePreviewActivity> {
  private Binding<Document> mDocument;
  private Binding<InjectingActionBarActivity> supertype;

  public PagePreviewActivity$$InjectAdapter() {
    // false means this binding is not a singleton, so each get returns a new activity.
    super("com.tordevio.app.scanning.PagePreviewActivity", "members/com.tordevio.app.scanning.PagePreviewActivity", false, PagePreviewActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    // The key repeats the @Named qualifier in the form the module adapter provides it under.
    mDocument = (Binding<Document>)linker.requestBinding("@javax.inject.Named(value=current)/com.tordevio.sdk.scanning.Document", PagePreviewActivity.class, getClass().getClassLoader());
    // The trailing false lets InjectingActionBarActivity have no injected members, and true marks
    // it as a library binding.
    supertype = (Binding<InjectingActionBarActivity>)linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingActionBarActivity", PagePreviewActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mDocument);
    injectMembersBindings.add(supertype);
  }

  @Override
  public PagePreviewActivity get() {
    PagePreviewActivity result = new PagePreviewActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PagePreviewActivity object) {
    object.mDocument = mDocument.get();
    supertype.injectMembers(object);
  }

}
