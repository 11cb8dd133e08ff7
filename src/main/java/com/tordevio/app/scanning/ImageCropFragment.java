/*
 * Shows the current page's image and lets the user drag its four crop corners, which are seeded by
 * automatic edge detection. onCreateView starts PreviewSetupTask, which decodes the image off the
 * main thread, displays it and builds a CropManager from the displayed image rectangle. It then
 * starts CropBoundsTask, which runs corner detection on a downscaled copy under a time limit and
 * replaces the manager's bounds on success. The touch listener is only installed when that second
 * task finishes. One progress dialog spans both tasks: the first task opens it, and the second
 * dismisses it, as does a decode failure.
 */
package com.tordevio.app.scanning;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tordevio.sdk.scanning.CropBounds;
import com.tordevio.sdk.scanning.CropImageView;
import com.tordevio.sdk.scanning.CropManager;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.ImageManager;
import com.tordevio.sdk.scanning.ImageSet;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.SimpleAlert;
import com.tordevio.sdk.util.TimedToast;
import com.tordevio.sdk.util.inject.InjectingFragment;
import com.eldanor.mobile.R;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;

public class ImageCropFragment extends InjectingFragment {
    /**
     * Width in pixels of the copy used for corner detection; its height keeps the original aspect
     * ratio.
     */
    protected static final int AUTOCROP_WIDTH = 640;
    /**
     * Milliseconds CropBoundsTask waits for detection before giving up and keeping the manager's
     * existing bounds.
     */
    protected static final int AUTOCROP_TIMEOUT = 5000;

    @Inject
    protected IConfig mConfig;

    @Inject
    @Named("current")
    protected Document mDocument;

    protected CropImageView mPreviewImage;
    protected ProgressDialog mProgressDialog;
    /**
     * Survives view recreation because the fragment is retained, so PreviewSetupTask can carry its
     * corners over.
     */
    protected CropManager mCropManager;
    /**
     * Set to null once cancelled, so the toast is not shown after the user has already touched the
     * image.
     */
    protected Toast mInstructionToast = null;

    protected ImageSet mImageSet;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining keeps mCropManager and mImageSet across configuration changes, while the view
        // and bitmap are rebuilt in onCreateView.
        setRetainInstance(true);

        // ImagePreviewActivity stores the chosen, possibly rotated, image set on the page before
        // this screen starts.
        mImageSet = mDocument.getIncompletePage().getImageSet();
        mInstructionToast = Toast.makeText(getActivity(), R.string.message_crop_instructions, Toast.LENGTH_LONG);
    }

    public void onDestroy() {
        super.onDestroy();

        if (mInstructionToast != null) {
            TimedToast.cancel(mInstructionToast);
            mInstructionToast = null;
        }

        // Covers destruction while a task is still showing the dialog.
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_image_crop, container, false);
        mPreviewImage = (CropImageView) rootView.findViewById(R.id.image_preview);

        // A new task runs on every view creation, so each rotation decodes the image again and
        // reruns detection.
        new PreviewSetupTask().execute();
        return rootView;
    }

    public void onDestroyView() {
        super.onDestroyView();

        // The activity also calls recycleBitmap before leaving; the null checks make a repeated
        // call do nothing.
        recycleBitmap();
    }

    public CropBounds getCropBounds() {
        // Returns null until PreviewSetupTask has decoded the image and created the manager.
        return mCropManager == null ? null : mCropManager.getCropBounds();
    }

    public void recycleBitmap() {
        try {
            // The view is cleared before recycling so it never draws a recycled bitmap. The catch
            // also absorbs a failed cast or a null view.
            BitmapDrawable d = (BitmapDrawable) mPreviewImage.getDrawable();
            mPreviewImage.setImageBitmap(null);
            if (d != null) {
                Bitmap b = d.getBitmap();
                if (b != null) {
                    b.recycle();
                }
            }
        }
        catch (Throwable e) {
            // Any failure while recycling is ignored
        }
    }

    protected View.OnTouchListener touchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            // The first touch dismisses the instructions for the rest of the fragment's life.
            if (mInstructionToast != null) {
                TimedToast.cancel(mInstructionToast);
                mInstructionToast = null;
            }
            mPreviewImage.setZoomed(false);

            // CropManager turns each touch event into updated bounds, which are pushed to the view
            // for redrawing.
            mPreviewImage.setCropBounds(mCropManager.onTouch(event));
            return true;
        }
    };

    protected class PreviewSetupTask extends AsyncTask<Void, Void, Bitmap> {
        public void onPreExecute() {
            // The dialog is indeterminate and cannot be cancelled by the user; CropBoundsTask
            // keeps it open and changes its message.
            mProgressDialog = ProgressDialog.show(getActivity(),
                                                  "Processing", "Loading image...",
                                                  true, false);
        }

        public Bitmap doInBackground(Void... whatever) {
            // Runs off the main thread; a null result means the image could not be decoded.
            return ImageManager.getBitmap(getActivity(), mImageSet);
        }

        public void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                mPreviewImage.setImageBitmap(bitmap);

                // The rectangle the image actually occupies inside the view is only known after
                // the bitmap is set, so the manager is built after that.
                Rect actualRect = mPreviewImage.getActualImageRect();
                if (mCropManager == null) {
                    mCropManager = new CropManager(actualRect);
                }
                else {
                    // Preserve the existing crop corners.
                    CropBounds c = mCropManager.getCropBounds();
                    // A new manager is built for the new view rectangle, and the retained
                    // manager's corners are copied into it.
                    mCropManager = new CropManager(actualRect);
                    mCropManager.setCropBounds(c);
                }

                // Detection works on a scaled copy and leaves this displayed bitmap untouched.
                new CropBoundsTask(mCropManager).execute(bitmap);
            } else {
                // On this path no detection runs and no touch listener is installed.
                Log.e(mConfig.getTag(), "Could not decode bitmap at: " + mImageSet.getPreviewPath());
                mProgressDialog.dismiss();
                SimpleAlert.showAlert(getActivity(),
                                      getResources().getString(com.tordevio.sdk.auth.R.string.app_name),
                                      getResources().getString(R.string.message_camera_error),
                                      false,
                                      new DialogInterface.OnClickListener() {
                                          public void onClick(DialogInterface dialog, int whichButton) {
                                              dialog.dismiss();
                                          }
                                      });
            }
        }
    }

    protected class CropBoundsTask extends AsyncTask<Bitmap, Void, CropBounds> {
        /**
         * Holds the manager this task was started with, shadowing the fragment's field, so the
         * result goes to that manager even if a later task replaces the fragment's.
         */
        protected CropManager mCropManager;

        public CropBoundsTask(CropManager cropManager) {
            mCropManager = cropManager;
        }

        public void onPreExecute() {
            // Reuses the dialog that PreviewSetupTask opened.
            mProgressDialog.setMessage("Processing image...");
        }

        public CropBounds doInBackground(Bitmap... bitmap) {
            CropBounds bounds = null;
            try {
                // Detection runs on its own thread so that job.get can enforce AUTOCROP_TIMEOUT.
                // shutdown refuses new work but still runs the job already submitted. After a
                // timeout the exception is caught and bounds stays null, while the detector thread
                // runs on to its end.
                ExecutorService svc = Executors.newSingleThreadExecutor();
                Future<CropBounds> job = svc.submit(new CropDetector(bitmap[0]));
                svc.shutdown();
                bounds = job.get(AUTOCROP_TIMEOUT, TimeUnit.MILLISECONDS);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                // Clears only this array slot; the view still holds the displayed bitmap.
                bitmap[0] = null; // Facilitates garbage collection
            }

            return bounds; // This means it'll be null if there's an exception...
        }

        public void onPostExecute(CropBounds cropBounds) {
            // A null result, from a failure or a timeout, keeps the bounds the manager already
            // had.
            if (cropBounds != null) {
                mCropManager.setCropBounds(cropBounds);
            }
            Log.v(mConfig.getTag(), "Crop bounds: " + mCropManager.getCropBounds());
            mPreviewImage.setCropBounds(mCropManager.getCropBounds());
            // Touches are enabled only at this point, after a manager exists for onTouch to use.
            mPreviewImage.setOnTouchListener(touchListener);
            mPreviewImage.setHelperText(true, "Drag to Move");

            try {
                // dismiss throws IllegalArgumentException if the window that owned the dialog is
                // gone, for example after a rotation during processing; the exception is only
                // logged.
                mProgressDialog.dismiss();
            }
            catch (IllegalArgumentException e) {
                Log.w(mConfig.getTag(), "Progress dialog dismissed after activity changed", e);
            }
            if (mInstructionToast != null) {
                mInstructionToast.show();
            }
        }

        protected class CropDetector implements Callable<CropBounds> {
            protected Bitmap bitmap;

            public CropDetector(Bitmap bitmap) {
                this.bitmap = bitmap;
            }

            public CropBounds call() {
                int originalWidth = bitmap.getWidth();
                int originalHeight = bitmap.getHeight();

                // Dimensions are x1, y1, x2, y2, etc.
                int[] cropDimensions = new int[8];

                // For example, a 2560x1920 image gives a scale of 0.25 and a 640x480 copy, and a
                // corner found at x=100 maps back to x=400.
                double scale = ((double) AUTOCROP_WIDTH)/originalWidth;
                int newWidth = (int) (originalWidth*scale);
                int newHeight = (int) (originalHeight*scale);
                Bitmap b = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
                bitmap = null; // To facilitate garbage collection
                CropBounds bounds = null;

                long startTime = System.currentTimeMillis();
                // Fills cropDimensions with four x,y pairs in scaled coordinates and reports
                // whether corners were found.
                boolean success = mCropManager.findCropCorners(newWidth, newHeight, b, cropDimensions);
                if (success) {
                    Log.v(mConfig.getTag(), "Crop boundaries detected");

                    // Scale everything back to the original proportions
                    for (int i = 0; i < cropDimensions.length; i++) {
                        // The int cast truncates, so a scaled-back corner can land up to one pixel
                        // short.
                        cropDimensions[i] = (int) (cropDimensions[i]/scale);
                    }

                    bounds = CropBounds.fromIntArray(cropDimensions, originalWidth, originalHeight);
                }
                else {
                    // Returning null leaves the manager's own initial bounds in place.
                    Log.v(mConfig.getTag(), "No crop boundaries detected; defaulting to 2% borders");
                }
                b.recycle();
                System.gc();

                Log.v(mConfig.getTag(), "Crop bounds processed in " + (System.currentTimeMillis()-startTime) + "msec");

                return bounds;
            }
        }
    }
}
