/*
 * Supplies grid cells for a photo album, where each item is a map whose "path" entry names a local
 * file. getView inflates a cell on first use, stores a ViewHolder in the cell's tag and sizes its
 * image as a square. Recycled cells reuse that holder. Every cell hands a file URI to the shared
 * ImageManager loader.
 */
package com.calverix.ttt.widget;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.calverix.ttt.App;
import com.calverix.ttt.R;
import com.calverix.ttt.utils.ImageManager;
import com.calverix.ttt.utils.Utils;

import java.util.Map;

public class AlbumListAdapter extends ArrayAdapter<Map<String, String>> {
	class ViewHolder {
		@Bind(R.id.item_album_grid_image)
		ImageView imageView;

		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}

	private final App app;

	private final LayoutInflater viewInflater;

	public AlbumListAdapter(App app, Context context, int resource) {
		super(context, resource);
		this.app = app;
		viewInflater = LayoutInflater.from(getContext());
	}

	public App getApp() {
		return app;
	}

	@Override
	public long getItemId(int position) {
		// The item id is the position itself, so an item's id changes whenever items before it are
		// added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = viewInflater.inflate(R.layout.item_photo_album_image,
					parent, false);
			holder = new ViewHolder(convertView);
			// The cell's tag holds the holder, while the image view's own tag holds the last
			// requested URI; the two tags are separate.
			convertView.setTag(holder);

			// Sizing happens only for freshly inflated cells; recycled cells keep the layout
			// params set here.
			setItemSize(holder.imageView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> photoData = getItem(position);
		String path = "file://" + photoData.get("path");

		// A recycled cell already showing this path skips a new load. The tag is set as soon as
		// the load is requested, not when it finishes.
		if (!path.equals(holder.imageView.getTag())) {
			ImageManager.imageLoader.displayImage(path, holder.imageView,
					ImageManager.getOptionsPortrait(getApp()), null);
			holder.imageView.setTag(path);
		}

		return convertView;
	}

	private void setItemSize(View itemView) {
		RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) itemView
				.getLayoutParams();

		Point displaySize = Utils.getDisplaySize(itemView.getContext());

		// Both sides come from the display width, giving square cells three to a row: a
		// 1080-pixel-wide display yields 360 by 360. The cast above requires the image's parent in
		// the item layout to be a RelativeLayout.
		imageParams.width = displaySize.x / 3;
		imageParams.height = displaySize.x / 3;

		itemView.setLayoutParams(imageParams);
	}
}
