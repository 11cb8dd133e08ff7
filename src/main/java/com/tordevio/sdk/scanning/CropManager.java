package com.tordevio.sdk.scanning;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.tordevio.sdk.util.IConfig;

import java.util.ArrayList;
import java.util.Collections;

import javax.inject.Inject;

/**
 * Keeps track of the crop bounds of an image and updates them from touch events by dragging
 * the corner nearest to the touch. Corner detection is done natively.
 */
public class CropManager {

  static {
    // Loads the native autocrop library when the class is loaded, so findCropCorners can be
    // called. If the library is missing, class loading fails with UnsatisfiedLinkError.
    System.loadLibrary("autocrop");
  }

  /**
   * Set by CropManager$$InjectAdapter, not by the constructor.
   */
  @Inject protected IConfig mConfig;

  protected Rect mImageRect;
  protected CropBounds mCropBounds;
  protected CropAction mCropAction;
  /**
   * Event time in milliseconds of the previous touch event. It is compared against the next event
   * to detect a pause.
   */
  protected long lastEvent = 0;
  // defaults to -1, as an indication that these variables are not used yet.
  protected int lastX = -1;
  protected int lastY = -1;

  /**
   * The Rect is kept by reference. It supplies both the on-screen offset and the size used to
   * scale movement.
   */
  public CropManager(final Rect imageRect) {
    mImageRect = imageRect;
  }

  /**
   * Returns the cropping bounds for the document. If no bounds are set, then it sets default
   * fractional bounds that are a 2% margin all around the document.
   */
  public CropBounds getCropBounds() {
    // Lazily creates fractional bounds inset by 2%. For a 1000 px wide image the corners sit at x
    // = 20 and x = 980.
    if (mCropBounds == null) {
      mCropBounds = new CropBounds();
      mCropBounds.fractional = true;
      mCropBounds.topLeft = new CropBounds.CropPoint(0.02f, 0.02f);
      mCropBounds.topRight = new CropBounds.CropPoint(0.98f, 0.02f);
      mCropBounds.bottomLeft = new CropBounds.CropPoint(0.02f, 0.98f);
      mCropBounds.bottomRight = new CropBounds.CropPoint(0.98f, 0.98f);
    }
    return mCropBounds;
  }

  public void setCropBounds(final CropBounds cropBounds) {
    mCropBounds = cropBounds;
  }

  /**
   * Handles a onTouch event and updates the existing crop bounds if necessary. It uses the lastEvent,
   * lastX, and lastY members to determine the previous event's elapsed time and position. This
   * member method will return a CropBounds object.
   */
  public CropBounds onTouch(final MotionEvent event) {
    final int x = (int)event.getX();
    final int y = (int)event.getY();
    int lastDistanceX = 0;
    int lastDistanceY = 0;
    // The first event of a drag has no previous point, so its movement is zero. The corner is
    // selected but not moved.
    if (lastX >= 0 && lastY >= 0) {
      lastDistanceX = x - lastX;
      lastDistanceY = y - lastY;
    }
    // ACTION_UP, or a gap of more than 150 ms, ends the drag. The last point and crop action are
    // cleared, so the next gesture picks its corner afresh. The event that ends the drag never
    // moves a corner.
    if (event.getAction() != MotionEvent.ACTION_UP &&event.getEventTime() - lastEvent <= 150) {
      lastX = x;
      lastY = y;
      updateBounds(getCropBounds(), x, y, lastDistanceX, lastDistanceY);
    } else {
      lastX = -1;
      lastY = -1;
      mCropAction = null;
    }
    // Updated on every event, including one that ends a drag, so the 150 ms gap is always measured
    // between consecutive events.
    lastEvent = event.getEventTime();
    return mCropBounds;
  }

  /**
   * Updates the bounds using the CropAction object determined by the x, y, and the movement
   * since the last event. Also normalizes the coordinates.
   */
  protected void updateBounds(final CropBounds cropBounds, final int x, final int y, final int dx, final int dy) {
    // The deltas applied below are fractions of the image size, so the corners are treated as
    // fractional coordinates.
    CropAction cropAction = determineCropAction(cropBounds, x, y, dx, dy);
    if (cropAction.draggingTopLeft) {
      cropBounds.topLeft.y += cropAction.y;
      cropBounds.topLeft.x += cropAction.x;
    }
    if (cropAction.draggingTopRight) {
      cropBounds.topRight.y += cropAction.y;
      cropBounds.topRight.x += cropAction.x;
    }
    if (cropAction.draggingBottomLeft) {
      cropBounds.bottomLeft.y += cropAction.y;
      cropBounds.bottomLeft.x += cropAction.x;
    }
    if (cropAction.draggingBottomRight) {
      cropBounds.bottomRight.y += cropAction.y;
      cropBounds.bottomRight.x += cropAction.x;
    }
    cropBounds.normalize();
  }

  /**
   * Returns the CropAction object for the coordinate positions specified. The corner being
   * dragged is the one nearest to the touch when the action starts.
   */
  protected CropAction determineCropAction(final CropBounds cropBounds, final int x, final int y, final int dx, final int dy) {
    // Absolute coordinates are needed only to find the nearest corner. The movement itself is
    // applied fractionally.
    CropBounds absCropBounds = cropBounds.convertFromFractionalToAbsolute(mImageRect.width(), mImageRect.height());

    // Get the position of the event relative to the image rect bounds on the screen
    int imageX = x - mImageRect.left;
    int imageY = y - mImageRect.top;

    // Only when the current CropAction is null, determine which of the 4 points should be
    // moved: the one with the minimum distance to the touch event.
    if (mCropAction == null) {
      mCropAction = new CropAction();
      // This order must match the switch cases below: 0 top-left, 1 top-right, 2 bottom-right, 3
      // bottom-left.
      CropBounds.CropPoint cropPoints[] = {absCropBounds.topLeft, absCropBounds.topRight,
          absCropBounds.bottomRight, absCropBounds.bottomLeft };
      ArrayList<Double> distances = new ArrayList<Double>();
      for (int i = 0; i < cropPoints.length; i++) {
        // Squared distance between the touch and this point.
        double distance = Math.pow(imageX - cropPoints[i].x, 2) + Math.pow(imageY - cropPoints[i].y, 2);
        distances.add(distance);
      }
      // Get the lowest distance in the series and flag this point as the target point.
      Double minDistance = (Collections.min(distances));
      // On equal distances indexOf returns the first match, so the earlier corner in the array
      // wins.
      int index = distances.indexOf(minDistance);
      switch(index) {
        case 0 : mCropAction.draggingTopLeft = true; break;
        case 1 : mCropAction.draggingTopRight = true; break;
        case 2 : mCropAction.draggingBottomRight = true; break;
        case 3 : mCropAction.draggingBottomLeft = true; break;
      }
      // Store the updated point
      mCropAction.point = cropPoints[index];
    }

    // Convert the movement to a fraction of the image size
    float cropFactor = 1f;
    // cropFactor is a float, so this is floating-point division. A 30 px move on a 600 px wide
    // rect gives 0.05.
    mCropAction.x = cropFactor * dx / mImageRect.width();
    mCropAction.y = cropFactor * dy / mImageRect.height();

    // Return the CropAction that will update the existing crop bounds determined by the previous
    // event.
    return mCropAction;
  }

  /**
   * The corner being dragged and the fractional movement to apply to it.
   */
  protected class CropAction {
    public boolean draggingTopLeft = false;
    public boolean draggingTopRight = false;
    public boolean draggingBottomLeft = false;
    public boolean draggingBottomRight = false;
    public CropBounds.CropPoint point;
    public float x = 0, y = 0;
  }

  /**
   * Implemented in the native library loaded by the static initializer.
   */
  public native boolean findCropCorners(int imageWidth, int imageHeight, Bitmap bitmap, int[] cropPoints);
}
