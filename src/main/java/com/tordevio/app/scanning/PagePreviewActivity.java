package com.tordevio.app.scanning;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentPage;
import com.tordevio.sdk.util.inject.InjectingActionBarActivity;
import com.eldanor.mobile.R;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Shows one page of the current document and lets the user delete it, move it up or down, or
 * retake it. Any change is reported to the page list with PageListActivity.RESULT_REFRESH.
 */
public class PagePreviewActivity extends InjectingActionBarActivity implements PageImageFragment.OnFragmentInteractionListener {
    public static final String ARG_PAGE = "ARG_PAGE";

    protected static final String TAG_PAGE_IMAGE_FRAGMENT = "TAG_PAGE_IMAGE_FRAGMENT";

    public static final int REQUEST_RETAKE = 0;

    @Inject @Named("current") protected Document mDocument;

    /**
     * The document's own copy of the page. The extra is a parcelled copy, and the Document methods
     * change the object they are given, so the page is looked up in the document by local UUID.
     */
    protected DocumentPage mPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_preview);

        DocumentPage extra = getIntent().getParcelableExtra(ARG_PAGE);
        for (DocumentPage page : mDocument.getPages()) {
            if (page.getLocalUuid().equals(extra.getLocalUuid())) {
                mPage = page;
            }
        }
        if (mPage == null) {
            // The page is no longer part of the current document
            finish();
            return;
        }

        if (getSupportFragmentManager().findFragmentByTag(TAG_PAGE_IMAGE_FRAGMENT) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.layout_image, PageImageFragment.newInstance(mPage.getImageSet()), TAG_PAGE_IMAGE_FRAGMENT)
                    .commit();
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        updateControls();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onImageLoaded() {
    }

    public void onMoveUpClick(View v) {
        if (mDocument.movePageUp(mPage)) {
            setResult(PageListActivity.RESULT_REFRESH);
            updateControls();
        }
    }

    public void onMoveDownClick(View v) {
        if (mDocument.movePageDown(mPage)) {
            setResult(PageListActivity.RESULT_REFRESH);
            updateControls();
        }
    }

    public void onDeleteClick(View v) {
        if (mDocument.removePage(mPage)) {
            setResult(PageListActivity.RESULT_REFRESH);
        }
        finish();
    }

    /**
     * Opens the camera in rescan mode: the page captured next replaces this one when it is
     * completed, and the crop screen then returns to the page list.
     */
    public void onRetakeClick(View v) {
        mDocument.setRescanPageNumber(mPage.getPageNumber());
        startActivityForResult(new Intent(this, ImageCaptureActivity.class), REQUEST_RETAKE);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera was left without a new page, so this page is not being replaced any more.
        if (requestCode == REQUEST_RETAKE && resultCode == RESULT_CANCELED) {
            mDocument.clearRescanPageNumber();
        }
    }

    /**
     * Shows the page's position and offers only the moves that are possible from it.
     */
    protected void updateControls() {
        int count = mDocument.getPages().size();
        getSupportActionBar().setTitle(getString(R.string.title_page_preview, mPage.getPageNumber(), count));
        findViewById(R.id.button_move_up).setEnabled(mPage.getPageNumber() > 1);
        findViewById(R.id.button_move_down).setEnabled(mPage.getPageNumber() < count);
    }
}
