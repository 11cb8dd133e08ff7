/*
 * Runs a camera screen where the user shoots or imports a page image for the current document and
 * then moves on to ImagePreviewActivity. The SurfaceHolder callbacks own the Camera:
 * surfaceCreated opens it and binds the preview, surfaceChanged applies parameters and starts the
 * preview, and surfaceDestroyed stops and releases it. mInPreview records whether stopPreview is
 * needed. A tap moves mCurrentState from CAPTURE to TAKING so that only one picture is in flight,
 * and onResume resets it. Both the JPEG callback and the library import wrap the image in an
 * ImageSet, put it in the Lazy-provided DocumentPage and store that page as the document's
 * incomplete page before starting the preview.
 */
package com.tordevio.app.scanning;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.tordevio.app.Application;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentPage;
import com.tordevio.sdk.scanning.ImageSet;
import com.tordevio.sdk.scanning.ImageSetFactory;
import com.tordevio.sdk.scanning.Scanbox;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.SimpleAlert;
import com.tordevio.sdk.util.inject.InjectingActivity;
import com.eldanor.mobile.InMotionAgreement;
import com.eldanor.mobile.R;
import com.eldanor.mobile.event.InMotionAgreementSucceededEvent;

import dagger.Lazy;

import de.greenrobot.event.EventBus;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * The surface callbacks, not onPause, decide when the camera is opened and released.
 */
public class ImageCaptureActivity extends InjectingActivity implements SurfaceHolder.Callback {
  /**
   * Intent extra: true means a plain photograph, which hides the crop guide; the value is passed
   * on to the preview screen.
   */
  public static final String ARG_PHOTOGRAPH_MODE = "ARG_PHOTOGRAPH_MODE";
  public static final String ARG_LIBRARY = "ARG_LIBRARY";
  /**
   * Request codes for the library chooser; onActivityResult maps each one back to the photograph
   * flag.
   */
  public static final int REQUEST_LIBRARY_IMPORT_PHOTOGRAPH = 0;
  public static final int REQUEST_LIBRARY_IMPORT_DOCUMENT = 1;

  protected Camera mCamera;
  protected SurfaceView mSurfaceView;
  /**
   * True only between startPreview and stopPreview, so a preview that never started is not
   * stopped.
   */
  protected boolean mInPreview = false;
  protected ImageView mCameraNotice;
  protected ImageView mRescanMessage;
  protected ImageButton mImportButton;
  protected ProgressBar mProgressBar;

  /**
   * CAPTURE accepts taps. TAKING ignores them until onResume puts the state back.
   */
  protected enum CaptureState { CAPTURE, TAKING }
  protected CaptureState mCurrentState = CaptureState.CAPTURE;

  @Inject protected IConfig mConfig;
  @Inject @Named("current") protected Document mDocument;
  /**
   * Defers creating the page until an image arrives; a dagger Lazy returns the same instance on
   * every later get().
   */
  @Inject protected Lazy<DocumentPage> mDocumentPage;
  @Inject protected EventBus mEventBus;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_image_capture);

    final InMotionAgreement agreement = new InMotionAgreement((Application) getApplication());
    // While the agreement is due, the orientation is not locked; onEvent locks it to landscape
    // once acceptance is posted.
    if (agreement.isAgreementDue(this)) {
      agreement.showAgreementPrompt(this);
    } else {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    mSurfaceView = (SurfaceView) findViewById(R.id.camera_surface_view);
    SurfaceHolder holder = mSurfaceView.getHolder();
    holder.addCallback(this);
    // Push buffers are the surface type the camera preview needs on old Android versions; newer
    // versions ignore this setting.
    holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

    mCameraNotice = (ImageView) findViewById(R.id.label_instructions);
    mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
    mRescanMessage = (ImageView) findViewById(R.id.label_rescan);
    mImportButton = (ImageButton) findViewById(R.id.button_import);

    Scanbox scanbox = (Scanbox)findViewById(R.id.scanbox);
    // Photograph mode hides the crop guide, and document mode shows it.
    scanbox.setShowsCropGuide(!getPhotographMode());

    if( mDocument.isRescanning() ) {
      // Fills the rescan label with the page being rescanned and the total page count, for example
      // page 2 of 5.
      String message = String.format(getResources().getString(R.string.label_rescan), mDocument.getRescanPageNumber().intValue(), mDocument.getPages().size());
      mRescanMessage.setImageBitmap(generateMessageBitmap(message));
      mRescanMessage.setVisibility(View.VISIBLE);
    } else {
      mRescanMessage.setVisibility(View.GONE);
    }

    mImportButton.setVisibility(View.VISIBLE);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Coming back from the preview screen resets TAKING to CAPTURE and hides the capture spinner,
    // so the next tap can shoot again.
    mCurrentState = CaptureState.CAPTURE;
    mProgressBar.setVisibility(View.GONE);
    mCameraNotice.setVisibility(View.VISIBLE);
    // Paired with unregister in onPause, so onEvent is delivered only while the activity is
    // resumed.
    mEventBus.register(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    mEventBus.unregister(this);
  }

  /**
   * Draws the message on a 300x50 strip of black at alpha 100 of 255, then rotates it by 270
   * degrees. The returned bitmap is therefore 50 wide and 300 tall.
   */
  protected Bitmap generateMessageBitmap(String message) {
    int width = 300;
    int height = 50;

    Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas cv = new Canvas(bmp);
    cv.drawColor(Color.argb(100, 0, 0, 0));

    TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    textPaint.setTextAlign(Paint.Align.CENTER);
    textPaint.setColor(getResources().getColor(R.color.rescan_text));
    textPaint.setTextSize(20);

    // With CENTER alignment the text is centred horizontally at x=150; y=25 is the baseline, so
    // the glyphs sit mostly above the vertical middle.
    cv.drawText(message, width/2, height/2, textPaint);

    Matrix rotationMatrix = new Matrix();
    rotationMatrix.setRotate(270);
    Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, width, height, rotationMatrix, true);
    // The rotated bitmap is a new object, so the source can be recycled at once.
    bmp.recycle();
    return rotated;
  }

  protected boolean getPhotographMode() {
    return getIntent().getBooleanExtra(ARG_PHOTOGRAPH_MODE, false);
  }

  /**
   * Picks the size whose width/height ratio is within 0.05 of targetRatio and whose height is
   * closest to the display's shorter side. If no size matches the ratio, the closest height alone
   * decides. For example, with a 4:3 target (1.333) and a 1280x720 display, 960x720 wins, 640x480
   * loses on height, and 1280x720 (1.778) is skipped.
   */
  protected Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, double targetRatio) {
    final double ASPECT_TOLERANCE = 0.05;
    if (sizes == null) return null;

    Camera.Size optimalSize = null;
    double minDiff = Double.MAX_VALUE;

    Display display = getWindowManager().getDefaultDisplay();
    int targetHeight = Math.min(display.getHeight(), display.getWidth());
    // If the activity's display reports a zero size, falls back to the height reported through the
    // window service.
    if (targetHeight <= 0) {
      WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
      targetHeight = windowManager.getDefaultDisplay().getHeight();
    }

    // Try to find an size match aspect ratio and size
    for (Camera.Size size : sizes) {
      double ratio = (double) size.width / size.height;
      if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
      // The comparison is strict, so among sizes with equal distance the first in the list is
      // kept.
      if (Math.abs(size.height - targetHeight) < minDiff) {
        optimalSize = size;
        minDiff = Math.abs(size.height - targetHeight);
      }
    }

    // Cannot find the one match the aspect ratio, ignore the requirement
    if (optimalSize == null) {
      Log.v(mConfig.getTag(), "No preview size match the aspect ratio");
      // Resets the distance so the second pass starts fresh and ignores the ratio entirely.
      minDiff = Double.MAX_VALUE;
      for (Camera.Size size : sizes) {
        if (Math.abs(size.height - targetHeight) < minDiff) {
          optimalSize = size;
          minDiff = Math.abs(size.height - targetHeight);
        }
      }
    }

    Log.v(mConfig.getTag(), String.format("Optimal preview size is %sx%s", optimalSize.width, optimalSize.height));
    return optimalSize;
  }

  protected static boolean isSupported(String value, List<String> supported) {
    // A null list means the feature is not reported, so the result is false.
    return supported != null && supported.indexOf(value) >= 0;
  }

  /**
   * Runs after surfaceCreated and on every size change. The preview is stopped before parameters
   * change and restarted afterwards, and nothing happens while mCamera is null.
   */
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    if (holder.getSurface() == null){
      Log.d(mConfig.getTag(), "holder.getSurface() == null");
    } else if (mCamera != null) {
      if (mInPreview) {
        mCamera.stopPreview();
        mInPreview = false;
      }
      setCameraParameters();
      mCamera.startPreview();
      mInPreview = true;
    }
  }

  /**
   * Configures the camera in stages: picture size, then a preview size with the same aspect ratio,
   * then scene mode, then flash and focus. It commits and re-reads between stages so that later
   * checks see what the driver actually accepted.
   */
  protected void setCameraParameters() {
    Camera.Parameters parameters = mCamera.getParameters();
    // JPEG quality 70 on the 0–100 scale.
    parameters.setJpegQuality(70);

    List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
    Camera.Size pictureSize = getBestPictureSize(pictureSizes);
    if (pictureSize != null) {
      Log.v(mConfig.getTag(), "Setting picture size: " + sizeInfo(pictureSize));
      parameters.setPictureSize(pictureSize.width, pictureSize.height);
    }

    // Match preview aspect ratio to picture aspect ratio
    pictureSize = parameters.getPictureSize();
    List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
    Camera.Size optimalSize = getOptimalPreviewSize(sizes, (double) pictureSize.width / pictureSize.height);
    if (optimalSize != null) {
      parameters.setPreviewSize(optimalSize.width, optimalSize.height);
    }
    Camera.Size previewSize = parameters.getPreviewSize();
    // Resizes the surface view to the chosen preview's aspect ratio.
    mSurfaceView.setLayoutParams(buildLayoutParams(previewSize));

    List<String> supportedSceneModes = parameters.getSupportedSceneModes();
    Log.v(mConfig.getTag(), "Supported scene modes: " + supportedSceneModes);
    if (isSupported(Camera.Parameters.SCENE_MODE_STEADYPHOTO, supportedSceneModes)) {
      parameters.setSceneMode(Camera.Parameters.SCENE_MODE_STEADYPHOTO);
    }

    // The steady-photo scene is committed before flash and focus are checked, because the
    // supported modes are read back from the camera afterwards.
    mCamera.setParameters(parameters);
    parameters = mCamera.getParameters();

    // If flash-on or auto focus cannot be set, the method retries under auto scene mode, but only
    // when auto is listed. A second failure is only logged.
    if (!configureFlashAndFocus(parameters) && isSupported(Camera.Parameters.SCENE_MODE_AUTO, supportedSceneModes)) {
      Log.i(mConfig.getTag(), "Unable to set focus or flash mode as desired, falling back to auto mode.");
      parameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
      mCamera.setParameters(parameters);
      parameters = mCamera.getParameters();
      if (!configureFlashAndFocus(parameters)) {
        Log.e(mConfig.getTag(), "Unable to set focus or flash in auto scene mode");
      }
    }

    parameters.setPictureFormat(ImageFormat.JPEG);
    // The JPEG is left unrotated; the capture callback records a 90-degree rotation on the
    // ImageSet instead.
    parameters.setRotation(0);

    int width  = parameters.getPreviewSize().width;
    int height = parameters.getPreviewSize().height;

    mCamera.setParameters(parameters);
  }

  /**
   * Requests flash-on and auto focus where each is listed, and returns false if either is missing
   * while still setting the other one. Changes stay in the passed object until the caller commits
   * them.
   */
  protected boolean configureFlashAndFocus(Camera.Parameters parameters) {
    List<String> supportedFlash = parameters.getSupportedFlashModes();
    Log.v(mConfig.getTag(), "Supported flash modes: " + supportedFlash);
    boolean manualSettingsAvailable = true;

    if (isSupported(Camera.Parameters.FLASH_MODE_ON, supportedFlash))
      parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
    else manualSettingsAvailable = false;

    if (canAutoFocus(parameters)) {
      parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
    } else manualSettingsAvailable = false;

    return manualSettingsAvailable;
  }

  /**
   * Fits the preview inside the display without distorting it. A preview wider than the screen
   * fills the width; otherwise it fills the height. For example, a 1.333 preview on a 1280x720
   * display (1.778) gets height 720 and width 960.
   */
  protected ViewGroup.LayoutParams buildLayoutParams(Camera.Size previewSize) {
    Display display = getWindowManager().getDefaultDisplay();

    ViewGroup.LayoutParams layoutParams = mSurfaceView.getLayoutParams();
    double previewAspect = (float) previewSize.width / previewSize.height;
    double screenAspect = (float) display.getWidth() / display.getHeight();
    if (previewAspect > screenAspect) {
      layoutParams.width = display.getWidth();
      layoutParams.height = (int) (layoutParams.width / previewAspect);
    } else {
      layoutParams.height = display.getHeight();
      layoutParams.width = (int) (layoutParams.height * previewAspect);
    }
    return layoutParams;
  }

  /**
   * Returns the first size from the fixed preference list that the camera offers, checking the
   * list in order. Otherwise it returns the largest size by area, or null for a null list.
   */
  protected Camera.Size getBestPictureSize(List<Camera.Size> pictureSizes) {
    if (pictureSizes == null) return null;
    Camera.Size bestSize = null;

    // Prefer these sizes in order, otherwise we just get the biggest
    int[][] preferredSizes = {
      {2592,1944},
      {2592,1936},
      {2560,1920},
      {2048,1536},
      {1600,1200},
    };

    Log.v(mConfig.getTag(), "Determining best picture size from: " + sizesInfo(pictureSizes));
    for (int x = 0; x < preferredSizes.length; x++) {
      // Stops at the first preferred entry found, so an earlier entry always beats a later one.
      if (bestSize != null) break;
      for (Camera.Size size : pictureSizes) {
        if (size.width == preferredSizes[x][0] && size.height == preferredSizes[x][1]) {
          Log.v(mConfig.getTag(), "Found preferred size: " + sizeInfo(size));
          bestSize = size;
          break;
        }
      }
    }

    if (bestSize == null) {
      bestSize = getBiggestPictureSize(pictureSizes);
      Log.v(mConfig.getTag(), "None of our preferred image sizes were available, using largest: " + sizeInfo(bestSize));
    }

    return bestSize;
  }

  protected Camera.Size getBiggestPictureSize(List<Camera.Size> pictureSizes) {
    Camera.Size pictureSize = null;

    if (pictureSizes != null) {
      for (Camera.Size sz : pictureSizes) {
        // Compares pixel counts; when two sizes tie, the earlier one is kept.
        if (pictureSize == null || pictureSize.height*pictureSize.width < sz.height*sz.width) {
          pictureSize = sz;
        }
      }
    }

    return pictureSize;
  }

  protected String sizeInfo(Camera.Size size) {
    return (size != null) ? size.width + "x" + size.height : "(null)";
  }

  protected String sizesInfo(List<Camera.Size> sizes) {
    String sizeString = "";
    if (sizes != null) {
      for (Camera.Size size : sizes) {
        sizeString += " " + sizeInfo(size);
        // Appends each size's aspect ratio, for example " 640x480 (1.3333333333333333)".
        sizeString += " (" + (double)size.width/size.height + ")";
      }
    }
    return sizeString;
  }

  protected boolean canAutoFocus(Camera.Parameters parameters) {
    List<String> supported = parameters.getSupportedFocusModes();
    Log.v(mConfig.getTag(), "Supported focus modes: " + supported);
    return isSupported(Camera.Parameters.FOCUS_MODE_AUTO, supported);
  }

  protected void setPreviewDisplay(SurfaceHolder holder) {
    try {
      if (mCamera != null)
        mCamera.setPreviewDisplay(holder);
    }
    catch (Throwable ex) {
      // Wraps the checked IOException so the surface callback can rethrow it unchecked.
      throw new RuntimeException("setPreviewDisplay failed", ex);
    }
  }

  public void surfaceCreated(SurfaceHolder holder) {
    try {
      // If opening fails, mCamera stays null, so the other callbacks skip the camera. The alert
      // finishes the activity when it is dismissed.
      mCamera = Camera.open();
    } catch (Exception ex) {
      ex.printStackTrace();
      SimpleAlert.showAlert(this, getResources().getString(com.tordevio.sdk.auth.R.string.app_name),
          getResources().getString(R.string.message_camera_error), false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
              ImageCaptureActivity.this.finish();
            }
          });
    }

    setPreviewDisplay(holder);
  }

  /**
   * Stops any running preview and releases the camera whenever the surface goes away;
   * surfaceCreated opens it again.
   */
  public void surfaceDestroyed(SurfaceHolder holder) {
    if (mCamera != null) {
      if (mInPreview) {
        mCamera.stopPreview();
        mInPreview = false;
      }

      mCamera.release();
      mCamera = null;
    }
  }

  /**
   * Receives the JPEG bytes requested by takePicture and turns them into the document's incomplete
   * page.
   */
  Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
    public void onPictureTaken(final byte[] data, Camera camera) {
      try {
        ImageSetFactory imageSetFactory = new ImageSetFactory(ImageCaptureActivity.this);
        ImageSet imageSet = imageSetFactory.fromBytes(data);
        // Records the rotation on the image set rather than asking the camera to rotate the JPEG.
        imageSet.setRotation(90);
        Log.d(mConfig.getTag(), "After Image Capture, the imageSet = " + imageSet.toString());

        mProgressBar.setVisibility(View.GONE);

        DocumentPage page = mDocumentPage.get();
        page.setImageSet(imageSet);
        // Only the photograph flag goes into the intent. The page itself is handed over by storing
        // it on the shared current document.
        mDocument.setIncompletePage(page);

        Intent intent = new Intent(ImageCaptureActivity.this, ImagePreviewActivity.class);
        intent.putExtra(ARG_PHOTOGRAPH_MODE, getPhotographMode());
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
      }
      catch( Throwable e ) {
        e.printStackTrace();
        // Any failure, including one while building the image set, shows an alert that ends the
        // activity when dismissed.
        SimpleAlert.showAlert(ImageCaptureActivity.this, "Oops!", "Error capturing image. Details: " + e.getMessage(), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            ImageCaptureActivity.this.finish();
          }
        });
      }
    }
  };

  public void onBackPressed() {
    super.onBackPressed();
    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
  }

  public void onSurfaceClick(View v) {
    // Taps are ignored without a camera or while a capture is running, so double taps cannot start
    // two captures.
    if (mCamera != null && mCurrentState == CaptureState.CAPTURE) {
      mCurrentState = CaptureState.TAKING;

      // If the device supports auto focusing, do it now.
      Camera.Parameters params = mCamera.getParameters();
      if (canAutoFocus(params)) {
        mCamera.autoFocus(new Camera.AutoFocusCallback() {
          // onAutoFocus fires whether or not focus succeeded, and the picture is taken either way.
          // mCamera is checked again because the surface may have been destroyed while focusing.
          public void onAutoFocus(boolean success, Camera camera) {
            if (mCamera != null) {
              mCamera.takePicture(null, null, jpegCallback);
              mProgressBar.setVisibility(View.VISIBLE);
              mCameraNotice.setVisibility(View.GONE);
            }
          }
        });
      } else {
        mCamera.takePicture(null, null, jpegCallback);
        mProgressBar.setVisibility(View.VISIBLE);
        mCameraNotice.setVisibility(View.GONE);
      }
    }
  }

  public void onImportButtonClick(View v) {
    importImageFromLibrary(getPhotographMode());
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Handles RESULT_OK only for the two import codes; cancelled results and other codes go to the
    // superclass.
    if (requestCode == REQUEST_LIBRARY_IMPORT_DOCUMENT && resultCode == RESULT_OK) {
      handleImportLibraryImageResult(data, false);
    } else if (requestCode == REQUEST_LIBRARY_IMPORT_PHOTOGRAPH && resultCode == RESULT_OK) {
      handleImportLibraryImageResult(data, true);
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  protected void importImageFromLibrary(boolean isPhotograph) {
    Intent intent = new Intent();
    intent.setType("image/jpeg");
    intent.setAction(Intent.ACTION_GET_CONTENT);
    // The request code carries the photograph flag through the chooser round trip.
    startActivityForResult(Intent.createChooser(intent, "Select Image"), isPhotograph ? REQUEST_LIBRARY_IMPORT_PHOTOGRAPH : REQUEST_LIBRARY_IMPORT_DOCUMENT);
  }

  protected void handleImportLibraryImageResult(Intent data, boolean isPhotograph) {
    Uri selectedImageUri = data.getData();
    ImageSetFactory imageSetFactory = new ImageSetFactory(this);
    try {
      ImageSet imageSet = imageSetFactory.fromUri(selectedImageUri);

      final DocumentPage newPage = mDocumentPage.get();
      newPage.setImageSet(imageSet);
      // The page number is one past the current page count, for example 4 when the document holds
      // 3 pages; the camera path sets no number.
      newPage.setPageNumber(mDocument.getPages().size() + 1);
      mDocument.setIncompletePage(newPage);

      Intent intent = new Intent(this, ImagePreviewActivity.class);
      intent.putExtra(ARG_PHOTOGRAPH_MODE, isPhotograph);
      startActivity(intent);
      overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }
    catch( Throwable ex ) {
      Log.e(mConfig.getTag(), "Exception turning library image into imageset", ex);
      ex.printStackTrace();
      // Unlike a camera failure, an import failure leaves the activity open so the user can try
      // again.
      SimpleAlert.showAlert(this, "Oops!", "Error importing image from library. Details: " + ex.getMessage());
    }
  }

  // Lock to landscape once the agreement has been accepted.
  public void onEvent(InMotionAgreementSucceededEvent ev) {
    // Delivered by EventBus only while registered between onResume and onPause.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
  }
}
