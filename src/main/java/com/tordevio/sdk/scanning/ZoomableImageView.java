/*
 * Extends ImageView so that, over the drawn bitmap, it can show a magnifier square cropped at full
 * resolution around a chosen point, plus an optional border and a fading helper caption. Setting
 * the image records its pixel size. setZoomed then takes a view-space point and clamps it into the
 * on-screen image rect that getActualImageRect computes for a fitted, centred bitmap.
 * getFractionalPoint turns that point into a 0–1 fraction, and onDraw maps the fraction back to
 * bitmap pixels to crop the preview. The caption fades through a Handler that lowers helperAlpha
 * and redraws until the caption is cleared.
 */
package com.tordevio.sdk.scanning;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ZoomableImageView extends ImageView {
	
	protected boolean isZoomed = false;
	/**
	 * zoomedPoint is the chosen point in view coordinates after clamping into the image rect;
	 * clampedPoint is that point measured from the image rect's top-left corner.
	 */
	protected Point zoomedPoint, clampedPoint;
	/**
	 * zoomSize is the magnifier side in view pixels; imageWidth and imageHeight hold the current
	 * bitmap's pixel size, recorded when the image is set.
	 */
	protected int zoomSize = 300, imageWidth, imageHeight, imageId, borderColor, helperTextColor;
	protected boolean drawHelperText = false;
	protected String helperText = null;
	protected float helperAlpha = 1.0f;
	protected boolean dismissing = false, drawBorder = false;
	
	/**
	 * Built without a Looper argument, so messages run on the thread that constructs the view.
	 * Each message lowers helperAlpha by 0.1 and schedules the next one 50 ms later, about ten
	 * steps or half a second in all; once alpha is no longer positive, the caption is hidden and
	 * cleared.
	 */
	protected Handler helperTextAnimationHandler = new Handler(){
		// currently animation is just fade out.  Add more options as you need them.
		@Override
		public void handleMessage(Message msg) {
			if(helperAlpha > 0.0f){
				helperAlpha -= 0.1;
				ZoomableImageView.this.invalidate();
				sendEmptyMessageDelayed(0, 50);
			}else{
				setHelperText(false, null);
				ZoomableImageView.this.invalidate();
			}
		}
	};
	
	public ZoomableImageView(Context context) {
		super(context);		
	}

	/**
	 * Only the constructors that receive XML attributes read the border and caption settings; the
	 * plain constructor leaves them at field defaults.
	 */
	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
        initAttrs(attrs);
	}

	public ZoomableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        initAttrs(attrs);
	}

	public void setImageId(int imageId){
		this.imageId = imageId;
	}
	
	public int getImageId(){
		return imageId;
	}
    
    /**
     * Missing attributes fall back to the defaults passed here, and helperText stays null.
     */
    private void initAttrs(AttributeSet attrs) {
    	if (attrs != null) {
        	String namespace = "http://schemas.android.com/apk/res-auto";
        	this.drawBorder = attrs.getAttributeBooleanValue(namespace, "border", false);
        	this.borderColor = attrs.getAttributeIntValue(namespace, "imageBorderColor", 0xffffff);
        	this.helperText = attrs.getAttributeValue(namespace, "helperText");
        	this.helperTextColor = attrs.getAttributeIntValue(namespace, "helperTextColor", 0xffffff);
        }

	}
	
	/**
	 * Dropping pending messages cancels any running fade, and alpha is reset so a new caption
	 * starts fully visible; nothing is invalidated here, so the change appears on the next draw.
	 */
	public void setHelperText(boolean show, String text){
		helperTextAnimationHandler.removeMessages(0);
		drawHelperText = show;
		helperText = text;
		dismissing = false;
		helperAlpha = 1.0f;
	}
	
	public void dismissHelperText(){
		// The lock and the dismissing flag make repeated calls start only one fade; nothing
		// happens when no caption is shown.
		synchronized(this){
			if(!dismissing && drawHelperText){
				dismissing = true;
				helperTextAnimationHandler.sendEmptyMessage(0);
			}
		}
	}
	
	
	
	/**
	 * Clamps the caller's Point in place. Example: a 1000×2000 view with a 1000×4000 bitmap has an
	 * image rect from x 250 to 750, so a touch at x 10 becomes 250 and clampedPoint.x is 250 −
	 * (1000 − 500) / 2 = 0. The view must be laid out and an image set, because the rect depends
	 * on both sizes.
	 */
	public void setZoomed(boolean zoomed, Point point, int zoomSize){
		if(point.x < 0) point.x = 0;
		if(point.y < 0) point.y = 0;
		
		Rect imageRect = getActualImageRect();
		
		if(point.x >= imageRect.right) point.x = imageRect.right -1;
		if(point.y >= imageRect.bottom) point.y = imageRect.bottom - 1;
		if(point.x < imageRect.left) point.x = imageRect.left;
		if(point.y < imageRect.top) point.y = imageRect.top;
		
		isZoomed = zoomed;
		this.zoomedPoint = point;
		
		// clamp the point for use in cropping out the current view
		clampedPoint = new Point(zoomedPoint);
		clampedPoint.x -= (this.getWidth() - imageRect.width()) / 2;
		clampedPoint.y -= (this.getHeight() - imageRect.height()) / 2;
		
		this.zoomSize = zoomSize;
	}
	
	/**
	 * Only toggles the flag, reusing the point and size from the last three-argument call, which
	 * onDraw needs.
	 */
	public void setZoomed(boolean zoomed){
		isZoomed = zoomed;
	}
	
	@Override
    public void setImageBitmap(Bitmap bm) {
		// A null bitmap keeps the previously recorded size.
		if(bm != null){
	        imageWidth = bm.getWidth();
	        imageHeight = bm.getHeight();
		}
        super.setImageBitmap(bm);
    }

    @Override
    public void setImageDrawable(Drawable d){
    	// The unchecked cast means every non-null drawable passed here is expected to be a
    	// BitmapDrawable.
    	if(d != null){
    		BitmapDrawable drawable = (BitmapDrawable) d;
    		Bitmap bmp = drawable.getBitmap();
    		if(bmp != null){
	        	imageWidth = bmp.getWidth();
	        	imageHeight = bmp.getHeight();
    		}
    	}
    	super.setImageDrawable(d);
    }    
	
	@Override
	public void onDraw(Canvas canvas) {
		// The border fill goes down first; the image then covers its middle, leaving only the
		// 2-pixel margin visible.
		if (drawBorder) {
			drawBorder (canvas);
		}
		super.onDraw(canvas);
		
	    // The crop is drawn unscaled, so it magnifies by the inverse of the fit scale: the
	    // 1000×4000 bitmap shown at 0.5 appears twice as large.
	    if(isZoomed){
	    	Paint p = new Paint();
	    	p.setColor(0xff000000);
	    	p.setStrokeWidth(2f);
	    	p.setStyle(Paint.Style.STROKE);
	    	Rect zoomRect = getZoomRect();
	    	BitmapDrawable drawable = (BitmapDrawable) getDrawable();
	    	if(drawable != null){
		    	Bitmap bmp = drawable.getBitmap();
		    	if(bmp != null){
			    	// crop out the zoom square and display it
			    	// NOTE:  This is re-calculating the fractional point on every draw.
			    	PointF fract = getFractionalPoint();
			    	// Example: bitmap width 2000, square 300, fraction 0.95 gives 1900 − 150 =
			    	// 1750; since 1750 + 300 exceeds 2000, x becomes 1699. For a bitmap narrower
			    	// than the square, x ends at 0.
			    	Point origin = new Point( (int)(fract.x * imageWidth) - zoomRect.width() / 2, (int)(fract.y * imageHeight) - zoomRect.height() / 2);
			    	if(origin.x + zoomRect.width() > imageWidth) origin.x = imageWidth - zoomRect.width() - 1;
			    	if(origin.y + zoomRect.height() > imageHeight) origin.y = imageHeight - zoomRect.height() - 1;
			    	if(origin.x < 0) origin.x = 0;
			    	if(origin.y < 0) origin.y = 0;
			    	try {
				    	// A new bitmap is allocated on every draw; its size is capped at the
				    	// bitmap pixels remaining past the origin.
				    	Bitmap prev = Bitmap.createBitmap(bmp, origin.x, origin.y, Math.min(zoomRect.width(), bmp.getWidth() - origin.x), Math.min(zoomRect.height(), bmp.getHeight() - origin.y));
					   	canvas.drawBitmap(prev, zoomRect.left, zoomRect.top, null);
					   	canvas.drawRect(zoomRect, p);

							// draw the fading helper text over the bottom of the zoom square
							if (drawHelperText && helperText != null) {
								Rect helperRect = new Rect();
								helperRect.left = zoomRect.left;
								helperRect.right = zoomRect.right;
								helperRect.bottom = zoomRect.bottom;
								helperRect.top = helperRect.bottom - 50;

								Paint helperPaint = new Paint();
								// The band and the text share this alpha so they fade together;
								// the text keeps its RGB, but its own alpha is replaced.
								int alpha = (int) (255.0f * helperAlpha);
								helperPaint.setColor(Color.argb(alpha, 0, 0, 0));
								canvas.drawRect(helperRect, helperPaint);
								TextPaint helperTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
								helperTextPaint.setTextAlign(Paint.Align.CENTER);
								int alphaColor = Color.argb(alpha, Color.red(helperTextColor), Color.green(helperTextColor), Color.blue(helperTextColor));
								helperTextPaint.setColor(alphaColor);
								helperTextPaint.setTextSize(20);
								canvas.drawText(helperText,
								                helperRect.left + helperRect.width() / 2,
								                helperRect.top + helperRect.height() / 2,
								                helperTextPaint);
							}
				    } catch(OutOfMemoryError e) {
				    	// skip the zoom preview silently when memory runs out
				    }
		    	}
	    	}
	    }
	}
	
	protected void drawBorder(Canvas canvas){
		Rect imageRect = getActualImageRect();
		int borderWidth = 2;
		imageRect.top -= borderWidth;
		imageRect.left -= borderWidth;
		imageRect.bottom += borderWidth;
		imageRect.right += borderWidth;
		Paint paint = new Paint();
		paint.setColor(borderColor);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(imageRect, paint);
	}
	
	/**
	 * Example: clampedPoint.x 250 in a 500-wide rect gives 0.5, which onDraw multiplies by
	 * imageWidth 1000 to reach pixel 500.
	 */
	private PointF getFractionalPoint(){
		Rect imageRect = getActualImageRect();
		PointF frac = new PointF((float)clampedPoint.x / imageRect.width(), (float)clampedPoint.y / imageRect.height());
		if(frac.x < 0) frac.x = 0;
		if(frac.x > 1) frac.x = 1;
		if(frac.y < 0) frac.y = 0;
		if(frac.y > 1) frac.y = 1;
		return frac;
	}
	
	public Point getZoomPoint(){
		return zoomedPoint;
	}
	
	/**
	 * Example: in a 1000-wide view with size 300, a point at x 950 has its centre capped at 850,
	 * giving left 700 and right 1000.
	 */
	public Rect getZoomRect(){
		Point centerPoint = new Point(zoomedPoint.x, zoomedPoint.y);
		if(centerPoint.x < zoomSize / 2)
			centerPoint.x = zoomSize / 2;
		if(centerPoint.x > this.getWidth() - zoomSize / 2)
			centerPoint.x = this.getWidth() - zoomSize / 2;
		if(centerPoint.y < zoomSize / 2)
			centerPoint.y = zoomSize / 2;
		if(centerPoint.y > this.getHeight() - zoomSize / 2)
			centerPoint.y = this.getHeight() - zoomSize / 2;
		
		Rect ret = new Rect();
		ret.left = centerPoint.x - zoomSize / 2;
		ret.top = centerPoint.y - zoomSize / 2;
		ret.right = ret.left + zoomSize;
		ret.bottom = ret.top + zoomSize;
		
		return ret;
	}
	
	/**
	 * A bitmap relatively wider than the view spans the full width and is centred vertically;
	 * otherwise it spans the full height and is centred horizontally. Example: a 1000×4000 bitmap
	 * in a 1000×2000 view scales by 0.5 to 500 wide, giving left 250 and right 750.
	 */
	public Rect getActualImageRect(){
		int myWidth = this.getWidth();
		int myHeight = this.getHeight();
		
		Rect rect = new Rect();
		
		if((float)imageWidth/imageHeight > (float)myWidth/myHeight){
			float scaleFactor = (float)myWidth / imageWidth;
			int scaledHeight = (int)(imageHeight * scaleFactor);
			rect.left = 0;
			rect.right = myWidth;
			rect.top = myHeight / 2 - scaledHeight / 2;
			rect.bottom = rect.top + scaledHeight;
		}else{
			float scaleFactor = (float)myHeight / imageHeight;
			int scaledWidth = (int)(imageWidth * scaleFactor);
			rect.top = 0;
			rect.bottom = myHeight;
			rect.left = myWidth / 2 - scaledWidth / 2;
			rect.right = rect.left + scaledWidth;
		}
		
		return rect;
	}
	
	
}
