package com.tordevio.app.documents;

import com.tordevio.app.InjectingActionBarDrawerActivity;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.scanning.DocumentManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing an object's dependencies.
 */
public final class DocumentListActivity$$InjectAdapter extends Binding<DocumentListActivity>
        implements Provider<DocumentListActivity>, MembersInjector<DocumentListActivity> {
    private Binding<DocumentManager> mDocumentManager;
    private Binding<LoadManager> mLoadManager;
    private Binding<EventBus> mEventBus;
    private Binding<InjectingActionBarDrawerActivity> supertype;

    public DocumentListActivity$$InjectAdapter() {
        // A provide key by class name lets get() build instances, and the members key lets
        // existing instances be injected. The false flag means the binding is not a singleton.
        super("com.tordevio.app.documents.DocumentListActivity", "members/com.tordevio.app.documents.DocumentListActivity", false, DocumentListActivity.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        mDocumentManager = (Binding<DocumentManager>) linker.requestBinding("com.tordevio.sdk.scanning.DocumentManager", DocumentListActivity.class, getClass().getClassLoader());
        mLoadManager = (Binding<LoadManager>) linker.requestBinding("com.tordevio.sdk.loads.LoadManager", DocumentListActivity.class, getClass().getClassLoader());
        mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", DocumentListActivity.class, getClass().getClassLoader());
        // The base class is requested by its members key so its fields are injected too. The
        // trailing flags relax the need for it to declare injections of its own.
        supertype = (Binding<InjectingActionBarDrawerActivity>) linker.requestBinding(
            "members/com.tordevio.app.InjectingActionBarDrawerActivity", DocumentListActivity.class,
                getClass().getClassLoader(), false, true);
    }

    /**
     * Upon injection, this method is used to collect all the dependencies needed by this
     * binding.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // There is no @Inject constructor, so every dependency is a members binding and
        // getBindings is left empty.
        injectMembersBindings.add(mDocumentManager);
        injectMembersBindings.add(mLoadManager);
        injectMembersBindings.add(mEventBus);
        injectMembersBindings.add(supertype);
    }

    /**
     * Returns the fully provisioned instance satisfying the contract for {@code Provider<DocumentListActivity>}.
     */
    @Override
    public DocumentListActivity get() {
        // The instance is built with the no-argument constructor, and only its fields are
        // injected.
        DocumentListActivity result = new DocumentListActivity();
        injectMembers(result);
        return result;
    }

    /**
     * Injects any {@code @Inject} fields and methods in the provided instance.
     * {@code @Inject} constructors are NOT called.
     */
    @Override
    public void injectMembers(DocumentListActivity object) {
        // This class's fields are set first, then the base class injects its own.
        object.mDocumentManager = mDocumentManager.get();
        object.mLoadManager = mLoadManager.get();
        object.mEventBus = mEventBus.get();
        supertype.injectMembers(object);
    }
}
