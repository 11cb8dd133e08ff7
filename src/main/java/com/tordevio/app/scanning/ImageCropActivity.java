/*
 * Shows the crop step for the current document's incomplete page, or skips it entirely in
 * photograph mode. Both paths end in finishCrop. finishCrop stores the bounds on the page,
 * completes the page and passes the whole document to the DocumentManager for upload. It then
 * returns to either the rescan request screen or the page list.
 */
package com.tordevio.app.scanning;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.tordevio.app.rescanning.RescanRequestDetailActivity;
import com.tordevio.sdk.scanning.CropBounds;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentManager;
import com.tordevio.sdk.util.inject.InjectingActionBarActivity;
import com.eldanor.mobile.R;

import javax.inject.Inject;
import javax.inject.Named;

public class ImageCropActivity extends InjectingActionBarActivity {
    protected static final String TAG_CROP_FRAGMENT = "TAG_CROP_FRAGMENT";
    public static final String ARG_PHOTOGRAPH_MODE = "ARG_PHOTOGRAPH_MODE";

    protected ImageCropFragment mFragment;

    @Inject
    protected DocumentManager mDocumentManager;

    @Inject
    @Named("current")
    protected Document mDocument; 

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);
        if (getIntent().getBooleanExtra(ARG_PHOTOGRAPH_MODE, false)) {
            // The eight values are four corner x,y pairs, (0,0), (1,0), (1,1) and (0,1), on a 1x1
            // image, so the bounds cover the whole photo.
            CropBounds fullImage =
                CropBounds.fromIntArray(new int[] { 0,0,1,0,1,1,0,1 }, 1, 1);
            // No fragment is added on this path, so the recycleBitmap call inside finishCrop finds
            // none and does nothing.
            finishCrop(fullImage);
        } else {
            // The fragment retains itself and stays registered under its tag after a configuration
            // change, so this check prevents adding a second copy.
            if (getFragment() == null) {
                mFragment = new ImageCropFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.container, mFragment, TAG_CROP_FRAGMENT).commit();
            }
            initActionBar();
        }
    }

    public void initActionBar() {
        // The view is inflated without a parent, so its layout params are supplied explicitly when
        // it is set on the action bar.
        View view = LayoutInflater.from(this).inflate(R.layout.action_bar_actions, null);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        getSupportActionBar().setCustomView(view, params);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
    }

    protected ImageCropFragment getFragment() {
        return (ImageCropFragment) getSupportFragmentManager().findFragmentByTag(TAG_CROP_FRAGMENT);
    }

    protected void recycleBitmap() {
        if (getFragment() != null) {
            getFragment().recycleBitmap();
        }
    }

    /**
     * The bounds are set on the incomplete page before completePage is called, and only then is
     * the document uploaded.
     */
    protected void finishCrop(CropBounds cropBounds) {
        recycleBitmap();

        mDocument.getIncompletePage().setCropBounds(cropBounds);
        mDocument.completePage();

        mDocumentManager.upload(mDocument);

        // A non-null rescan request id routes back to that request's detail screen. CLEAR_TOP
        // removes the activities above an existing instance of the target from the back stack.
        if (mDocument.getRescanRequestId() != null) {
            Intent i = new Intent(this, RescanRequestDetailActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("ARG_RESTART_PAGE_LIST", true);
            i.putExtra("ARG_RESCAN_REQUEST_ID", mDocument.getRescanRequestId());
            startActivity(i);
        }
        else {
            Intent i = new Intent(this, PageListActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    public void onNextClick(View v) {
        // Disabling the view keeps a second tap from completing and uploading the same page twice.
        v.setEnabled(false);
        // The fragment returns null bounds while its crop manager has not yet been created.
        CropBounds cropBounds = getFragment().getCropBounds();
        finishCrop(cropBounds);
    }

    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        // The preview bitmap is released after leaving, since this screen no longer displays it.
        recycleBitmap();
    }
}
