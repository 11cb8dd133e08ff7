/*
 * Lets the user choose document types and a load for the current document, then moves on to the
 * page list. It seeds a DocumentPropertiesFragment with either a preselected load id or a typed
 * load number, and hears back through onDocTypeSelected and onLoadNumberChanged. Next stays
 * disabled until at least one type is chosen. On Next the choices are written to the injected
 * current document, which is saved before the page list starts and this screen finishes.
 */
package com.tordevio.app.scanning;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.util.inject.InjectingActionBarActivity;

import javax.inject.Inject;
import javax.inject.Named;

public class DocumentPropertiesActivity extends InjectingActionBarActivity implements DocumentPropertiesFragment.OnFragmentInteractionListener {
    /**
     * Intent extra keys; the same strings serve as the fragment's argument keys below.
     */
    public static final String ARG_LOAD_NUMBER = "ARG_LOAD_NUMBER";
    public static final String ARG_LOAD_ID = "ARG_LOAD_ID";

    protected static final String TAG_PROPERTIES_FRAGMENT = "TAG_PROPERTIES_FRAGMENT";

    @Inject
    @Named("current")
    protected Document mDocument;

    protected String mLoadNumber;
    protected String[] mDocTypes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.eldanor.mobile.R.layout.activity_document_properties);

        String loadId = null;
        // A load id takes precedence: when both extras are present, the load number is ignored and
        // mLoadNumber stays null.
        if (getIntent().hasExtra(ARG_LOAD_ID)) {
            // Pre-selected load
            loadId = getIntent().getStringExtra(ARG_LOAD_ID);
        } else if (getIntent().hasExtra(ARG_LOAD_NUMBER)) {
            // User-entered load number
            mLoadNumber = getIntent().getStringExtra(ARG_LOAD_NUMBER);
        }

        // The fragment is added only on first creation; after re-creation the fragment manager
        // restores it with its arguments.
        if (savedInstanceState == null) {
            Bundle b = new Bundle();
            if (loadId != null) {
                b.putString("ARG_LOAD_ID", loadId);
            } else {
                // Stored even when null, for example when the intent carried neither extra.
                b.putString("ARG_LOAD_NUMBER", mLoadNumber);
            }
            b.putBoolean("ARG_SHOW_LOAD", true);

            DocumentPropertiesFragment contentFragment = new DocumentPropertiesFragment();
            contentFragment.setArguments(b);
            getSupportFragmentManager().beginTransaction().add(com.eldanor.mobile.R.id.container, contentFragment, TAG_PROPERTIES_FRAGMENT).commit();
        }

        // Starts empty on first creation, so Next stays disabled until onDocTypeSelected
        // supplies at least one type; after re-creation the saved types are restored.
        mDocTypes = new String[0];
        if (savedInstanceState != null && savedInstanceState.getStringArray("STATE_DOC_TYPES") != null) {
            mDocTypes = savedInstanceState.getStringArray("STATE_DOC_TYPES");
        }

        // These run last so the Next button reflects the empty or restored doc types.
        initActionBar();
        toggleNext();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mLoadNumber is not saved here; after re-creation onCreate reads it again from the
        // intent.
        outState.putStringArray("STATE_DOC_TYPES", mDocTypes);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(com.eldanor.mobile.R.anim.slide_in_right, com.eldanor.mobile.R.anim.slide_out_right);
    }


    public void onNextClick(View view) {
        // Disable the button to prevent the user from clicking it twice
        view.setEnabled(false);

        // On failure the button is re-enabled below so the user can try again.
        if (validate()) {
            mDocument.setDocTypes(mDocTypes);
            mDocument.setLoadNumber(mLoadNumber);
            // Persists the chosen types and load before this screen goes away.
            mDocument.saveJson();

            Intent i = new Intent(this, PageListActivity.class);

            if (mDocument.getPages().size() == 0) {
                // Document has no pages yet
                i.putExtra("ARG_PASSTHRU", true);
            }

            // The page list answers the screen that opened this one, which this step leaves.
            i.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(i);
            // Finishing removes this step from the back stack, so pressing back from the page list
            // skips it.
            finish();
            overridePendingTransition(com.eldanor.mobile.R.anim.slide_in_left, com.eldanor.mobile.R.anim.slide_out_left);

        } else {
            view.setEnabled(true);
        }
    }

    protected DocumentPropertiesFragment getFragment() {
        return (DocumentPropertiesFragment) getSupportFragmentManager().findFragmentByTag(TAG_PROPERTIES_FRAGMENT);
    }

    /**
     * Only the doc types are checked; a null or empty load number still passes.
     */
    protected boolean validate() {
        if (mDocTypes.length > 0) {
            // Doc is good to go
            return true;
        } else {
            return false;
        }
    }

    protected void initActionBar() {
        // Set the custom view for this action bar
        View actionsView = LayoutInflater.from(this).inflate(com.eldanor.mobile.R.layout.action_bar_actions, null);
        // Right-aligned and vertically centred, wrapping its width and filling the bar's height.
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        getSupportActionBar().setCustomView(actionsView, lp);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
    }

    protected void toggleNext() {
        findViewById(com.eldanor.mobile.R.id.action_primary).setEnabled(validate());
    }

    @Override
    public void onDocTypeSelected(String[] docTypes) {
        // Replaces the selection rather than merging it; an empty array disables Next again.
        mDocTypes = docTypes;
        toggleNext();
    }

    @Override
    public void onLoadNumberChanged(String loadNumber) {
        // Only stored here; it reaches the document when Next is pressed.
        mLoadNumber = loadNumber;
    }
}
