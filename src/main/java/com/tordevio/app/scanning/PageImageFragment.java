/*
 * Shows one page image in a zoomable view, loading it off the UI thread and optionally scoring its
 * quality. newInstance stores the ImageSet and a scoring flag as arguments, and onCreate reads
 * them back. onCreateView starts PreviewSetupTask, which decodes the bitmap and notifies the
 * hosting activity; when scoring is requested it chains ImageScoreTask under the same progress
 * dialog. Depending on configured thresholds, the score can prompt the user to rescan. Zoom state
 * lives in mIsZoomed, and while zoomed a touch listener drags the zoom window; rotation advances
 * the ImageSet's rotation and reloads the image.
 */
package com.tordevio.app.scanning;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.auth.DriveAxleAuthentication;
import com.tordevio.sdk.scanning.ImageManager;
import com.tordevio.sdk.scanning.ImageSet;
import com.tordevio.sdk.scanning.ZoomableImageView;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.SimpleAlert;
import com.tordevio.sdk.util.inject.InjectingFragment;
import com.eldanor.mobile.R;

import javax.inject.Inject;

/**
 * This fragment shows a single page. It is responsible
 * for loading the appropriate image, showing the progress dialog,
 * and handling the zooming and panning behaviors.
 *
 */
public class PageImageFragment extends InjectingFragment {

	public static final String ARG_IMAGE_SET = "ARG_IMAGE_SET";
	public static final String ARG_SCORE_IMAGE = "ARG_SCORE_IMAGE";

	protected OnFragmentInteractionListener mListener;

	/**
	 * Shares mProgressDialog with ImageScoreTask and dismissProgress: onPreExecute opens the
	 * dialog, and whichever step finishes last closes it.
	 */
	protected class PreviewSetupTask extends AsyncTask<Void,Void,Bitmap> {

		protected String statusMessage = "Loading image...";
	    public void onPreExecute() {
			// The dialog is indeterminate and cannot be cancelled by the user. Callers may replace
			// statusMessage before execute, as rotateImageCW does.
			mProgressDialog = ProgressDialog.show(
					getActivity(), "Processing", statusMessage, true, false);
		}

		public Bitmap doInBackground(Void... result) {
	        // A null result means decoding failed; onPostExecute handles that case.
	        return ImageManager.getBitmap(getActivity(), mImageSet, 2);
	    }

	    public void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
				mImage.setImageBitmap(bitmap);
				mListener.onImageLoaded();

                // Scoring runs at most once per fragment because mScoreTask is never cleared. A
                // reload after rotation, or a fragment created without scoring, takes the else
                // branch and records a full score of 1.0.
                if (mScoreTask == null && mScoreImage) {
					mScoreTask = new ImageScoreTask();
					mScoreTask.execute(mImageSet);
					// The dialog stays open with new text; ImageScoreTask.onPostExecute dismisses
					// it.
					mProgressDialog.setMessage("Checking image quality...");
				} else {
					mImageSet.setQualityScore(1.0f);
					dismissProgress();
				}
				mImage.setHelperText(true, "Drag to Move");
			} else {
				// On failure the dialog is closed here directly, and the alert's button finishes
				// the hosting activity.
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				mProgressDialog = null;
				Log.e(mConfig.getTag(), "Could not decode bitmap at: " + mImageSet.getPreviewPath());
				SimpleAlert.showAlert(
						getActivity(),
						getResources().getString(com.tordevio.sdk.auth.R.string.app_name),
						getResources().getString(R.string.message_camera_error),
						false,
						new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                getActivity().finish();
                            }
						});
			}
	    }
	}

	/**
	 * Scores the file at the zoomable preview path rather than the decoded bitmap, and uses only
	 * the first ImageSet passed in.
	 */
	protected class ImageScoreTask extends AsyncTask<ImageSet,Void,Float>
	{
        @Override
        protected Float doInBackground(ImageSet... imageSets) {
            ImageManager imageManager = new ImageManager();
            return imageManager.scoreImageQualityFromPath(imageSets[0].getZoomablePreviewPath());
        }

        @Override
        public void onPostExecute(Float score) {
            mImageSet.setQualityScore(score);
            dismissProgress();
            // A quality prompt appears only for DriveAxle-authenticated users, and only when both
            // thresholds are configured.
            if (mAuthentication.isDriveAxleAuthenticated()) {
                String title = getString(R.string.title_image_quality_dialog);
                String message = "";

                // Both buttons share this listener, but only the positive rescan button acts; the
                // negative button just lets the dialog close.
                DialogInterface.OnClickListener rescan = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int button) {
                        if (DialogInterface.BUTTON_POSITIVE == button) {
                            // go back to the camera capture to rescan the page
                            getActivity().onBackPressed();
                        }
                    }
                };
                DriveAxleAuthentication.DriveAxleConfigurationFields daConfig = mAuthentication.getDriveAxleAuthentication().getConfiguration();
                if (daConfig.getMinGoodQuality() != null && daConfig.getMaxBadQuality() != null) {
                    // Example with max bad 0.3 and min good 0.6: a score of 0.2 shows the bad
                    // dialog, 0.45 the marginal dialog, and 0.7 nothing. Because the comparisons
                    // are strict, 0.3 counts as marginal and 0.6 shows nothing.
                    if (score < daConfig.getMaxBadQuality()) {
                        message = getString(R.string.message_image_quality_dialog_bad);
                        SimpleAlert.getBuilder(getActivity(), title, message)
                                .setPositiveButton(R.string.rescan_image_quality_dialog_bad, rescan)
                                .setNegativeButton(R.string.confirm_image_quality_dialog_bad, rescan)
                                .setCancelable(true)
                                .create().show();
                    } else if (score < daConfig.getMinGoodQuality()) {
                        message = getString(R.string.message_image_quality_dialog_marginal);
                        SimpleAlert.getBuilder(getActivity(), title, message)
                                .setPositiveButton(R.string.rescan_image_quality_dialog_marginal, rescan)
                                .setNegativeButton(R.string.confirm_image_quality_dialog_marginal, rescan)
                                .setCancelable(true)
                                .create().show();
                    }
                }
            }

        }
	}
	
	/**
	 * These fields are set through injection, not by the constructor. mConfig supplies the log
	 * tag, and mAuthentication decides whether the quality prompt appears.
	 */
	@Inject protected IConfig mConfig;
	@Inject protected Authentication mAuthentication;
	
	// The ImageSet that will be previewed and/or picked up for export
	protected ImageSet mImageSet;
	/**
	 * Set from ARG_SCORE_IMAGE in onCreate; it stays false when there are no arguments.
	 */
	protected boolean mScoreImage;

	// This pops up while the image is loaded and scored
	protected ProgressDialog mProgressDialog;

	// The actual view that will perform the zooming and drawing for us
	protected ZoomableImageView mImage;

	/* Size of the zoom window and its magnification factor */
	protected final int ZOOM_SIZE = 300;
	protected final int ZOOM_FACTOR = 2;
	/**
	 * Because setRetainInstance keeps this instance, the value survives when the view is rebuilt,
	 * and onCreateView reapplies it.
	 */
	protected boolean mIsZoomed = false;

	/**
	 * Once assigned, this field is never cleared, which limits scoring to the first successful
	 * load.
	 */
	protected ImageScoreTask mScoreTask;

	public PageImageFragment() {
		// Required empty public constructor
		mScoreImage = false;
	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment passing the source ImageSet.
	 *
	 * @param imageSet A valid ImageSet
	 * @return A new instance of fragment PageImageFragment.
	 */
	public static PageImageFragment newInstance(ImageSet imageSet) {
		// The single-argument form turns scoring off.
		return newInstance(imageSet, false);
	}

	public static PageImageFragment newInstance(ImageSet imageSet, boolean scoreImage) {
		PageImageFragment fragment = new PageImageFragment();
		Bundle args = new Bundle();
		args.putParcelable(ARG_IMAGE_SET, imageSet);
		args.putBoolean(ARG_SCORE_IMAGE, scoreImage);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The retained instance keeps mImageSet, the zoom flag and mScoreTask across configuration
		// changes, while the view is rebuilt in onCreateView.
		setRetainInstance(true);
		// Without arguments mImageSet stays null, and onCreateView then throws.
		if (getArguments() != null) {
			mImageSet = getArguments().getParcelable(ARG_IMAGE_SET);
			mScoreImage = getArguments().getBoolean(ARG_SCORE_IMAGE);
		}
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
        if (mProgressDialog != null) {
            // The dialog is cancelled rather than passed through dismissProgress, and the field is
            // left unchanged.
            mProgressDialog.cancel();
        }
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_page_image, container, false);
        mImage = (ZoomableImageView)rootView.findViewById(com.tordevio.sdk.auth.R.id.image);
		// The layout is inflated before this check, so a missing ImageSet fails as soon as the
		// view is requested.
		if (mImageSet == null) {
			throw new IllegalArgumentException("PageImageFragment requires a non-null " + ARG_IMAGE_SET + " argument");
		}
		else {
			// Each new view starts its own load, so a view rebuilt after onDestroyView recycled
			// the bitmap gets the bitmap again.
			new PreviewSetupTask().execute();
		}

		// Reapplies the retained zoom state to the new view; the centre point comes from the
		// view's current width and height.
		setZoom(mIsZoomed);

        return rootView;
    }
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Frees the bitmap when the view goes away; the next onCreateView reloads it.
		recycleBitmap();
	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The hosting activity must implement the listener, which PreviewSetupTask calls after
            // each successful load.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

	public void toggleZoom() {
		mIsZoomed = !mIsZoomed;
		setZoom(mIsZoomed);
	}

	public void setZoom(boolean zoom) {
		mIsZoomed = zoom;
		if (zoom) {
			// The zoom window starts centred; a 1080 by 1920 view centres it at (540, 960). The
			// touch listener is attached only while zoomed.
			mImage.setZoomed(true, new Point(mImage.getWidth()/2, mImage.getHeight()/2), ZOOM_SIZE);
            mImage.setOnTouchListener(zoomTouchListener);

		} else {
			mImage.setZoomed(false);
            mImage.setOnTouchListener(null);
		}

		mImage.invalidate();
	}

    protected View.OnTouchListener zoomTouchListener = new View.OnTouchListener() {
        private long lastEvent = 0;
        // -1 means no previous point is recorded, so the first touch after a reset moves the
        // window by zero.
        private int lastX = -1, lastY = -1;

        private void reset () {
            lastX = -1;
            lastY = -1;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Move the zoom window by the distance dragged since the last event
            int curX = (int)event.getX();
            int curY = (int)event.getY();
            int dX = 0, dY = 0;
            if (lastX >= 0 && lastY >= 0) {
                dX = curX - lastX;
                dY = curY - lastY;
            }

            if (mIsZoomed) {
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    // Only touches inside the current zoom rectangle drag it. Example: a last
                    // point of (100,200) and a current point of (130,190) shift the zoom point by
                    // (30,-10).
                    if (mImage.getZoomRect().contains(curX, curY)) {
                        Point zoomOffset = mImage.getZoomPoint();
                        mImage.setZoomed(true,new Point(zoomOffset.x + dX, zoomOffset.y + dY), ZOOM_SIZE);
                        lastX = curX;
                        lastY = curY;
                    }
                } else {
                    // On lift the last point is cleared, so the next drag does not jump by the gap
                    // between gestures.
                    reset();
                }
                mImage.invalidate();
            }

            // Every event is consumed, so the view's own touch handling never runs while this
            // listener is attached.
            return true;
        }
    };

	public void rotateImageCW() {
		// Rotation steps 90 degrees clockwise and wraps, so 270 becomes 0.
		mImageSet.setRotation((mImageSet.getRotation() + 90)%360);
		// Reload the image
		PreviewSetupTask task = new PreviewSetupTask();
		task.statusMessage = "Rotating image...";
		// The old bitmap is released before the reload, and the view stays blank until the task
		// delivers the new one.
		recycleBitmap();
		task.execute();
		mImage.invalidate();
	}
	
	/*
	 * Helper methods
	 */
	public ImageSet getImageSet() { 
		return mImageSet; 
	}
	
	protected void recycleBitmap() {
    	try {
			// The view is cleared before the old bitmap is recycled. Any failure here, including a
			// drawable that is not a BitmapDrawable, is swallowed by the catch.
			BitmapDrawable drawable = (BitmapDrawable) mImage.getDrawable();
			mImage.setImageBitmap(null);
			if (drawable != null) {
				Bitmap bmp = drawable.getBitmap();
				if (bmp != null) {
					bmp.recycle();
				}
			}
		} catch (Throwable t) {
			// Failures while releasing the bitmap are ignored
		}
	}

	protected void dismissProgress() {
		try {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			// Clearing the field lets later null checks see that no dialog is showing.
			mProgressDialog = null;
		} catch (IllegalArgumentException e) {
			// If dismiss throws, the assignment above is skipped, so mProgressDialog keeps its old
			// reference.
			Log.w(mConfig.getTag(), "Progress dialog dismissed after activity changed", e);
		}
	}

    /**
     * Implemented by the hosting activity and checked in onAttach.
     */
    public interface OnFragmentInteractionListener {
        public void onImageLoaded();
    }
}
