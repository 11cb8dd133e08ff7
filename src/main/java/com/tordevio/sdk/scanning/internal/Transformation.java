package com.tordevio.sdk.scanning.internal;

import com.tordevio.sdk.scanning.CropBounds;
import com.google.gson.annotations.Expose;

/**
 * What the server needs to turn a page's raw JPEG into the page: the page, the clockwise rotation
 * in degrees and the crop corners as fractions of the rotated image.
 */
public class Transformation {
    @Expose
    protected String uuid;
    @Expose
    protected int pageNumber;
    @Expose
    protected long rotation;
    @Expose
    protected CropBounds cropBounds;

    public Transformation(String uuid, int pageNumber, long rotation, CropBounds cropBounds) {
        this.uuid = uuid;
        this.pageNumber = pageNumber;
        this.rotation = rotation;
        this.cropBounds = cropBounds;
    }
}
