/*
 * Lets the user tie the current scanned Document to a load before moving on to its properties
 * screen. A loader started by refresh fills mLoads and a picker dialog. Until a non-empty list
 * arrives, the load radio stays disabled and pickLoad does nothing. The two radios and the chosen
 * mLoad are kept consistent by their change listeners, and toggleNext enables the primary action
 * whenever either radio is checked. onNextClick saves the document and starts
 * DocumentPropertiesActivity, and any result from that screen restarts this one from scratch.
 */
package com.tordevio.app.scanning;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tordevio.app.InjectingActionBarDrawerActivity;
import com.tordevio.app.loads.BriefLoadListAdapter;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.loads.event.LoadListChangedEvent;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.util.IConfig;
import com.eldanor.mobile.R;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

public class ScanActivity extends InjectingActionBarDrawerActivity implements
        LoaderManager.LoaderCallbacks<LoadManager.LoaderResult> {

    /**
     * Loader id passed to restartLoader in refresh; the callbacks below serve only this loader.
     */
    protected static final int LOAD_LOADER_ID = 1;

    protected static final String KEY_LOAD = "KEY_LOAD";

    /**
     * Last non-empty list from the loader; it stays null until one arrives, which pickLoad relies
     * on.
     */
    protected List<Load> mLoads = null;
    protected BriefLoadListAdapter mAdapter = null;
    /**
     * Load chosen in the picker, or null when none is chosen or the other radio is checked; it
     * survives recreation through KEY_LOAD.
     */
    protected Load mLoad;

    protected RadioButton mDialogRadio;
    protected RadioButton mOtherRadio;
    protected TextView mDialogLoadNumber;
    protected TextView mDialogShipper;
    protected TextView mDialogConsignee;
    protected View mDialogShipperConsignee;
    protected View mDialogLoad;
    /**
     * One builder is reused for every showing; onLoadFinished swaps its adapter, so each showing
     * lists the latest loads.
     */
    protected AlertDialog.Builder mDialog;

    @Inject
    protected LoadManager mLoadManager;

    @Inject
    @Named("current")
    protected Document mDocument;

    @Inject
    protected IConfig mConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_scan);

        // Look up UI elements used in callbacks
        mDialogRadio = (RadioButton) findViewById(R.id.radio_dialog_load_number);
        mOtherRadio = (RadioButton) findViewById(R.id.radio_other_load_number);
        mDialogLoadNumber = (TextView) findViewById(R.id.dialog_load_number);
        mDialogShipper = (TextView) findViewById(R.id.label_dialog_shipper);
        mDialogConsignee = (TextView) findViewById(R.id.label_dialog_consignee);
        mDialogShipperConsignee = findViewById(R.id.layout_dialog_shipper_consingee);
        mDialogLoad = findViewById(R.id.layout_dialog_load);

        // Restore previous instance data
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_LOAD)
                && savedInstanceState.getParcelable(KEY_LOAD) != null) {
            // Only the labels are restored here; the radios are disabled further down regardless,
            // and are enabled again when the loader delivers loads.
            mLoad = (Load) savedInstanceState.getParcelable(KEY_LOAD);
            setDialogSelection(mLoad);
        }

        // Setup drop down listening events
        mDialogRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                // Checking the radio while it is disabled is undone at once; the nested
                // setChecked(false) re-enters this listener with the radio already unchecked, so
                // nothing further happens.
                if (!mDialogRadio.isEnabled()) {
                    mDialogRadio.setChecked(false);
                } else {
                    // Keeps the radios exclusive and cascades into the other listener: checking
                    // this one unchecks the other, which then only calls toggleNext. Unchecking
                    // this one checks the other, which clears mLoad and the labels.
                    mOtherRadio.setChecked(!isChecked);
                    toggleNext();
                }
            }
        });

        mOtherRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                // Checking this radio unchecks the load radio, whose listener re-checks this one
                // as a no-op. It also drops any chosen load, so onNextClick will not attach it.
                if (isChecked) {
                    mDialogRadio.setChecked(false);
                    mLoad = null;
                    clearDialogSelection();
                }
                toggleNext();
            }
        });

        mDialogLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setChecked keeps an already checked row checked. pickLoad does nothing until a
                // non-empty list has loaded.
                mDialogRadio.setChecked(true);
                pickLoad(mDialogRadio);
            }
        });

        mDialog = new AlertDialog.Builder(this);
        mDialog.setTitle("Select a load");
        mDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Cancelling without a chosen load unchecks the load radio; through that radio's
                // listener the other radio becomes checked, so Next stays enabled with no load.
                if (mLoad == null) {
                    mDialogRadio.setChecked(false);
                    toggleNext();
                }
            }
        });
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Load was not selected
                if (mLoad == null) {
                    // Handles a back press or an outside touch the same way as the Cancel button,
                    // since the button dismisses rather than cancels.
                    mDialogRadio.setChecked(false);
                    toggleNext();
                }
            }
        });

        // Both stay disabled until onLoadFinished receives at least one load.
        mDialogRadio.setEnabled(false);
        mDialogLoadNumber.setEnabled(false);

        // Starts the load query; the result arrives later in onLoadFinished.
        refresh();

        setupNavigationDrawer();
        initActionBar();
        // Sets the primary action's initial enabled state from the radios.
        toggleNext();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mLoad may be null here; onCreate skips restoring a null entry.
        outState.putParcelable(KEY_LOAD, mLoad);
    }

    @Override
    protected DrawerLayout getDrawerLayoutView() {
        return (DrawerLayout) findViewById(R.id.drawer_layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mLoadManager.synchronize();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Return to the start of this activity.
        Intent intent = new Intent(this, ScanActivity.class);
        // Every result, including a cancel, lands here and replaces this screen with a fresh one,
        // so the previous selection is not kept.
        startActivity(intent);
        finish();
    }

    public void onNextClick(View v) {
        // Disabled first so repeated taps cannot start the next screen twice. Only the no-load
        // early return re-enables it; on success the screen is replaced once a result comes back.
        v.setEnabled(false);

        if (mDialogRadio.isChecked()) {
            if (mLoad == null) {
                v.setEnabled(true);
                return;
            } else {
                // The order number becomes the document's load number, and the load id is recorded
                // on the application object.
                mDocument.setLoadNumber(mLoad.getOrderNumber());

                ((com.tordevio.app.Application) getApplication()).setLastLoadId( mLoad.getId() );
            }
        }
        
        // Persist the document before opening its properties, then the page list
        mDocument.save();
        Intent intent = new Intent(this, DocumentPropertiesActivity.class);
        // The load id is sent only when a load is chosen. ARG_PASSTHRU is added when the document
        // has no pages yet, and ARG_LIBRARY is always added.
        if (mLoad != null) intent.putExtra("ARG_LOAD_ID", mLoad.getId());
        if (mDocument.getPages().size() == 0) {
            intent.putExtra("ARG_PASSTHRU", true);
        }
        intent.putExtra("ARG_LIBRARY", true);
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    public void pickLoad(View v) {
        // A tap is silently ignored until the loader has delivered a non-empty list, since the
        // dialog has no adapter before then.
        if (mLoads == null || mAdapter == null || mLoads.isEmpty()) {
            return;
        }
        mDialog.show();
    }

    protected void initActionBar() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View customNavBar = inflater.inflate(R.layout.action_bar_actions, null);
        // The actions view wraps its width, fills the bar height and sits at the right, vertically
        // centred.
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        ActionBar aBar = getSupportActionBar();
        aBar.setCustomView(customNavBar, params);
        aBar.setDisplayShowCustomEnabled(true);
    }

    protected boolean validate() {
        return mDialogRadio.isChecked() || mOtherRadio.isChecked();
    }

    protected void refresh() {
        setSupportProgressBarIndeterminateVisibility(true);
        // restartLoader drops any earlier loader for this id and calls onCreateLoader again, so
        // each refresh re-reads the loads; the spinner is hidden in onLoadFinished.
        getSupportLoaderManager().restartLoader(LOAD_LOADER_ID, null, this);
    }

    protected void setDialogSelection(Load load) {
        // With a load shown, the row shrinks to its content and the shipper and consignee cities
        // appear; clearDialogSelection reverses this.
        mDialogLoad.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mDialogLoadNumber.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mDialogLoadNumber.setText(load.getOrderNumber());
        mDialogShipper.setText(load.getShipper().getCityState());
        mDialogConsignee.setText(load.getConsignee().getCityState());
        mDialogShipperConsignee.setVisibility(View.VISIBLE);
    }

    protected void clearDialogSelection() {
        // Without a load, the row fills its parent's height and shows the selection prompt.
        mDialogLoad.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mDialogLoadNumber.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mDialogLoadNumber.setText(getResources().getString(
                R.string.prompt_select_load));
        mDialogShipperConsignee.setVisibility(View.GONE);
    }

    protected void toggleNext() {
        findViewById(R.id.action_primary).setEnabled(validate());
    }

    /**
     * The loads that onResume's synchronize saved are read again (the base class registers this
     * screen on the bus while it is resumed).
     */
    public void onEvent(LoadListChangedEvent event) {
        refresh();
    }

    @Override
    public Loader<LoadManager.LoaderResult> onCreateLoader(int id, Bundle args) {
        Log.d(mConfig.getTag(), "Initialized ScanActivity loader");
        return mLoadManager.createLoader(this,  true);
    }

    @Override
    public void onLoaderReset(Loader<LoadManager.LoaderResult> loader) {
    }

    @Override
    public void onLoadFinished(Loader<LoadManager.LoaderResult> loader, LoadManager.LoaderResult data) {
        Log.d(mConfig.getTag(),
                "ScanActivity loader finished; data=" + data.getLoads());

        // A null or empty list leaves the previous list, adapter and radio states unchanged,
        // though the spinner is still hidden below. The data object itself must be non-null, since
        // the log line above reads it. A non-empty list is also pushed back into the manager.
        if (data.getLoads() != null && !data.getLoads().isEmpty()) {
            mLoadManager.setLoads(data.getLoads());
            mLoads = data.getLoads();

            mAdapter = new BriefLoadListAdapter(this, mLoads);
            final BriefLoadListAdapter adapter = mAdapter;
            // The adapter is replaced on every non-empty result. `which` indexes the adapter
            // set together with this listener.
            mDialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mLoad = adapter.getItem(which);
                    setDialogSelection(mLoad);
                }
            });

            mDialogRadio.setEnabled(true);
            mDialogLoadNumber.setEnabled(true);
        }

        setSupportProgressBarIndeterminateVisibility(false);
    }

}
