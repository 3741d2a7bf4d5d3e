/*
 * Shows one downloaded ad image as a view sized to that image. The constructor downloads, on the
 * calling thread, the main bitmap for the current orientation and, when landingHtml is 1, a second
 * preloading bitmap that callers read through getPreloadingBitmap. Measuring and drawing use only
 * the main bitmap; without it the view asks for 1x1 pixels and draws nothing. Detaching recycles
 * the main bitmap, and nothing here downloads it again.
 */
package com.dalvavel.adsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;

@SuppressLint("ViewConstructor")
public class DalvavelAdView extends View {
	/**
	 * Main image: the only bitmap that is measured and drawn, and the one that is recycled and
	 * cleared on detach.
	 */
	private Bitmap bitmap;
	/**
	 * Fetched only when landingHtml is 1; it is never drawn or recycled by this view.
	 */
	private Bitmap preloadingBitmap;
	private boolean debugMode;
	private Context context;

	public DalvavelAdView(Context context, String portraitUrl,
			String landscapeUrl, String prepreloadingInsideAppBrowserLandscape,
			String prepreloadingInsideAppBrowserPortrait, int landingHtml, boolean isDebugMode) {
		super(context);
		debugMode = isDebugMode;
		this.context = context;
		downloadBitmaps(portraitUrl, landscapeUrl, isDebugMode);
		if(landingHtml == 1) {
			downloadPrelandingBitmaps(prepreloadingInsideAppBrowserPortrait, prepreloadingInsideAppBrowserLandscape, isDebugMode);
		}
	}

	private void downloadBitmaps(String portraitUrl, String landscapeUrl,
			boolean isDebugMode) {
		if (isDebugMode) {
			Log.i("Dalvavel ", "Bitmap download from urls: \n portrait: "
					+ portraitUrl + " \n landscape: " + landscapeUrl);
		}
		// Orientation is read once, at construction; any value other than landscape, including
		// undefined, falls back to the portrait URL, and a later rotation does not fetch again.
		int currentOrientation = getResources().getConfiguration().orientation;
		if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			bitmap = AdDownloaderManager.downloadBitmap(landscapeUrl,
					isDebugMode);
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					invalidate();
				}
			});

		} else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
			bitmap = AdDownloaderManager.downloadBitmap(portraitUrl,
					isDebugMode);
			
		} else {
			bitmap = AdDownloaderManager.downloadBitmap(portraitUrl,
					isDebugMode);
		}
	}
	
	private void downloadPrelandingBitmaps(String portraitUrl, String landscapeUrl,
			boolean isDebugMode){
		int currentOrientation = getResources().getConfiguration().orientation;
		if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			setPreloadingBitmap(AdDownloaderManager.downloadBitmap(landscapeUrl,
					isDebugMode));
		} else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
			setPreloadingBitmap(AdDownloaderManager.downloadBitmap(portraitUrl,
					isDebugMode));
		} else {
			setPreloadingBitmap(AdDownloaderManager.downloadBitmap(portraitUrl,
					isDebugMode));
		}
	}

	private void drawBitmap(Canvas canvas) {
		Paint paint = new Paint();
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, 0, 0, paint);
		}
	}

	private void measureBitmap(int widthMeasureSpec, int heightMeasureSpec) {
		if (bitmap != null) {
			// resolveSize keeps the bitmap size within the parent's limits: a 320x50 bitmap under
			// an AT_MOST 1080 width spec measures 320 wide, while an EXACTLY 1080 spec gives 1080.
			setMeasuredDimension(
					resolveSize(bitmap.getWidth(), widthMeasureSpec),
					resolveSize(bitmap.getHeight(), heightMeasureSpec));
			if (debugMode) {
				Log.i("Dalvavel",
						"Measured width: " + bitmap.getWidth() + " height:"
								+ bitmap.getHeight());
			}
		} else {
			if (debugMode) {
				Log.e("Dalvavel", "Bitmap is null not measuring");
			}
			// With no bitmap the view requests 1, so under an AT_MOST or UNSPECIFIED spec it
			// measures 1 pixel in each direction.
			setMeasuredDimension(resolveSize(1, widthMeasureSpec),
					resolveSize(1, heightMeasureSpec));
		}
	}

	public Bitmap getPreloadingBitmap() {
		return preloadingBitmap;
	}

	@Override
	protected void onDetachedFromWindow() {
		// If the view is attached again afterwards, it measures 1x1 and draws nothing, since the
		// bitmap is only downloaded in the constructor.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap != null) {
			drawBitmap(canvas);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The super call sets a measured size first; measureBitmap then overwrites it, so the size
		// based on the bitmap is the one that counts.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureBitmap(widthMeasureSpec, heightMeasureSpec);
	}

	public void setPreloadingBitmap(Bitmap preloadingBitmap) {
		this.preloadingBitmap = preloadingBitmap;
	}
}
