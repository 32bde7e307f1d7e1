/*
 * Shows one photo. onCreate takes the path from EXTRA_PHOTO_PATH, turns it into a server address
 * with the app's stored server info, and hands it to the shared image loader. When loading
 * completes, the progress bar is hidden and the path is stored on the view. Failure and
 * cancellation leave the progress bar showing.
 */
package com.calverix.ttt.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.calverix.ttt.App;
import com.calverix.ttt.R;
import com.calverix.ttt.utils.ImageManager;

public class ImageViewActivity extends Activity {
	public static final String EXTRA_PHOTO_PATH = "EXTRA_PHOTO_PATH";
    @Bind(R.id.activity_image_imageview)
    ImageView imageImageView;
    @Bind(R.id.activity_image_progress_bar)
    ProgressBar progressBar;
	private App app;

	public App getApp() {
		return app;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (App) getApplicationContext();

		setContentView(R.layout.activity_image_view);
        ButterKnife.bind(this);

		// Assumes the intent carries extras.
		final String photoPath = getIntent().getExtras().getString(
				EXTRA_PHOTO_PATH);

		ImageManager.imageLoader.displayImage(getApp().readServerAppInfo().getServerOriginal(photoPath), imageImageView,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						progressBar.setVisibility(View.GONE);
						// The tag holds the original path, not the server address that was loaded.
						imageImageView.setTag(photoPath);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}
				});
	}

}
