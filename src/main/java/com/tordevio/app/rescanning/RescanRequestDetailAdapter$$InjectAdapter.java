/*
 * Injects RescanRequestDetailAdapter's ImageLoader field and then its InjectingArrayAdapter
 * supertype's members. The provide key is null and no Provider is implemented, so Dagger can only
 * inject an adapter that already exists and never constructs one. attach must resolve both
 * bindings before injectMembers runs.
 */
package com.tordevio.app.rescanning;

import com.android.volley.toolbox.ImageLoader;
import com.tordevio.sdk.util.inject.InjectingArrayAdapter;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class RescanRequestDetailAdapter$$InjectAdapter extends Binding<RescanRequestDetailAdapter> implements MembersInjector<RescanRequestDetailAdapter> {
  private Binding<ImageLoader> mImageLoader;
  private Binding<InjectingArrayAdapter> supertype;

  public RescanRequestDetailAdapter$$InjectAdapter() {
    super(null, "members/com.tordevio.app.rescanning.RescanRequestDetailAdapter", false, RescanRequestDetailAdapter.class);
  }

  @Override
  public void attach(Linker linker) {
    mImageLoader = (Binding<ImageLoader>) linker.requestBinding("com.android.volley.toolbox.ImageLoader", RescanRequestDetailAdapter.class, getClass().getClassLoader());
    supertype = (Binding<InjectingArrayAdapter>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingArrayAdapter", RescanRequestDetailAdapter.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are member injections; there is no constructor binding to list in getBindings.
    injectMembersBindings.add(mImageLoader);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(RescanRequestDetailAdapter object) {
    object.mImageLoader = mImageLoader.get();
    supertype.injectMembers(object);
  }

}
