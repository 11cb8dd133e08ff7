/*
 * Shows the sent documents, optionally narrowed to one load, and opens either a tapped document's
 * details or its rescan request. Each onResume calls refresh, which clears both loaded flags, asks
 * the document manager to fetch sent documents, and adds or re-runs a headless rescan task
 * fragment. The two onEvent handlers set those flags again, and the list fragment receives the
 * stored documents only once both events have arrived, in either order. When the layout has a
 * detail container, details open in a fragment beside the list; otherwise a separate activity
 * starts.
 */
package com.tordevio.app.documents;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;

import com.tordevio.app.InjectingActionBarDrawerActivity;
import com.tordevio.app.Prefs;
import com.tordevio.app.rescanning.RescanRequestDetailActivity;
import com.tordevio.app.rescanning.RescanTaskFragment;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.scanning.DocumentManager;
import com.tordevio.sdk.scanning.RescanRequest;
import com.tordevio.sdk.scanning.SentDocumentResponse;
import com.tordevio.sdk.scanning.event.DocumentListChangedEvent;
import com.tordevio.sdk.scanning.event.RescanRequestListChangedEvent;
import com.eldanor.mobile.BonusActivity;
import com.eldanor.mobile.R;

import de.greenrobot.event.EventBus;

import java.util.List;

import javax.inject.Inject;

public class DocumentListActivity extends InjectingActionBarDrawerActivity
        implements DocumentListFragment.Callbacks,
        RescanTaskFragment.Callbacks {

    /**
     * Set by Dagger member injection; none of them is assigned anywhere in this class.
     */
    @Inject protected DocumentManager mDocumentManager;
    @Inject protected LoadManager mLoadManager;
    @Inject protected EventBus mEventBus;

    /**
     * Intent extra naming the load whose documents are listed; without it, all sent documents are
     * fetched.
     */
    public static final String ARG_LOAD_ID = "ARG_LOAD_ID";

    /**
     * Reset by refresh and set by the matching onEvent handler; the list is updated only when both
     * are true.
     */
    protected boolean mDocsLoaded = false;
    protected boolean mRequestsLoaded = false;

    protected static final String TAG_TASK_FRAGMENT = "TAG_TASK_FRAGMENT";

    /**
     * Latest documents from DocumentListChangedEvent, held until the rescan-request event has also
     * arrived.
     */
    protected List<SentDocumentResponse.SentDocument> mDocuments;
    protected String mLoadId;

    private boolean mTwoPane;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_list);
        // Two-pane mode depends on whether the inflated layout includes a detail container.
        mTwoPane = findViewById(R.id.document_detail_container) != null;
        setupNavigationDrawer();
    }

    protected void refresh() {
        // Clearing both flags first keeps the list unchanged until fresh document and request
        // events arrive.
        mDocsLoaded = false;
        mRequestsLoaded = false;
        if (getIntent().hasExtra(ARG_LOAD_ID)) {
            mLoadId = getIntent().getStringExtra(ARG_LOAD_ID);
            Load load = mLoadManager.getLoad(mLoadId);
            mDocumentManager.fetchSent(true, load.getOrderNumber());
        } else {
            mDocumentManager.fetchSent(true);
        }

        // The task fragment is added without a container, under a tag, so later refreshes find it
        // and call refetch instead of adding a second copy.
        if (getTaskFragment() == null) {
            RescanTaskFragment taskFragment = new RescanTaskFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(taskFragment, TAG_TASK_FRAGMENT)
                    .commit();
        } else {
            getTaskFragment().refetch();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calling refresh here, not in onCreate, reloads data each time the activity returns to
        // the foreground.
        refresh();
    }

    @Override
    public void onItemSelected(SentDocumentResponse.SentDocument doc) {
        // A document with a rescan request id opens the rescan request screen; any other document
        // shows its sent details.
        if (doc.getRescanRequestId() == null) {
            startSentDocumentDetails(doc);
        } else {
            startRescan(doc);
        }
    }

    protected void startRescan(SentDocumentResponse.SentDocument doc) {
        Intent rescan = new Intent(this, RescanRequestDetailActivity.class);
        rescan.putExtra("ARG_RESCAN_REQUEST_ID", doc.getRescanRequestId());
        // The load id is passed on only when this list was opened for a single load.
        if (mLoadId != null) {
            rescan.putExtra("ARG_LOAD_ID", mLoadId);
        }
        startActivity(rescan);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    protected void startSentDocumentDetails(SentDocumentResponse.SentDocument doc) {
        // In two-pane mode the new detail fragment replaces whatever the container holds, so one
        // detail view shows at a time; otherwise a detail activity gets the same URL extra.
        if (mTwoPane) {
            Bundle arguments = new Bundle();
            arguments.putString("ARG_SENT_DOC_DETAILS_URL", doc.getDetailsUrl());
            DocumentDetailFragment fragment = new DocumentDetailFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.document_detail_container, fragment)
                    .commit();
        } else {
            Intent detailIntent = new Intent(this, DocumentDetailActivity.class);
            detailIntent.putExtra("ARG_SENT_DOC_DETAILS_URL", doc.getDetailsUrl());
            startActivity(detailIntent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    }

    @Override
    protected DrawerLayout getDrawerLayoutView() {
        return (DrawerLayout)findViewById(R.id.drawer_layout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.load_list, menu);
        // Hides the bonus item for identities without bonus-screen access; the null check covers a
        // menu that lacks the item.
        if (Prefs.getIdentity(this).lacksBonusScreenAccess()) {
            MenuItem bonus = menu.findItem(R.id.action_bonus);
            if (bonus != null)
                bonus.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_bonus) {
            Intent intent = new Intent(this, BonusActivity.class);
            startActivity(intent);
        }
        // Even after starting the bonus screen, the result of super decides whether the selection
        // counts as handled.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLoadComplete(List<RescanRequest> rescanRequests) {

    }

    protected DocumentListFragment getListFragment() {
        return (DocumentListFragment)getSupportFragmentManager().findFragmentById(R.id.document_list);
    }

    protected RescanTaskFragment getTaskFragment() {
        return  (RescanTaskFragment)getSupportFragmentManager().findFragmentByTag(TAG_TASK_FRAGMENT);
    }

    /**
     * Stores the documents every time; whichever of the two events arrives second pushes
     * mDocuments to the list fragment.
     */
    public void onEvent(DocumentListChangedEvent event) {
        mDocsLoaded = true;
        mDocuments = event.getDocuments();
        if (mRequestsLoaded) {
            getListFragment().setDocuments(mDocuments);
        }
    }

    /**
     * Only marks requests as loaded; the documents stored by the other handler are what get shown.
     */
    public void onEvent(RescanRequestListChangedEvent event) {
        mRequestsLoaded = true;

        if (mDocsLoaded) {
            getListFragment().setDocuments(mDocuments);
        }
    }
}
