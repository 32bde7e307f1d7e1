/*
 * Renders rows of a chat cursor as announcement bubbles. newView inflates item_announcement and
 * attaches a ViewHolder as its tag. bindView parses the current row into a Chat and shows its time
 * of day, photo, content and subject, hiding each empty part. It also makes the bubble open the
 * chat's link when one is set. Photos go through the shared ImageManager loader, and each loaded
 * bitmap's size sets the photo's layout params.
 */
package com.calverix.ttt.widget;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.calverix.ttt.App;
import com.calverix.ttt.R;
import com.calverix.ttt.model.Chat;
import com.calverix.ttt.sqlite.TableContent;
import com.calverix.ttt.utils.ImageManager;
import com.calverix.ttt.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AnnouncementCursorAdapter extends CursorAdapter {

	public static class ViewHolder {
		@Bind(R.id.item_chatting_createdtime_textview)
		TextView createDateTextView;

		@Bind(R.id.item_chatting_photo_imageview)
		ImageView photoImageView;

		@Bind(R.id.item_chatting_content_textview)
		TextView contentTextView;

		@Bind(R.id.item_chatting_subject_textview)
		TextView subjectTextView;

		@Bind(R.id.item_chatting_from_layout)
		View bubbleLayout;

		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}

	protected final String TAG = "com.calverix.ttt." + AnnouncementCursorAdapter.class.getSimpleName();

	private final App app;
	private Context mContext;

	public App getApp() {
		return app;
	}

	protected LayoutInflater mInflater;

	public AnnouncementCursorAdapter(Context context, Cursor cursor) {
		// Passing false turns off auto-requery, so the adapter does not requery the cursor itself
		// when its data changes.
		super(context, cursor, false);
		this.app = (App) context.getApplicationContext();

		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public void bindView(View view, final Context context, Cursor cursor) {
		final Chat chat = TableContent.ChatTable.parseCursor(cursor);
		// The holder comes from the tag set in newView, so every row view must have been created
		// there.
		ViewHolder holder = (ViewHolder) view.getTag();

		// Only the hours and minutes of the creation timestamp are shown, in the device's default
		// time zone; a new formatter is built on every bind.
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		String datetimeStr = formatter.format(new Date(chat.getCreated_date()));
		holder.createDateTextView.setText(datetimeStr);

		bindFromPhotoView(chat, holder.photoImageView);

		// bindFromPhotoView always makes a non-null photo visible, so visibility is decided again
		// here from the file path.
		holder.photoImageView.setClickable(false);
		if (Utils.isEmpty(chat.getFilePath()))
			holder.photoImageView.setVisibility(View.GONE);
		else {
			holder.photoImageView.setVisibility(View.VISIBLE);
		}
		
		if (Utils.isEmpty(chat.getContent()))
			holder.contentTextView.setVisibility(View.GONE);
		else {
			holder.contentTextView.setText(chat.getContent());
			holder.contentTextView.setVisibility(View.VISIBLE);
		}
		
		if (Utils.isEmpty(chat.getSubject()))
			holder.subjectTextView.setVisibility(View.GONE);
		else {
			holder.subjectTextView.setText(chat.getSubject());
			holder.subjectTextView.setVisibility(View.VISIBLE);
		}

		// Row views are recycled, so the listener must be cleared; otherwise a row without a link
		// would keep the previous row's handler.
		if (Utils.isEmpty(chat.getLink()))
			holder.bubbleLayout.setOnClickListener(null);
		else
			holder.bubbleLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Any failure to start an activity for the link, such as no app handling the
					// URI, is swallowed and the tap does nothing.
					try {
						Intent browserIntent = new Intent(
								Intent.ACTION_VIEW, Uri.parse(chat.getLink()));
						context.startActivity(browserIntent);
					} catch (Exception e) {
					}
				}
			
			});
		
	}

	protected void bindFromPhotoView(final Chat chat,
			final ImageView photoImageView) {
		if (photoImageView != null) {
			photoImageView.setVisibility(View.VISIBLE);
			final String file_path = chat.getFilePath();
			if (!Utils.isEmpty(file_path)) {
				// The tag holds the path only after a load completes, so a view whose load is
				// pending or failed requests the same path again on the next bind.
				if (!file_path.equals(photoImageView.getTag())) {
					DisplayImageOptions options = ImageManager
							.getOptionsPortrait(getApp());
					ImageManager.imageLoader.displayImage(file_path,
							photoImageView, options,
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(
										String imageUri, View view,
										Bitmap loadedImage) {
									Point displaySize = Utils
											.getDisplaySize(mContext);
									int display_width = displaySize.x;
									int width = loadedImage.getWidth();
									int height = loadedImage.getHeight();
									// Scale down to fit the display width, keeping the aspect ratio
									if (display_width < width) {
										// Example: a 1080-pixel display and a 2160x1440 image give
										// height 1080*1440/2160 = 720 and width 1080; images no
										// wider than the display keep their own size.
										height = display_width * height / width;
										width = display_width;
									}

									LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
											width, height);
									imageParams.gravity = Gravity.CENTER_HORIZONTAL;
									photoImageView
											.setLayoutParams(imageParams);

									photoImageView.setTag(file_path);
								}

							});
				}
			} else {
				// With no file path the default landscape image is shown and the tag is cleared,
				// so a later bind with a real path is not skipped by the tag check.
				photoImageView
						.setImageBitmap(ImageManager.getDefaultLandscape(mContext));
				photoImageView.setTag(null);
			}
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The parent supplies layout params, but false keeps it from attaching the view; the list
		// adds the returned view itself.
		View view = mInflater.inflate(R.layout.item_announcement, parent, false);
		ViewHolder holder = new ViewHolder(view);
		view.setTag(holder);

		return view;
	}
}
