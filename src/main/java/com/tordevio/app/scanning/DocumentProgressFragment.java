/*
 * Lists the documents the DocumentManager still reports as remaining and shows each one's upload
 * status. When attached, the fragment binds to UploadService without creating it. On connection it
 * installs a watcher that records each document's latest DocumentStatus in a static map keyed by
 * local UUID. The adapter reads that map when drawing rows and refetches the document list
 * whenever it is notified. Taps go to the hosting activity through OnFragmentInteractionListener,
 * and a context menu on open documents offers deletion.
 */
package com.tordevio.app.scanning;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentManager;
import com.tordevio.sdk.scanning.DocumentStatus;
import com.tordevio.sdk.scanning.UploadService;
import com.tordevio.sdk.scanning.UploadService.UploadWatcher;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingListFragment;
import com.eldanor.mobile.R;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

public class DocumentProgressFragment extends InjectingListFragment {

    /**
     * Static, so statuses outlive fragment re-creation and are shared by every instance. The
     * watcher callbacks write it and the adapter reads it on the UI thread; being concurrent, it
     * tolerates those calls coming from different threads. Entries leave only when onComplete
     * reports an upload done.
     */
    protected static final ConcurrentHashMap<String, DocumentStatus> mDocumentStatuses = new ConcurrentHashMap<>();

    @Inject protected DocumentManager mDocumentManager;
    @Inject protected IConfig mConfig;

    /**
     * True only after bindService accepted the bind and until onDetach unbinds; onDetach checks it
     * so a refused bind is never unbound.
     */
    protected boolean mBoundToService;
    protected UploadServiceConnection mConnection;

    protected OnFragmentInteractionListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter fetches the document list in its constructor, so mDocumentManager must
        // already be set when this runs.
        setListAdapter(new DocumentProgressAdapter());
    }

    /**
     * Used by the adapter at construction and on every notifyDataSetChanged; each call asks the
     * manager for a fresh list.
     */
    List<Document> getDocuments() {
        return mDocumentManager.fetchRemainingDocuments();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registering the list view routes long-presses on its rows to onCreateContextMenu and
        // onContextItemSelected.
        registerForContextMenu(getListView());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities with this Fragment must implement OnFragmentInteractionListener
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with the activity's description so the failure names the host that lacks
            // the interface; no service bind happens in that case.
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }

        // Connect to UploadService in order to track progress
        mConnection = new UploadServiceConnection();
        // With flags 0 this bind does not create the service; onServiceConnected fires only once
        // UploadService exists. The return value says whether the bind was accepted, and onDetach
        // uses it to decide whether to unbind.
        mBoundToService = getActivity().bindService(new Intent(getActivity(), UploadService.class), mConnection, 0);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        if (mBoundToService) {
            // Pairs with the bind in onAttach, so each attach and detach cycle releases its own
            // connection.
            getActivity().unbindService(mConnection);
            mBoundToService = false;
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // mListener is null after detach, so clicks arriving then are dropped.
        if (null != mListener) {
            // Notify the active callbacks interface (the activity, if the fragment is attached to
            // one) that an item has been selected.
            mListener.onFragmentInteraction(((Document) getListAdapter().getItem(position)));
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo ctxInfo) {
        // Only the fragment's own list view gets this menu.
        if (v.getId() == getListView().getId()) {
            AdapterContextMenuInfo info = (AdapterContextMenuInfo)ctxInfo;
            // Only offer the menu for open documents
            Document doc = (Document)getListAdapter().getItem(info.position);
            // Closed documents get no menu items, so no delete is offered for them.
            if (!doc.isClosed()) {
                menu.setHeaderTitle("Document");
                getActivity().getMenuInflater().inflate(R.menu.context_document_progress, menu);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Get the information about which item was clicked on
        AdapterContextMenuInfo contextMenuInfo = (AdapterContextMenuInfo) item.getMenuInfo();
        // The menu info carries the long-pressed row's position, which is looked up in the list
        // view's adapter.
        Document doc = (Document)getListView().getItemAtPosition(contextMenuInfo.position);

        // Respond to the selected menu item
        if (item.getItemId() == R.id.delete_document_menu_item)
            mDocumentManager.delete(doc);

        // Refresh the list of remaining documents
        ((DocumentProgressAdapter)getListAdapter()).notifyDataSetChanged();
        // Any other item id skips the delete but still refreshes the list, then falls through to
        // the default handling.
        return super.onContextItemSelected(item);
    }

    /**
     * Holds a snapshot of the remaining documents and rebuilds it from the manager on each
     * notifyDataSetChanged, so the list and the count stay in step.
     */
    protected class DocumentProgressAdapter extends BaseAdapter {
        List<Document> mDocuments;

        public DocumentProgressAdapter() {
            mDocuments = getDocuments();
        }

        @Override
        public int getCount() {
            return mDocuments.size();
        }

        @Override
        public Object getItem(int position) {
            return mDocuments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions rather than document identities, so they shift when a document
            // is removed.
            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            // Refetched before calling super, so the redraw that the base class triggers sees the
            // new list and count.
            mDocuments = getDocuments();
            super.notifyDataSetChanged();
        }


        /**
         * Reuses row views through a ViewHolder kept in the view's tag, so findViewById runs only
         * when a row is first inflated.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            // First let's verify the convertView is not null
            if (convertView == null) {
                // This a new view we inflate the new layout
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_item_document_progress, null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.documentType = (TextView) convertView.findViewById(R.id.document_type);
                viewHolder.status = (TextView) convertView.findViewById(R.id.status);
                viewHolder.loadNumber = (TextView) convertView.findViewById(R.id.load_number);
                viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_upload);
                convertView.setTag(viewHolder);
            }
            // Now we fill the view
            ViewHolder holder = (ViewHolder) convertView.getTag();
            Document doc = mDocuments.get(position);
            DocumentStatus status = getStatus(doc);

            holder.documentType.setText(doc.getDocumentTypeString());
            holder.status.setText(status.getDescription());
            holder.loadNumber.setText(doc.getLoadNumber());

            // The bar shows only for progress strictly between 0 and 100. For example, 0 and 100
            // hide it, while 42 shows it at 42.
            if (status.getProgress() > 0 && status.getProgress() < 100) {
                holder.progressBar.setProgress(status.getProgress());
                holder.progressBar.setVisibility(View.VISIBLE);
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * A status reported by the upload watcher wins. Without one, an open document shows
         * UNFINISHED and a closed one PENDING. These fallback objects are built on each call and
         * never put into the map.
         */
        protected DocumentStatus getStatus(Document doc) {
            String uuid = doc.getLocalUuid();
            DocumentStatus status = mDocumentStatuses.get(uuid);
            if (status != null) {
                return status;
            } else if (!doc.isClosed()) {
                return new DocumentStatus(doc, DocumentStatus.Status.UNFINISHED);
            } else {
                return new DocumentStatus(doc, DocumentStatus.Status.PENDING);
            }
        }
    }

    /**
     * Caches the four child views of one row so getView can fill them without searching.
     */
    protected class ViewHolder {
        public TextView documentType;
        public TextView status;
        public TextView loadNumber;
        public ProgressBar progressBar;
    }

    /**
     * On connection, hands the service a watcher whose inner classes keep a reference to this
     * fragment.
     */
    protected class UploadServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast needs the binder to be UploadService.LocalBinder, so the service must run
            // in this process.
            UploadService s = ((UploadService.LocalBinder)service).getService();
            s.setWatcher(new UploadWatcher() {
                // Time of the last UI refresh in milliseconds; starting at 0 makes the first
                // progress report refresh at once.
                private long lastUpdate = 0;

                private void update(boolean force) {
                    long timestamp = System.currentTimeMillis();
                    // Refreshes at most once a second unless forced. With lastUpdate at 10000, a
                    // progress report at 10600 is skipped and one at 11200 refreshes. A skipped
                    // report has already stored its status, so the next refresh shows it.
                    if (timestamp - lastUpdate > 1000 || force) {
                        // Try to update UI using the original Activity/Fragment Context
                        if (DocumentProgressFragment.this.getActivity() != null) {
                            // The adapter must change on the UI thread, so the refresh is posted
                            // there. With no activity the refresh is skipped, but lastUpdate still
                            // advances.
                            DocumentProgressFragment.this.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        DocumentProgressAdapter a = (DocumentProgressAdapter)DocumentProgressFragment.this.getListAdapter();
                                        a.notifyDataSetChanged();

                                    } catch (Throwable t) {
                                        // Failures during the refresh are logged, not rethrown, so
                                        // they do not escape the posted runnable.
                                        Log.e(mConfig.getTag(), "Exception notifying data set changed", t);
                                    }
                                }
                            });
                        }
                        // Update last
                        lastUpdate = timestamp;
                    }
                }

                @Override
                public void onProgress(Document doc, DocumentStatus status) {
                    // Stores the newest status, then refreshes subject to the one-second throttle.
                    mDocumentStatuses.put(doc.getLocalUuid(), status);
                    update(false);
                }

                @Override
                public void onComplete(Document doc) {
                    // Removing the entry makes getStatus fall back to UNFINISHED or PENDING, and
                    // the forced refresh refetches the document list at once.
                    mDocumentStatuses.remove(doc.getLocalUuid());
                    update(true);
                }

                @Override
                public void onBegin(Document doc, DocumentStatus status) {
                    mDocumentStatuses.put(doc.getLocalUuid(), status);
                    // The start of an upload always refreshes immediately.
                    update(true);
                }
            });
        }

        /**
         * Nothing is cleared on disconnect; statuses already in the map stay until their
         * onComplete.
         */
        public void onServiceDisconnected(ComponentName arg0) {
        }
    }

    /**
     * This interface must be implemented by activities that contain this fragment to allow an
     * interaction in this fragment to be communicated to the activity and potentially other fragments
     * contained in that activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the tapped document; the host decides what happens next.
         */
        public void onFragmentInteraction(Document doc);
    }
}
