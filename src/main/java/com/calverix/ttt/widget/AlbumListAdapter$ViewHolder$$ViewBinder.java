/*
 * Binds the album grid holder's imageView to the view with id item_album_grid_image found in the
 * given source; findRequiredView fails if that id is absent, and unbind sets the field back to
 * null.
 */
package com.calverix.ttt.widget;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.calverix.ttt.R;

public class AlbumListAdapter$ViewHolder$$ViewBinder<T extends AlbumListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.item_album_grid_image, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.item_album_grid_image, "field 'imageView'");
  }

  @Override public void unbind(T target) {
    target.imageView = null;
  }
}
