/*
 * Supplies ImageCropActivity's injected fields through Dagger 1's binding graph. attach must run
 * first, turning string keys into bindings, and getDependencies then reports those bindings so the
 * graph can link and check them. Only after that may get or injectMembers run, because both read
 * the bindings that attach stored.
 */
package com.tordevio.app.scanning;

import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentManager;
import com.tordevio.sdk.util.inject.InjectingActionBarActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ImageCropActivity$$InjectAdapter extends Binding<ImageCropActivity> implements Provider<ImageCropActivity>, MembersInjector<ImageCropActivity> {
  private Binding<Document> mDocument;
  private Binding<DocumentManager> mDocumentManager;
  private Binding<InjectingActionBarActivity> supertype;

  public ImageCropActivity$$InjectAdapter() {
    // The first key provides a whole instance and the second injects members only; false marks the
    // binding as not a singleton.
    super("com.tordevio.app.scanning.ImageCropActivity", "members/com.tordevio.app.scanning.ImageCropActivity", false, ImageCropActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The key carries the Named qualifier, so only the Document bound under current matches it,
    // not an unqualified Document.
    mDocument = (Binding<Document>) linker.requestBinding("@javax.inject.Named(value=current)/com.tordevio.sdk.scanning.Document", ImageCropActivity.class, getClass().getClassLoader());
    mDocumentManager = (Binding<DocumentManager>) linker.requestBinding("com.tordevio.sdk.scanning.DocumentManager", ImageCropActivity.class, getClass().getClassLoader());
    // Requests the superclass's members binding; false lets it have no injectable fields, and true
    // marks it as a library binding.
    supertype = (Binding<InjectingActionBarActivity>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingActionBarActivity", ImageCropActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three go in the members set because get builds the activity with its no-arg constructor,
    // so getBindings is left untouched.
    injectMembersBindings.add(mDocument);
    injectMembersBindings.add(mDocumentManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ImageCropActivity get() {
    ImageCropActivity result = new ImageCropActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ImageCropActivity object) {
    // The activity's own fields are set first, then supertype fills the fields declared by
    // InjectingActionBarActivity.
    object.mDocument = mDocument.get();
    object.mDocumentManager = mDocumentManager.get();
    supertype.injectMembers(object);
  }

}
