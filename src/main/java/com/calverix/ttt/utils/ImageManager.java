/*
 * Static image helpers: the shared Universal Image Loader instance, display options and a
 * placeholder bitmap both built lazily, and EXIF-based rotation. readPictureDegree and
 * rotateBitmap go together: the first gives the angle for a photo file, and the second turns a
 * decoded bitmap by that angle. mCameraImgPath is static state that other code writes and reads.
 */
package com.calverix.ttt.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import com.calverix.ttt.App;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;

public class ImageManager {
	private static final String TAG = ImageManager.class.getSimpleName();

	public static ImageLoader imageLoader = ImageLoader.getInstance();

	// Where the camera was told to write its last photo (MainActivity.doCamera).
	public static String mCameraImgPath;

	/**
	 * Both are built on first use and reused for every later caller.
	 */
	private static DisplayImageOptions optionsPortrait;
	private static Bitmap defaultLandscape;

	/**
	 * Empty, failed and loading images show a plain gray placeholder.
	 */
	public static DisplayImageOptions getOptionsPortrait(App app) {
		if (optionsPortrait == null) {
			// RGB_565 drops alpha and uses two bytes per pixel, half of ARGB_8888.
			// considerExifParams lets the loader apply the photo's orientation.
			optionsPortrait = new DisplayImageOptions.Builder()
					.showImageOnLoading(android.R.color.darker_gray)
					.showImageForEmptyUri(android.R.color.darker_gray)
					.showImageOnFail(android.R.color.darker_gray)
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}
		return optionsPortrait;
	}

	/**
	 * A plain 16:9 gray bitmap for rows without a picture.
	 */
	public static Bitmap getDefaultLandscape(Context context) {
		if (defaultLandscape == null) {
			// 320 by 180 is 16:9; this one bitmap is shared by every caller.
			defaultLandscape = Bitmap.createBitmap(320, 180, Bitmap.Config.RGB_565);
			defaultLandscape.eraseColor(Color.LTGRAY);
		}
		return defaultLandscape;
	}

	/**
	 * The clockwise rotation the photo's EXIF orientation asks for: 0, 90, 180 or 270.
	 */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			// A missing tag reads as normal. Normal, flipped and transposed values all fall
			// through to 0.
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			// An unreadable file also yields 0.
			Log.e(TAG, "readPictureDegree", e);
		}
		return 0;
	}

	/**
	 * Returns the bitmap turned clockwise by angle degrees; 0 returns it unchanged.
	 */
	public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
		// Multiples of 360, including 0 and -360, and a null bitmap come back as passed.
		if (angle % 360 == 0 || bitmap == null)
			return bitmap;
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// A new bitmap is returned with filtering on, and the source is left as it is. For 90 or
		// 270, width and height swap.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}
}
