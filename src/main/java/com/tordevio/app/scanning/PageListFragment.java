/*
 * Shows the pages of the injected current document as a list of thumbnails, with one extra row at
 * the end for adding a page, and reports row taps, the page count and whether any page exists to
 * the host activity through OnFragmentInteractionListener. showPages copies the document's pages
 * into mPages, refreshes the adapter and starts a ThumbnailTask. That task decodes in the
 * background only the pages missing from mThumbnails, and its result is merged into mThumbnails on
 * the main thread. PageAdapter reads mPages and mThumbnails for every row. onDestroy cancels the
 * running task and recycles every cached bitmap.
 */
package com.tordevio.app.scanning;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentPage;
import com.tordevio.sdk.scanning.ImageManager;
import com.tordevio.sdk.util.inject.InjectingListFragment;
import com.eldanor.mobile.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Lists the pages of the current document as thumbnails, followed by a row that adds a page. The
 * thumbnails are decoded off the main thread and kept until recycleBitmaps.
 */
public class PageListFragment extends InjectingListFragment {

    /**
     * Thumbnails are scaled to this width, keeping the preview's aspect ratio.
     */
    protected static final int THUMBNAIL_WIDTH = 160;

    /**
     * The current document. Injection on attach hands over the same document that newInstance
     * was given, and after re-creation the one the application still holds.
     */
    @Inject @Named("current") protected Document mDocument;

    /**
     * Set in onAttach and cleared in onDetach; showPages and onListItemClick call it without a
     * null check, so they rely on the fragment being attached.
     */
    protected OnFragmentInteractionListener mListener;

    /**
     * Replaced by a new copy on each showPages call; the adapter's row count and the click
     * handler's choice between a page and the add row both read it.
     */
    protected List<DocumentPage> mPages = new ArrayList<DocumentPage>();

    /**
     * Thumbnails by page local UUID.
     */
    protected Map<String, Bitmap> mThumbnails = new HashMap<String, Bitmap>();

    /**
     * The latest thumbnail task; each showPages call cancels it before starting another.
     */
    protected ThumbnailTask mThumbnailTask;

    public PageListFragment() {
        // Required empty public constructor
    }

    /**
     * No arguments bundle is set, so the document reaches the fragment only through this field.
     */
    public static PageListFragment newInstance(Document document) {
        PageListFragment fragment = new PageListFragment();
        fragment.mDocument = document;
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails here, at attach time, with a
            // message naming the activity, instead of at the first callback.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment no longer holds a reference to the activity.
        mListener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must be set before showPages, which casts getListAdapter() to PageAdapter.
        setListAdapter(new PageAdapter());
        showPages();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mThumbnailTask != null) {
            // cancel(false) does not interrupt the thread; doInBackground stops at its next
            // isCancelled check between pages, and its result goes to onCancelled rather than
            // being merged.
            mThumbnailTask.cancel(false);
        }
        // Because the task is cancelled first, its bitmaps are not added back to mThumbnails after
        // this clears it.
        recycleBitmaps();
    }

    /**
     * Reads the pages from the database again, for example after a page was moved or deleted.
     */
    public void refresh() {
        mDocument.refreshPages();
        showPages();
    }

    /**
     * Detaches the thumbnails from the rows and frees them. They are decoded again on the next
     * refresh.
     */
    public void recycleBitmaps() {
        // The rows' ImageViews are emptied first so that no on-screen view still draws a bitmap
        // once it is recycled below; this is skipped when there is no view.
        if (getView() != null) {
            ListView list = getListView();
            for (int i = 0; i < list.getChildCount(); i++) {
                ImageView thumbnail = (ImageView) list.getChildAt(i).findViewById(R.id.image_thumbnail);
                if (thumbnail != null) {
                    thumbnail.setImageDrawable(null);
                }
            }
        }
        for (Bitmap bitmap : mThumbnails.values()) {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        // Emptied so that the next ThumbnailTask finds no known UUIDs and decodes every page
        // again.
        mThumbnails.clear();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The last row is the add-page row.
        if (position < mPages.size()) {
            // With three pages, positions 0 to 2 open a page preview and position 3, equal to
            // mPages.size(), is the add-page row.
            mListener.onPreviewPageClick(mPages.get(position));
        } else {
            mListener.onAddPageClick();
        }
    }

    /**
     * Shows the document's pages, tells the listener the count and whether the document can be
     * sent, and decodes any missing thumbnails.
     */
    protected void showPages() {
        // A new list, so later changes to the document's own list do not alter what the adapter
        // shows until the next call.
        mPages = new ArrayList<DocumentPage>(mDocument.getPages());
        ((PageAdapter) getListAdapter()).notifyDataSetChanged();

        mListener.onPageCountUpdate(mPages.size());
        // A document with no pages is reported as not valid.
        mListener.onValidation(mPages.size() > 0);

        if (mThumbnailTask != null) {
            // Only the newest task's thumbnails are merged; pages the cancelled task had not
            // reached are decoded by the new one.
            mThumbnailTask.cancel(false);
        }
        // The application context is handed to the background work instead of the activity, and
        // the array is a copy of mPages taken on the main thread.
        mThumbnailTask = new ThumbnailTask(getActivity().getApplicationContext());
        mThumbnailTask.execute(mPages.toArray(new DocumentPage[mPages.size()]));
    }

    /**
     * Decodes the rotated preview of each page that has no thumbnail yet and scales it down.
     */
    protected class ThumbnailTask extends AsyncTask<DocumentPage, Void, Map<String, Bitmap>> {
        protected Context mContext;
        protected Set<String> mKnownUuids;

        public ThumbnailTask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            // Copied on the main thread before the background work starts, so doInBackground reads
            // this set rather than mThumbnails, which the main thread changes.
            mKnownUuids = new HashSet<String>(mThumbnails.keySet());
        }

        @Override
        protected Map<String, Bitmap> doInBackground(DocumentPage... pages) {
            Map<String, Bitmap> thumbnails = new HashMap<String, Bitmap>();
            for (DocumentPage page : pages) {
                if (isCancelled()) {
                    break;
                }
                // Pages that already have a thumbnail, or have no image set, are skipped; a page
                // whose preview fails to decode gets no entry and keeps the placeholder.
                if (mKnownUuids.contains(page.getLocalUuid()) || page.getImageSet() == null) {
                    continue;
                }
                Bitmap preview = ImageManager.getBitmap(mContext, page.getImageSet());
                if (preview != null) {
                    // Keeps the aspect ratio: a 1200 by 1600 preview gives 1600 * 160 / 1200 = 213
                    // in integer division. Math.max keeps a very wide image from giving height 0,
                    // which createScaledBitmap rejects.
                    int height = Math.max(1, preview.getHeight() * THUMBNAIL_WIDTH / preview.getWidth());
                    Bitmap thumbnail = Bitmap.createScaledBitmap(preview, THUMBNAIL_WIDTH, height, true);
                    // createScaledBitmap can return the same object when no scaling is needed, for
                    // example for a preview exactly 160 by 213; recycling it then would free the
                    // thumbnail itself.
                    if (thumbnail != preview) {
                        preview.recycle();
                    }
                    thumbnails.put(page.getLocalUuid(), thumbnail);
                }
            }
            return thumbnails;
        }

        @Override
        protected void onCancelled(Map<String, Bitmap> thumbnails) {
            // Called instead of onPostExecute after cancel; these bitmaps will never be shown, so
            // they are freed here.
            if (thumbnails != null) {
                for (Bitmap bitmap : thumbnails.values()) {
                    bitmap.recycle();
                }
            }
        }

        @Override
        protected void onPostExecute(Map<String, Bitmap> thumbnails) {
            // putAll keeps the thumbnails decoded earlier and adds the new ones under each page's
            // local UUID.
            mThumbnails.putAll(thumbnails);
            ((PageAdapter) getListAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * One row per page, then the add-page row.
     */
    protected class PageAdapter extends BaseAdapter {
        /**
         * Both values must stay between 0 and getViewTypeCount() - 1, because the list's view
         * recycler indexes by them.
         */
        protected static final int TYPE_PAGE = 0;
        protected static final int TYPE_ADD_PAGE = 1;

        @Override
        public int getCount() {
            // One more than the page count for the add-page row, so an empty document still shows
            // one row.
            return mPages.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position < mPages.size() ? mPages.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The position is the id, so a page's id changes when the pages are reordered.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // The list only hands getView a recycled view of the same type, so a page row is never
            // reused as the add-page row.
            return position < mPages.size() ? TYPE_PAGE : TYPE_ADD_PAGE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (getItemViewType(position) == TYPE_ADD_PAGE) {
                // The add-page row has no per-row content, so a recycled view is returned
                // unchanged.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_item_add_page, parent, false);
                }
                return convertView;
            }

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_page, parent, false);
            }
            DocumentPage page = mPages.get(position);
            ImageView thumbnail = (ImageView) convertView.findViewById(R.id.image_thumbnail);
            // Both branches set the image, so a recycled row never keeps another page's thumbnail;
            // until its bitmap arrives a page shows the placeholder, and onPostExecute redraws it.
            Bitmap bitmap = mThumbnails.get(page.getLocalUuid());
            if (bitmap != null) {
                thumbnail.setImageBitmap(bitmap);
            } else {
                thumbnail.setImageResource(R.drawable.ic_holo_light_custom_content_document_large);
            }
            ((TextView) convertView.findViewById(R.id.label_page_number)).setText(
                    getString(R.string.label_page_number, page.getPageNumber()));
            return convertView;
        }
    }

    /**
     * Implemented by the hosting activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the page of the tapped row.
         */
        public void onPreviewPageClick(DocumentPage page);
        /**
         * Called on every showPages with the new number of pages.
         */
        public void onPageCountUpdate(int count);
        /**
         * Called from showPages with true only when the document has at least one page.
         */
        public void onValidation(boolean isValid);
        /**
         * Called when the last row, the add-page row, is tapped.
         */
        public void onAddPageClick();
    }
}
