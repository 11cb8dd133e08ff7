package com.tordevio.sdk.util;

import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

/**
 * This abstract class enables its subclasses to be composed with multiple implementations
 * loaders so that the composite loaders can be used to run numerous subqueries and call
 * client implementer when all fields have been loaded.
 *
 * See LoaderCallbackComposer for details.
 *
 * Subclasses should not override onLoadFinished() but should implement deliverResult()
 * to deliver the values to the client.
 *
 */
public abstract class ComposableLoaderCallbacks implements LoaderManager.LoaderCallbacks {
  /**
   * Holds the last delivered result, and is null until the first onLoadFinished.
   */
  protected Object mResult = null;
  protected LoaderCallbackComposer mComposer;

  public Object getResult() {
    return mResult;
  }

  public void setComposer(LoaderCallbackComposer composer) {
    mComposer = composer;
  }

  abstract public void deliverResult(Loader loader, Object result);

  @Override
  public void onLoadFinished(Loader loader, Object result) {
    // The result is stored and delivered before the composer is told. The composite callback
    // therefore sees every result already set.
    mResult = result;

    deliverResult(loader, result);

    if (mComposer != null) {
      mComposer.reportFinished(this);
    }
  }
}
