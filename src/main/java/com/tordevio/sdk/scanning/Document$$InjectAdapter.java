/*
 * Creates and fills Document instances for the injector. get builds a Document with its
 * no-argument constructor and then runs injectMembers, which sets mDocumentManager from the
 * binding resolved in attach. getDependencies lists that binding so it is linked before use.
 */
package com.tordevio.sdk.scanning;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
* A binding for members of Document. Note that this implementation does not source members
* from superclasses.
*/
public final class Document$$InjectAdapter extends Binding<Document>implements Provider<Document>,
    MembersInjector<Document> {
  private Binding<DocumentManager> mDocumentManager;

  public Document$$InjectAdapter() {
    super("com.tordevio.sdk.scanning.Document", "members/com.tordevio.sdk.scanning.Document",
        NOT_SINGLETON, Document.class);
  }

  @Override
  public void attach(Linker linker) {
    mDocumentManager = (Binding<DocumentManager>) linker.requestBinding("com.tordevio.sdk.scanning.DocumentManager", Document.class,
        getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mDocumentManager);
  }

  @Override
  public Document get() {
    Document result = new Document();
    // Without this step the new document would have a null mDocumentManager, so save, refind and
    // the page methods could not reach it.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(Document object) {
    object.mDocumentManager = mDocumentManager.get();
  }
}
