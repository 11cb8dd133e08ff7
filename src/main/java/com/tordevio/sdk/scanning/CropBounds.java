/*
 * Models a four-corner crop quadrilateral whose corners are either fractions of the image size or
 * absolute pixel coordinates, as the fractional flag records. Corners come in from an eight-int
 * array, JSON or a Parcel. convertFromFractionalToAbsolute scales them to a size, and alignToRect
 * shifts them by a rect's origin. drawToCanvas then paints a dimmed surround, corner dots, a
 * border and a dashed grid according to a CropBoundsDrawOptions. normalize and fromPointArray
 * change the existing CropPoint objects in place, so every holder of those points sees the change.
 */
package com.tordevio.sdk.scanning;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import org.json.JSONException;
import org.json.JSONObject;

public class CropBounds implements Parcelable {
    /**
     * Drawing settings; each with* method returns a modified copy and leaves the receiver
     * untouched, while the public fields can also be set directly.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public static class CropBoundsDrawOptions {
        // Every colour except the background starts as the given colour; the background starts as
        // opaque black, all three decorations are on and the border is 5 pixels wide.
        public CropBoundsDrawOptions(Context context, int color) {
            this.backgroundColor = 0xff000000;
            this.backgroundOpacity = 1.0;
            this.drawGrid = true;
            this.gridColor = color;
            this.drawBorder = true;
            this.borderColor = color;
            this.borderWidth = 5;
            this.drawDots = true;
            this.dotColor = color;
        }

        // Copies field by field, so the with* methods can change the copy without altering this
        // instance.
        public CropBoundsDrawOptions(CropBoundsDrawOptions cb) {
            backgroundColor = cb.backgroundColor;
            backgroundOpacity = cb.backgroundOpacity;
            drawGrid = cb.drawGrid;
            gridColor = cb.gridColor;
            drawBorder = cb.drawBorder;
            borderColor = cb.borderColor;
            borderWidth = cb.borderWidth;
            drawDots = cb.drawDots;
            dotColor = cb.dotColor;
        }

        // Keeps the colours and background but turns off grid, border and dots, so only the dimmed
        // surround is drawn.
        public CropBoundsDrawOptions withoutDecoration() {
            CropBoundsDrawOptions cb = new CropBoundsDrawOptions(this);
            cb.drawGrid = false;
            cb.drawBorder = false;
            cb.drawDots = false;
            return cb;
        }

        public CropBoundsDrawOptions withBorder(int width, int color) {
            CropBoundsDrawOptions cb = new CropBoundsDrawOptions(this);
            cb.drawBorder = true;
            cb.borderWidth = width;
            cb.borderColor = color;
            return cb;
        }

        // drawToCanvas multiplies opacity by 255 and casts it to int, so 0.5 becomes alpha 127.
        public CropBoundsDrawOptions withBackground(int color, double opacity) {
            CropBoundsDrawOptions cb = new CropBoundsDrawOptions(this);
            cb.backgroundColor = color;
            cb.backgroundOpacity = opacity;
            return cb;
        }

        public int backgroundColor;
        // Meant as 0 to 1; values are not clamped here.
        public double backgroundOpacity;

        public boolean drawGrid;
        public int gridColor;

        public boolean drawBorder;
        public int borderColor;
        // Stroke width in pixels, passed to Paint.setStrokeWidth for the four edge lines.
        public int borderWidth;

        public boolean drawDots;
        public int dotColor;
    }

    /**
     * Mutable x/y pair. Its JSON form uses the keys x and y, and its Parcel form is two floats, x
     * then y.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public static class CropPoint implements Parcelable {
        @Expose
        public float x;

        @Expose
        public float y;

        public CropPoint(float cx, float cy) {
            x = cx;
            y = cy;
        }

        // JSONObject.put widens the floats to double, so fromJSON narrows them back with a cast.
        public JSONObject serialize() throws JSONException {
            JSONObject obj = new JSONObject();
            obj.put("x", x);
            obj.put("y", y);
            return obj;
        }

        // Throws JSONException if either key is missing or cannot be read as a number.
        public static CropPoint fromJSON(JSONObject obj) throws JSONException {
            return new CropPoint((float) obj.getDouble("x"), (float) obj.getDouble("y"));
        }

        public String toString() {
            return "[CropPoint x=" + x + " y=" + y + "]";
        }


        /** Parcelable interface */

        public static final Parcelable.Creator<CropPoint> CREATOR
                = new Parcelable.Creator<CropPoint>() {

            public CropPoint createFromParcel(Parcel in) {
                return new CropPoint(in);
            }

            public CropPoint[] newArray(int size) {
                return new CropPoint[size];
            }
        };

        public int describeContents() {
            return 0;
        }

        // Must read in the order writeToParcel writes, x then y, or the coordinates swap.
        public CropPoint(Parcel in) {
            x = in.readFloat();
            y = in.readFloat();
        }

        public void writeToParcel(Parcel out, int flags) {
            out.writeFloat(x);
            out.writeFloat(y);
        }
    }

    @Expose
    public CropPoint topLeft;

    @Expose
    public CropPoint topRight;

    @Expose
    public CropPoint bottomLeft;

    @Expose
    public CropPoint bottomRight;

    /**
     * True when corners are fractions of the image size; fromIntArray sets it, and
     * convertFromFractionalToAbsolute checks it.
     */
    @Expose
    public boolean fractional;

    /**
     * Expects at least eight ints, as x/y pairs ordered top-left, top-right, bottom-right,
     * bottom-left, and divides each by the image size. For a 200x100 image, points[0]=50 and
     * points[1]=25 give topLeft (0.25, 0.25). A zero width or height gives infinite or NaN
     * coordinates instead of an exception.
     */
    public static CropBounds fromIntArray(int[] points, int imageWidth, int imageHeight) {
        CropBounds bounds = new CropBounds();
        bounds.fractional = true;
        // Dividing by a float forces floating-point division; int division would truncate every
        // fraction to 0.
        Float w = (float)imageWidth;
        Float h = (float)imageHeight;
        bounds.topLeft = new CropPoint(points[0] / w, points[1] / h);
        bounds.topRight = new CropPoint(points[2] / w, points[3] / h);
        bounds.bottomRight = new CropPoint(points[4] / w, points[5] / h);
        bounds.bottomLeft = new CropPoint(points[6] / w, points[7] / h);
        return bounds;
    }

    /**
     * When fractional is false, the same instance is returned, not a copy. Otherwise each
     * coordinate is multiplied by the size: x 0.25 at width 400 gives 100. The result keeps
     * fractional false, so converting it again returns it unchanged.
     */
    public CropBounds convertFromFractionalToAbsolute(int width, int height) {
        if(!fractional) return this;
        CropBounds bounds = new CropBounds();
        bounds.topLeft = new CropPoint(width * topLeft.x, height * topLeft.y);
        bounds.topRight = new CropPoint(width * topRight.x, height * topRight.y);
        bounds.bottomLeft = new CropPoint(width * bottomLeft.x, height * bottomLeft.y);
        bounds.bottomRight = new CropPoint(width * bottomRight.x, height * bottomRight.y);
        return bounds;
    }

    /**
     * All four corners start null and must be assigned before any method reads them.
     */
    public CropBounds() {}

    /**
     * Uses only topLeft and bottomRight and truncates toward zero, so a skewed quadrilateral is
     * reduced to their axis-aligned box.
     */
    public Rect toRect() {
        return new Rect((int)topLeft.x, (int)topLeft.y, (int)bottomRight.x, (int)bottomRight.y);
    }

    /**
     * Clockwise from top-left: TL, TR, BR, BL, the same order that fromIntArray reads and
     * fromPointArray writes back.
     */
    public float[] toPointArray() {
        float[] ret = {
            topLeft.x,topLeft.y,
            topRight.x,topRight.y,
            bottomRight.x,bottomRight.y,
            bottomLeft.x,bottomLeft.y
        };
        return ret;
    }

    /**
     * Reads eight values starting at offset and wraps modulo 8, so only arr[0..7] are read. With
     * offset 2, topLeft gets arr[2], arr[3] and bottomLeft wraps to arr[0], arr[1], rotating the
     * corners by one place. offset must be non-negative, and the four CropPoints must already
     * exist.
     */
    public void fromPointArray(float[] arr, int offset) {
        topLeft.x = arr[offset % 8]; topLeft.y = arr[(offset + 1) % 8];
        topRight.x = arr[(offset + 2) % 8]; topRight.y = arr[(offset + 3) % 8];
        bottomRight.x = arr[(offset + 4) % 8]; bottomRight.y = arr[(offset + 5) % 8];
        bottomLeft.x = arr[(offset + 6) % 8]; bottomLeft.y = arr[(offset + 7) % 8];
    }

    /**
     * Swaps coordinates so each left x is at most its right x and each top y is at most its bottom
     * y. Topleft.x 0.8 with topRight.x 0.3 becomes 0.3 and 0.8. It then clamps to the unit square,
     * which fits fractional bounds only. Only the outer side of each edge is clamped: a topLeft.x
     * of 1.5 stays 1.5.
     */
    public void normalize() {
        if(topLeft.x > topRight.x) {
            float tmp = topLeft.x;
            topLeft.x = topRight.x;
            topRight.x = tmp;
        }
        if(bottomLeft.x > bottomRight.x) {
            float tmp = bottomLeft.x;
            bottomLeft.x = bottomRight.x;
            bottomRight.x = tmp;
        }
        if(topLeft.y > bottomLeft.y) {
            float tmp = topLeft.y;
            topLeft.y = bottomLeft.y;
            bottomLeft.y = tmp;
        }
        if(topRight.y > bottomRight.y) {
            float tmp = topRight.y;
            topRight.y = bottomRight.y;
            bottomRight.y = tmp;
        }
        topRight.y = Math.max(topRight.y, 0);
        topLeft.y = Math.max(topLeft.y, 0);
        bottomLeft.y = Math.min(bottomLeft.y, 1);
        bottomRight.y = Math.min(bottomRight.y, 1);
        topRight.x = Math.min(topRight.x, 1);
        bottomRight.x = Math.min(bottomRight.x, 1);
        topLeft.x = Math.max(topLeft.x, 0);
        bottomLeft.x = Math.max(bottomLeft.x, 0);
    }

    /**
     * Writes only the four corners under their field names; fractional is not written, and
     * fromJSON leaves it false.
     */
    public JSONObject serialize() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("topLeft", topLeft.serialize());
        obj.put("topRight", topRight.serialize());
        obj.put("bottomLeft", bottomLeft.serialize());
        obj.put("bottomRight", bottomRight.serialize());
        return obj;
    }

    /**
     * Throws JSONException if any of the four corner keys is absent or malformed.
     */
    public static CropBounds fromJSON(JSONObject obj) throws JSONException {
        CropBounds cb = new CropBounds();
        cb.topLeft = CropPoint.fromJSON(obj.getJSONObject("topLeft"));
        cb.topRight = CropPoint.fromJSON(obj.getJSONObject("topRight"));
        cb.bottomLeft = CropPoint.fromJSON(obj.getJSONObject("bottomLeft"));
        cb.bottomRight = CropPoint.fromJSON(obj.getJSONObject("bottomRight"));
        return cb;
    }

    /**
     * Adds the rect's left and top to every corner without scaling, so the corners must already be
     * absolute pixels relative to that rect. With left 20 and top 50, (100, 30) becomes (120, 80).
     * The result is a new instance with fractional false.
     */
    public CropBounds alignToRect(Rect insideRect) {
        CropBounds newBounds = new CropBounds();
        newBounds.topLeft = new CropPoint(
            insideRect.left + this.topLeft.x,
            insideRect.top + this.topLeft.y);
        newBounds.topRight = new CropPoint(
            insideRect.left + this.topRight.x,
            insideRect.top + this.topRight.y);
        newBounds.bottomLeft = new CropPoint(
            insideRect.left + this.bottomLeft.x,
            insideRect.top + this.bottomLeft.y);
        newBounds.bottomRight = new CropPoint(
            insideRect.left + this.bottomRight.x,
            insideRect.top + this.bottomRight.y);
        return newBounds;
    }

    /**
     * Uses the whole canvas as the extent that the dimmed surround fills.
     */
    public void drawToCanvas(Canvas canvas, CropBoundsDrawOptions opts) {
        Rect extent = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
        this.drawToCanvas(canvas, opts, extent);
    }

    /**
     * Expects absolute corners that lie inside extent. It fills four quadrilaterals, each joining
     * one extent edge to the matching crop edge, so the area outside the crop is covered and the
     * crop stays clear. Dots, border and grid are then drawn in that order, so later layers paint
     * over earlier ones.
     */
    public void drawToCanvas(Canvas canvas, CropBoundsDrawOptions opts, Rect extent) {
        Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(opts.borderColor);
        borderPaint.setStrokeWidth(opts.borderWidth);

        Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(opts.gridColor);

        Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(opts.dotColor);

        Paint backgroundPaint = new Paint();
        backgroundPaint.setColor(opts.backgroundColor);
        // Set after setColor, because setColor also replaces the alpha channel.
        backgroundPaint.setAlpha((int)(255 * opts.backgroundOpacity));
        backgroundPaint.setStyle(Paint.Style.FILL);

        Path topBorder = new Path();
        topBorder.moveTo(extent.left, extent.top);
        topBorder.lineTo(extent.right, extent.top);
        topBorder.lineTo(topRight.x, topRight.y);
        topBorder.lineTo(topLeft.x, topLeft.y);
        topBorder.lineTo(extent.left, extent.top);
        topBorder.close();
        canvas.drawPath(topBorder, backgroundPaint);

        Path leftBorder = new Path();
        leftBorder.moveTo(extent.left, extent.top);
        leftBorder.lineTo(topLeft.x, topLeft.y);
        leftBorder.lineTo(bottomLeft.x, bottomLeft.y);
        leftBorder.lineTo(extent.left, extent.bottom);
        leftBorder.lineTo(extent.left, extent.top);
        leftBorder.close();
        canvas.drawPath(leftBorder, backgroundPaint);

        Path bottomBorder = new Path();
        bottomBorder.moveTo(extent.left, extent.bottom);
        bottomBorder.lineTo(bottomLeft.x, bottomLeft.y);
        bottomBorder.lineTo(bottomRight.x, bottomRight.y);
        bottomBorder.lineTo(extent.right, extent.bottom);
        bottomBorder.lineTo(extent.left, extent.bottom);
        bottomBorder.close();
        canvas.drawPath(bottomBorder, backgroundPaint);

        Path rightBorder = new Path();
        rightBorder.moveTo(extent.right, extent.top);
        rightBorder.lineTo(topRight.x, topRight.y);
        rightBorder.lineTo(bottomRight.x, bottomRight.y);
        rightBorder.lineTo(extent.right, extent.bottom);
        rightBorder.lineTo(extent.right, extent.top);
        rightBorder.close();
        canvas.drawPath(rightBorder, backgroundPaint);

        // Dot radius is fixed at 7 pixels, whatever the border width.
        if(opts.drawDots) {
            canvas.drawCircle(topLeft.x, topLeft.y, 7, dotPaint);
            canvas.drawCircle(topRight.x, topRight.y, 7, dotPaint);
            canvas.drawCircle(bottomLeft.x, bottomLeft.y, 7, dotPaint);
            canvas.drawCircle(bottomRight.x, bottomRight.y, 7, dotPaint);
        }
        if(opts.drawBorder) {
            canvas.drawLine(topLeft.x, topLeft.y, topRight.x, topRight.y, borderPaint);
            canvas.drawLine(topRight.x, topRight.y, bottomRight.x, bottomRight.y, borderPaint);
            canvas.drawLine(bottomRight.x, bottomRight.y, bottomLeft.x, bottomLeft.y, borderPaint);
            canvas.drawLine(topLeft.x, topLeft.y, bottomLeft.x, bottomLeft.y, borderPaint);
        }
        // Stroke width and a 5-on/5-off dash are set here, so only grid lines are dashed.
        if(opts.drawGrid) {
            gridPaint.setStrokeWidth(2);
            gridPaint.setPathEffect(new DashPathEffect(new float[] { 5, 5 }, 0));

            // pct runs 0.2, 0.4, 0.6 and 0.8. Lines a–b join matching points on the top and bottom
            // edges, and lines d–c join points on the left and right edges. The result is a 5-by-5
            // grid that follows the quadrilateral's shape.
            int divs = 4;
            for(int i=0; i<divs; i++) {
                float pct = (float)(i+1) / (float)(divs+1);
                float linea_x = (topLeft.x + (topRight.x - topLeft.x) * pct);
                float linea_y = (topLeft.y + (topRight.y - topLeft.y) * pct);
                float lineb_x = (bottomLeft.x + (bottomRight.x - bottomLeft.x) * pct);
                float lineb_y = (bottomLeft.y + (bottomRight.y - bottomLeft.y) * pct);
                float linec_x = (topRight.x + (bottomRight.x - topRight.x) * pct);
                float linec_y = (topRight.y + (bottomRight.y - topRight.y) * pct);
                float lined_x = (topLeft.x + (bottomLeft.x - topLeft.x) * pct);
                float lined_y = (topLeft.y + (bottomLeft.y - topLeft.y) * pct);
                canvas.drawLine(linea_x, linea_y, lineb_x, lineb_y, gridPaint);
                canvas.drawLine(lined_x, lined_y, linec_x, linec_y, gridPaint);
            }
        }
    }

    public String toString() {
        return "[CropBounds" +
            " topLeft=" + topLeft +
            " topRight=" + topRight +
            " bottomRight=" + bottomRight +
            " bottomLeft=" +  bottomLeft + "]";
    }

    /** Parcelable interface */

    public static final Parcelable.Creator<CropBounds> CREATOR
            = new Parcelable.Creator<CropBounds>() {

        public CropBounds createFromParcel(Parcel in) {
            return new CropBounds(in);
        }

        public CropBounds[] newArray(int size) {
            return new CropBounds[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * Reads in the order writeToParcel writes: topLeft, topRight, bottomLeft, bottomRight, then a
     * one-element boolean array.
     */
    public CropBounds(Parcel in) {
        topLeft = in.readParcelable(CropBounds.class.getClassLoader());
        topRight = in.readParcelable(CropBounds.class.getClassLoader());
        bottomLeft = in.readParcelable(CropBounds.class.getClassLoader());
        bottomRight = in.readParcelable(CropBounds.class.getClassLoader());
        // readBooleanArray fills an array of matching length, so exactly one slot is allocated to
        // hold fractional.
        boolean[] barr = new boolean[1];
        in.readBooleanArray(barr);
        fractional = barr[0];
    }

    /**
     * The corner order here must stay in step with the Parcel constructor above.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(topLeft, 0);
        out.writeParcelable(topRight, 0);
        out.writeParcelable(bottomLeft, 0);
        out.writeParcelable(bottomRight, 0);
        out.writeBooleanArray(new boolean[] {fractional});
    }
}
