/*
 * Zoomable image view that shows a remote image, reading it from a local file cache when possible
 * and otherwise downloading it through a shared DownloadManager while drawing a progress bar over
 * a placeholder. Callers set a URL, and optionally a cache and a placeholder, and then call
 * load(). downloadProgress drives onDraw: 100 lets the superclass draw the image, -1 shows only
 * the placeholder, and other values add a progress bar. Download updates arrive as Handler
 * messages (1 progress, 2 done, 3 not found), which are dropped once the view's url field refers
 * to a different URL object. setImageDrawable recycles the bitmap of the drawable this view last
 * loaded.
 */
package com.tordevio.sdk.scanning;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;

import com.tordevio.sdk.scanning.internal.CacheManager;
import com.tordevio.sdk.scanning.internal.DownloadManager;

import java.io.File;
import java.net.URL;

public class RemoteCachedImageView extends ZoomableImageView {
	protected URL url;
	/**
	 * Static, so every instance shares one downloader.
	 */
	protected static DownloadManager downloader = new DownloadManager();
	protected int downloadProgress = 0;
	/**
	 * Remembers only the drawable this view loaded itself, so setImageDrawable recycles no other
	 * bitmaps.
	 */
	protected Drawable downloadedDrawable = null;
	protected Context ctx;
	protected Drawable placeholder;
	protected CacheManager cache;

	public RemoteCachedImageView(Context context) {
		super(context);
		this.ctx = context;
		// ctx must be assigned before this call, because setCache(null) builds the CacheManager
		// from it.
		this.setCache(null);
	}

	public RemoteCachedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.ctx = context;
		this.setCache(null);
	}

	public RemoteCachedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.ctx = context;
		this.setCache(null);
	}

	/**
	 * Returns the view to its initial state; any custom cache is replaced by a new default
	 * CacheManager.
	 */
	public void reset() {
		this.downloadProgress = 0;
		this.url = null;
		this.setCache(null);
	}

	public void setUrl(URL url) {
		this.url = url;
	}

	/**
	 * A malformed URL is logged and leaves the previous url in place; a null URL sets progress to
	 * -1 so onDraw shows only the placeholder.
	 */
	public void setUrl(String url) {
		if (url != null) {
			try {
				this.url = new URL(url);
			} catch (Throwable ex) {
				Log.e("RemoteCachedImageView", "unable to set url: " + ex.toString() + ": " + url);
				ex.printStackTrace();
			}
		}
		else {
			this.downloadProgress = -1;
		}
	}

	/**
	 * If null is passed, use a new cache manager for the shared
	 * "remote_cached_image_view_cache" namespace.
	 */
	public void setCache(CacheManager cache) {
		if (cache == null) {
			this.cache = new CacheManager(ctx, "remote_cached_image_view_cache");
		}
		else {
			this.cache = cache;
		}
	}

	public void setPlaceholder(Drawable placeholder) {
		this.placeholder = placeholder;
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (downloadProgress == 100) {
			super.onDraw(canvas);
		}
		else {
			// Draw placeholder
			if (placeholder != null) {
				placeholder.setBounds(0, 0, this.getWidth(), this.getHeight());
				placeholder.draw(canvas);
			}

			// Draw progress bar if in progress
			if (downloadProgress > -1) {
				// The bar spans the middle 60% of the width and is 16 px tall, centred vertically;
				// e.g. width 500 gives left 100 and right 400.
				Rect statusOutlineRect = new Rect();
				statusOutlineRect.left = (int) (getWidth() * .2);
				statusOutlineRect.right = (int) (getWidth() * .8);
				statusOutlineRect.top = (int) (getHeight() * .5) - 8;
				statusOutlineRect.bottom = (int) (getHeight() * .5) + 8;

				Paint fgFillPaint = new Paint();
				fgFillPaint.setColor(0x99343434);
				fgFillPaint.setStyle(Paint.Style.FILL);

				Rect statusRect = new Rect();
				statusRect.left = statusOutlineRect.left + 1;
				statusRect.top = statusOutlineRect.top + 1;
				statusRect.bottom = statusOutlineRect.bottom;
				// The fill grows with progress: at 50% with a 300 px outline, right = 100 + 1 +
				// 150 = 251.
				statusRect.right = statusOutlineRect.left + 1 + (int) ((double) statusOutlineRect.width() * (double) this.downloadProgress / 100.0);
				canvas.drawRect(statusRect, fgFillPaint);
			}
		}
	}

	public void load() {
		if (url != null) {
			// Captured so the handler can compare by reference; any later setUrl call, even one
			// with the same address, makes callbacks from this download return early.
			final URL URL = this.url;
			// The download writes into this same cache file, and message 2 reads the image back
			// from it.
			final File cached = cache.getFile(url);

			// Try cache first
			boolean useCache = false;
			if (cached.exists()) {
				try {
					Drawable d = Drawable.createFromPath(cached.getPath());
					// createFromPath gives null for a file that can't be decoded, and the code
					// then falls through to a fresh download.
					if (d != null) {
						downloadProgress = 100;
						this.setImageDrawable(d);
						// Set after setImageDrawable, because that method clears
						// downloadedDrawable in its finally block.
						downloadedDrawable = d;
						Log.d("RemoteCachedImageView", "Cache hit for " + url);
						useCache = true;
					}
					else {
						Log.d("RemoteCachedImageView", "Cached drawable was null: " + url);
					}
				} catch (Throwable ex) {
					Log.e("RemoteCachedImageView", "Exception occurred setting " +
							"drawable: " + ex.toString());
					ex.printStackTrace();
				}
			}

			// Fallback to download if not in cache
			if (!useCache) {
				Log.d("RemoteCachedImageView", "Cache miss for " + url);
				// Clears the current image, recycling its bitmap if this view loaded it, before
				// the download starts.
				this.setImageDrawable(null);
				// A Handler made with no arguments posts to the looper of the thread that called
				// load(), so updates to the view run on that thread.
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (URL != url) {
							// this view has disappeared? re-used? whatever
							return;
						}

						switch (msg.what) {
						case 1:
							// Download progress
							Log.v("RemoteCachedImageView", "D: "
									+ msg.arg1);
							RemoteCachedImageView.this.downloadProgress = msg.arg1;
							RemoteCachedImageView.this.invalidate();
							break;
						case 2:
							// Download complete
							Log.v("RemoteCachedImageView",
									"Setting image from " + cached.getPath()
											+ " exists? " + cached.exists());
							Drawable d = Drawable.createFromPath(cached.getPath());
							RemoteCachedImageView.this.setImageDrawable(d);
							// As with the cache hit, this must follow setImageDrawable or the
							// finally block would wipe it.
							RemoteCachedImageView.this.downloadedDrawable = d;
							RemoteCachedImageView.this.downloadProgress = 100;
							RemoteCachedImageView.this.invalidate();
							break;
							
						case 3:
							// Use placeholder image
							Log.v("RemoteCachedImageView", "No such image; using placeholder");
							// -1 stops the progress bar, so only the placeholder is drawn.
							RemoteCachedImageView.this.downloadProgress = -1;
							RemoteCachedImageView.this.invalidate();
							break;
						}
					}
				};

				downloader.download(url, cached, handler);
			}
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		BitmapDrawable oldDrawable = null;
		try {
			// A drawable that is not a BitmapDrawable throws here; the catch-all absorbs it, and
			// the new drawable is still set below.
			oldDrawable = (BitmapDrawable) this.getDrawable();
			super.setImageDrawable(null);

			// The old bitmap is recycled only when it came from this view's own load, so
			// placeholders and drawables set by callers stay usable.
			if (oldDrawable != null && oldDrawable == downloadedDrawable) {
				Bitmap bmp = oldDrawable.getBitmap();
				Log.v("RemoteCachedImageView", "Throwing away old bitmap: " + bmp);
				if (bmp != null) {
					bmp.recycle();
				}
			}
		} catch (Throwable ex) {
			// don't care about any of this, just wanted to let the GC know
			// one way or another whether this was hanging around
		} finally {
			// Cleared on every path; callers that loaded the new drawable themselves must set it
			// again afterwards.
			downloadedDrawable = null;
		}

		super.setImageDrawable(drawable);
	}

	/**
	 * Compares the current drawable's intrinsic width and height; a square image counts as
	 * portrait.
	 */
	public boolean isLandscape() {
		Drawable d = this.getDrawable();
		return d.getIntrinsicWidth() > d.getIntrinsicHeight();
	}
}
