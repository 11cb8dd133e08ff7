/*
 * Shows one page of a sent document full screen, with a toggle between the enhanced and original
 * preview and a draggable zoom window. onCreate requires the page and details-URL extras, sets up
 * a cache, and loads the enhanced preview into a RemoteCachedImageView. The version and zoom click
 * handlers flip mIsEnhanced and mIsZoomed; getUrl reads the first, and the touch listener reads
 * the second to move the zoom point as the finger drags. Up navigation rebuilds the intent for the
 * detail screen from the stored details URL.
 */
package com.tordevio.app.documents;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.tordevio.app.scanning.PageImageFragment;
import com.tordevio.sdk.scanning.RemoteCachedImageView;
import com.tordevio.sdk.scanning.SentDocumentPage;
import com.tordevio.sdk.scanning.internal.CacheManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingActionBarActivity;
import com.eldanor.mobile.R;

import javax.inject.Inject;

public class DocumentDetailPageActivity extends InjectingActionBarActivity implements
        PageImageFragment.OnFragmentInteractionListener {
    /**
     * Size argument passed with every setZoomed(true, ...) call, both when zoom is turned on and
     * on each drag.
     */
    protected final int ZOOM_SIZE = 300;

    protected static final String ARG_PAGE = "ARG_PAGE";

    /**
     * Same key string as the fragment's argument key; it is read from the incoming intent and
     * written back into the up intent.
     */
    protected static final String ARG_SENT_DOC_DETAILS_URL = "ARG_SENT_DOC_DETAILS_URL";

    public static final String TAG_PAGE_IMAGE_FRAGMENT = "TAG_PAGE_IMAGE_FRAGMENT";

    @Inject
    protected IConfig mConfig;

    protected RemoteCachedImageView mImage;

    protected boolean mIsEnhanced;

    protected boolean mIsZoomed;

    protected SentDocumentPage mPage;

    protected CacheManager mCache;

    protected String mDetailsUrl;

    protected View.OnTouchListener touchListener = new View.OnTouchListener() {
        // A value of -1 means there is no previous touch point yet, so the first event of a drag
        // gives a zero delta.
        private int lastX = -1;

        private int lastY = -1;

        private void reset() {
            lastX = -1;
            lastY = -1;
        }

        @Override
        public boolean onTouch(View v, MotionEvent e) {
            int x = (int) e.getX();
            int y = (int) e.getY();
            int dX = 0;
            int dY = 0;
            // The delta is measured from the last handled point; for example, from (100,200) to
            // (110,195) it is dX=10, dY=-5, and the zoom point moves by the same amount.
            if (lastX >= 0 && lastY >= 0) {
                dX = x - lastX;
                dY = y - lastY;
            }

            if (mIsZoomed) {
                mImage.dismissHelperText();
                if (e.getAction() != MotionEvent.ACTION_UP) {
                    // Only touches inside the current zoom rectangle move it. Points outside leave
                    // both the zoom point and the last position unchanged.
                    if (mImage.getZoomRect().contains(x, y)) {
                        Point zoom = mImage.getZoomPoint();
                        mImage.setZoomed(true, new Point(zoom.x + dX, zoom.y + dY), ZOOM_SIZE);
                        lastX = x;
                        lastY = y;
                    }
                } else {
                    // Clearing the last point on finger-up stops the next drag from jumping by the
                    // distance from where the old drag ended.
                    reset();
                }

                mImage.invalidate();
            }
            // Returning true for every event, even when not zoomed, makes this view receive the
            // rest of each gesture after the down event.
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_detail_page);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        if (!getIntent().hasExtra(ARG_PAGE)) {
            throw new IllegalArgumentException(
                    "DocumentDetailPageActivity requires an ARG_PAGE extra");
        }
        mPage = getIntent().getParcelableExtra(ARG_PAGE);

        if (!getIntent().hasExtra(ARG_SENT_DOC_DETAILS_URL)) {
            throw new IllegalArgumentException(
                    "DocumentDetailPageActivity requires an ARG_SENT_DOC_DETAILS_URL extra");
        }
        mDetailsUrl = getIntent().getStringExtra(ARG_SENT_DOC_DETAILS_URL);

        getSupportActionBar().setTitle("Page " + mPage.getPageNumber());
        mCache = new CacheManager(this, "sent-documents");
        // The age passed is 15 minutes in milliseconds, which is 900,000.
        mCache.purge(15 * 60 * 1000);
        // Must be set before getUrl is called below, so the first load uses the enhanced preview.
        mIsEnhanced = true;
        mIsZoomed = false;

        mImage = (RemoteCachedImageView) findViewById(R.id.image_page);
        mImage.setOnTouchListener(touchListener);
        mImage.setCache(mCache);
        mImage.setUrl(getUrl());
        mImage.load();
        mImage.invalidate();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up intent carries the details URL so the detail screen can fetch the
                // document again.
                Intent upIntent = new Intent(this, DocumentDetailActivity.class);
                upIntent.putExtra(DocumentDetailPageActivity.ARG_SENT_DOC_DETAILS_URL, mDetailsUrl);
                NavUtils.navigateUpTo(this, upIntent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the base class has handled back, replacing the exit transition with a slide
        // to the right.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    @Override
    public void onImageLoaded() {
    }

    public void onVersionClick(View v) {
        // Flipping the flag changes what getUrl returns. The image is then pointed at the other
        // preview and reloaded through the same cache.
        mIsEnhanced = !mIsEnhanced;
        mImage.setCache(mCache);
        mImage.setUrl(getUrl());
        mImage.load();
        mImage.invalidate();
    }

    public void onZoomClick(View v) {
        mIsZoomed = !mIsZoomed;
        if (mIsZoomed) {
            mImage.setHelperText(true, "Drag to Move");
            // Zoom starts at the view's center; for example, a 1080x1600 view gives the point
            // (540,800).
            mImage.setZoomed(true, new Point(mImage.getWidth() / 2, mImage.getHeight() / 2),
                    ZOOM_SIZE);
        } else {
            mImage.setZoomed(false);
        }
        mImage.invalidate();
    }

    protected String getUrl() {
        // Picks the preview URL from the current enhanced flag.
        return mIsEnhanced ? mPage.getEnhancedPreviewUrl() : mPage.getOriginalPreviewUrl();
    }
}
