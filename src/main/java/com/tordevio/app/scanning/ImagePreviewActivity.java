/*
 * Shows a freshly captured page image so the user can zoom or rotate it before cropping.
 * PageImageFragment does the display work, and the zoom and rotate buttons become usable only when
 * the fragment reports a loaded image through onImageLoaded. Next copies the fragment's image set
 * onto the current document's incomplete page and opens ImageCropActivity, passing photograph mode
 * along.
 */
package com.tordevio.app.scanning;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ToggleButton;

import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingActionBarActivity;
import com.eldanor.mobile.R;

import javax.inject.Inject;
import javax.inject.Named;

public class ImagePreviewActivity extends InjectingActionBarActivity implements PageImageFragment.OnFragmentInteractionListener {
	public static final String TAG_PAGE_IMAGE_FRAGMENT = "TAG_PAGE_IMAGE_FRAGMENT";
	public static final String ARG_PHOTOGRAPH_MODE     = "ARG_PHOTOGRAPH_MODE";

	@Inject
	protected IConfig mConfig;

	@Inject
	@Named("current")
	protected Document mDocument;

	// UI elements
	protected ToggleButton mZoomToggle;
	protected Button mRotateButton;
	private View mNextButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_preview);

		// After recreation the fragment is still registered under its tag, so only a fresh
		// activity adds one.
		if (getFragment() == null) {
			PageImageFragment imageFragment =
				PageImageFragment.newInstance(mDocument.getIncompletePage().getImageSet(), !isPhotograph());
			getSupportFragmentManager().beginTransaction().add(R.id.layout_image, imageFragment, TAG_PAGE_IMAGE_FRAGMENT).commit();
		}

		mZoomToggle = (ToggleButton) findViewById(R.id.button_zoom);
		// Both buttons start disabled; onImageLoaded enables them once the fragment has an image
		// to act on.
		mZoomToggle.setEnabled(false);
		mZoomToggle.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					getFragment().toggleZoom();
				}
			});

		mRotateButton = (Button) findViewById(R.id.button_rotate);
		mRotateButton.setEnabled(false);
		mRotateButton.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					PageImageFragment fragment = getFragment();
					// Zoom is reset before rotating and the toggle is unchecked to match. Rotate
					// stays disabled until onImageLoaded runs again.
					fragment.setZoom(false);
					fragment.rotateImageCW();

					mZoomToggle.setChecked(false);
					mRotateButton.setEnabled(false);
				}
			});
		initActionBar();
	}

	protected boolean isPhotograph() {
		return getIntent().getBooleanExtra(ARG_PHOTOGRAPH_MODE, false);
	}

	public void initActionBar() {
		View view = LayoutInflater.from(this).inflate(R.layout.action_bar_actions, null);
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		getSupportActionBar().setCustomView(view, params);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
	}

	public void onNextClick(View v) {
		// The button is kept so onResume can re-enable it on return from the crop screen;
		// disabling it now stops a double tap from opening two crop screens.
		mNextButton = v;
		v.setEnabled(false);
		// ImageCropFragment reads the page's image set in onCreate, so it must be replaced here
		// for the crop screen to see a rotated image.
		mDocument.getIncompletePage().setImageSet(getFragment().getImageSet());

		Intent intent = new Intent(this, ImageCropActivity.class);
		// In photograph mode ImageCropActivity uses the full frame and finishes without showing
		// its crop view.
		intent.putExtra(ARG_PHOTOGRAPH_MODE, isPhotograph());
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Null until Next has been tapped, so the first resume does nothing.
		if (mNextButton != null) {
			mNextButton.setEnabled(true);
		}
	}

	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}

	protected PageImageFragment getFragment() {
		return (PageImageFragment) getSupportFragmentManager().findFragmentByTag(TAG_PAGE_IMAGE_FRAGMENT);
	}

	public void onImageLoaded() {
		mRotateButton.setEnabled(true);
		mZoomToggle.setEnabled(true);
	}
}
