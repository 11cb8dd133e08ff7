/*
 * Shows the pages of the current scanned document, gathers new pages through ImageCaptureActivity
 * and sends the accumulated batch. In passthru mode, onCreate copies intent extras onto the
 * injected document, saves or refreshes it, and opens the camera immediately. Cancelling that
 * capture clears the current document and closes the screen. PageListFragment is added once under
 * a tag and reports page count, validity, preview and add-page events back here. A preview that
 * returns RESULT_REFRESH reloads the fragment. The next click appends the document to the shared
 * batch, sends it, clears the application's batch state, and then opens rescan details or finishes
 * with RESULT_OK.
 */
package com.tordevio.app.scanning;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.tordevio.app.Application;
import com.tordevio.app.rescanning.RescanRequestDetailActivity;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentManager;
import com.tordevio.sdk.scanning.DocumentPage;
import com.tordevio.sdk.scanning.RescanManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingActionBarActivity;
import com.eldanor.mobile.R;

import dagger.Lazy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

public class PageListActivity extends InjectingActionBarActivity implements PageListFragment.OnFragmentInteractionListener {

    /**
     * Intent extra keys. ARG_RESCAN_REQUEST_ID also keys the extra sent to
     * RescanRequestDetailActivity on back press, and ARG_PHOTOGRAPH_MODE and ARG_LIBRARY are
     * forwarded to ImageCaptureActivity.
     */
    public static final String ARG_LOAD_NUMBER = "ARG_LOAD_NUMBER";
    public static final String ARG_RESCAN_REQUEST_ID = "ARG_RESCAN_REQUEST_ID";
    public static final String ARG_CUSTOM = "ARG_CUSTOM";
    public static final String ARG_PASSTHRU = "ARG_PASSTHRU";
    public static final String ARG_PHOTOGRAPH_MODE = "ARG_PHOTOGRAPH_MODE";
    public static final String ARG_LIBRARY = "ARG_LIBRARY";
    public static final String ARG_PROMPT_TO_ADD = "ARG_PROMPT_TO_ADD";

    protected static final String TAG_PAGE_LIST_FRAGMENT = "TAG_PAGE_LIST_FRAGMENT";

    /**
     * onActivityResult reacts only to REQUEST_PREVIEW and REQUEST_CAPTURE_PASSTHROUGH results, so
     * results for REQUEST_CAPTURE pass through with no effect.
     */
    public static final int REQUEST_CAPTURE = 0;
    public static final int REQUEST_PREVIEW = 1;
    public static final int REQUEST_CAPTURE_PASSTHROUGH = 3;

    /**
     * Its value is 1, the same as RESULT_FIRST_USER and distinct from RESULT_OK (-1), so a preview
     * closed normally does not trigger a refresh.
     */
    public static final int RESULT_REFRESH = 1;

    /**
     * These capture options are stored so onAddPageClick can reuse them. They are assigned only in
     * the passthru branch of onCreate, so outside passthru mode they stay false.
     */
    protected boolean mIsPhotograph;
    protected boolean mAllowLibrary;

    /**
     * These fields are filled by the inject adapter. onCreate reads mDocument right after
     * super.onCreate, so injection must be complete by then.
     */
    @Inject protected IConfig mConfig;
    @Inject @Named("current") protected Document mDocument;
    @Inject protected Lazy<DocumentPage> mDocumentPage;
    @Inject @Named("batch") protected List<Document> mBatch;
    @Inject protected DocumentManager mDocumentManager;
    @Inject protected RescanManager mRescanManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // In passthru mode, add the load number, rescan request id and custom metadata to the document

        if (isPassthru()) {
            // Each extra is applied only when present, so a missing extra leaves the document's
            // existing value unchanged.
            if (getIntent().hasExtra(ARG_LOAD_NUMBER)) {
                mDocument.setLoadNumber(getIntent().getStringExtra(ARG_LOAD_NUMBER));
            }
            if (getIntent().hasExtra(ARG_RESCAN_REQUEST_ID)) {
                mDocument.setRescanRequestId(getIntent().getStringExtra(ARG_RESCAN_REQUEST_ID));
            }
            if (getIntent().hasExtra(ARG_CUSTOM)) {
                // Every bundle value is stored as its toString form, and nulls are kept; for
                // example, an int 42 becomes "42".
                Bundle customMetadataBundle = getIntent().getBundleExtra(ARG_CUSTOM);
                Map<String, String> customMetadata = new HashMap<String, String>();
                for (String key: customMetadataBundle.keySet()) {
                    Object val = customMetadataBundle.get(key);
                    customMetadata.put(key, val != null? val.toString(): null);
                }
                mDocument.setCustom(customMetadata);
            }

            // If there's a load number or rescan request id, create the document right away
            if (getIntent().hasExtra(ARG_LOAD_NUMBER) || getIntent().hasExtra(ARG_RESCAN_REQUEST_ID)) {
                // A null id means the document is new and gets a full save(). An existing document
                // instead reloads its pages and rewrites only its JSON.
                if (mDocument.getId() == null)
                    mDocument.save();
                else { // existing document: refresh its pages and save
                    mDocument.refreshPages();
                    mDocument.saveJson();
                }
            }

            // Load number is set now, show the camera
            mIsPhotograph = getIntent().getBooleanExtra(ARG_PHOTOGRAPH_MODE, false);
            mAllowLibrary = getIntent().getBooleanExtra(ARG_LIBRARY, false);
            // The camera opens only on first creation, so recreating the activity (for example
            // after rotation) does not launch a second capture.
            if (savedInstanceState == null) {
                showImageCapture(mIsPhotograph, mAllowLibrary, true);
            }
        }

        // On these device models, wait before forcing a garbage collection
        if(Build.MODEL.equals("C771") || Build.MODEL.equals("SGH-T879") || Build.MODEL.equals("SCH-I535")) {
            // The sleep runs on the main thread, delaying onCreate by two seconds on those three
            // models, and any interruption is ignored.
            Log.v("GCWAIT", "WAIT FOR THE GARBAGE COLLECTION...");
            try {Thread.sleep(2000);} catch(Exception e) { }
        }
        System.gc();

        setContentView(R.layout.activity_page_list);

        // On recreation the fragment manager restores the fragment under the same tag, so adding
        // it again would create a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, PageListFragment.newInstance(mDocument), TAG_PAGE_LIST_FRAGMENT)
                    .commit();
        }

        initActionBar();

        //show a dialog asking if they want to add another page
        if (getIntent().getBooleanExtra(ARG_PROMPT_TO_ADD, false)) {
            final CharSequence[] items = {"Add Another Page", "Done Adding Pages"};
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichItemIndex) {
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity first, but the remaining steps still run
        // before it disappears.
        super.onBackPressed();
        if (getFragment() != null)
            getFragment().recycleBitmaps();
        if (mDocument.getRescanRequestId() != null) {
            Intent intent = new Intent(this, RescanRequestDetailActivity.class);
            // CLEAR_TOP brings back an existing detail screen from the task and drops the
            // activities above it, instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intent.putExtra(ARG_RESCAN_REQUEST_ID, mDocument.getRescanRequestId());
            startActivity(intent);
        }
        ((Application) getApplication()).clearCurrentDocument();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If we are in passthru mode and the user cancels out of the camera activity, consider the
        // whole thing done.

        if (requestCode == REQUEST_CAPTURE_PASSTHROUGH && resultCode == RESULT_CANCELED) {
            ((Application)getApplication()).clearCurrentDocument();
            // No result is set, so the caller receives the default RESULT_CANCELED.
            finish();

        } else if (requestCode == REQUEST_PREVIEW && resultCode == RESULT_REFRESH) {
            getFragment().refresh();
        }
    }

    public void onNextClick(View v) {
        // The button is disabled before sending so a second tap cannot send the same batch twice.
        v.setEnabled(false);
        sendBatch();
    }

    protected PageListFragment getFragment() {
        // The tag lookup returns null if the fragment has not been attached yet; onBackPressed
        // checks for this, but the refresh path does not.
        return (PageListFragment) getSupportFragmentManager().findFragmentByTag(TAG_PAGE_LIST_FRAGMENT);
    }

    /** Initializes the action bar */
    protected void initActionBar() {
        // Inflate and init the custom view
        LayoutInflater inflater = LayoutInflater.from(this);
        // The view is inflated without a parent because the action bar attaches it together with
        // the layout params given below.
        View view = inflater.inflate(R.layout.action_bar_actions, null);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        getSupportActionBar().setCustomView(view, layoutParams);

        // Populate text
        Button primaryButton = (Button) (getSupportActionBar().getCustomView().findViewById(R.id.action_primary));
        primaryButton.setText(R.string.action_send);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
    }

    protected boolean isPassthru() {
        // This returns false when there is no intent, when the extra is absent, or when it is
        // explicitly false.
        return getIntent() != null && getIntent().hasExtra(ARG_PASSTHRU) &&
                getIntent().getBooleanExtra(ARG_PASSTHRU, false);
    }

    /**
     * The rescan id is copied into a local before the batch and load state are cleared, because it
     * decides where navigation goes afterwards.
     */
    protected void sendBatch() {
        // Add this document to the current batch
        mBatch.add(mDocument);

        // finished with this document, its on the batch
        ((Application)getApplication()).clearCurrentDocument();

        //remember if this was a rescan request
        final String rescanRequestId = mDocument.getRescanRequestId();

        // Send the entire batch
        String message = "Sending document" + (mBatch.size() > 1 ? "s." : ".");
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.show();

        mDocumentManager.send(mBatch);

        ((Application)getApplication()).getLastLoadId();

        //and make sure to clean up the data
        ((Application)getApplication()).clearBatch();
        ((Application)getApplication()).setLastLoadId(null);

        //if this was a rescan request then go directly to
        //the detail view
        if (rescanRequestId != null) {
            // On this path the activity does not call finish; CLEAR_TOP removes it only when a
            // RescanRequestDetailActivity already sits beneath it in the task.
            Intent intent = new Intent(this, RescanRequestDetailActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intent.putExtra("ARG_COMPLETED_RESCAN_ID", rescanRequestId);
            startActivity(intent);
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * The passthrough flag chooses the request code, and the request code decides whether
     * cancelling the capture closes this screen. The two extras are added only when true.
     */
    protected void showImageCapture(boolean isPhotograph, boolean allowLibraryImport, boolean passthrough) {
        Intent intent = new Intent(this, ImageCaptureActivity.class);
        if (isPhotograph)
            intent.putExtra(ARG_PHOTOGRAPH_MODE, true);
        if (allowLibraryImport)
            intent.putExtra(ARG_LIBRARY, true);

        if (passthrough)
            startActivityForResult(intent, REQUEST_CAPTURE_PASSTHROUGH);
        else
            startActivityForResult(intent, REQUEST_CAPTURE);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    @Override
    public void onPreviewPageClick(DocumentPage page) {
        Intent intent = new Intent(this, PagePreviewActivity.class);
        // putExtra compiles only because DocumentPage is Parcelable or Serializable, so the
        // preview screen receives a copy rebuilt from the extra.
        intent.putExtra("ARG_PAGE", page);
        startActivityForResult(intent, REQUEST_PREVIEW);
    }

    @Override
    public void onPageCountUpdate(int count) {
        // For example, a count of 3 shows "Pages (3)".
        getSupportActionBar().setTitle("Pages (" + count + ")");
    }

    @Override
    public void onValidation(boolean isValid) {
        // The send button is looked up in the custom action bar view, so initActionBar must have
        // run before the fragment reports validation.
        findViewById(R.id.action_primary).setEnabled(isValid);
    }

    @Override
    public void onAddPageClick() {
        // The non-passthrough request code means cancelling this capture returns to the list
        // instead of finishing the activity.
        showImageCapture(mIsPhotograph, mAllowLibrary, false);
    }
}
