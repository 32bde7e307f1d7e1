/*
 * Binds ImageViewActivity's image view and progress bar from the layout to its fields, failing
 * with the quoted field name if either is missing. The unbind method nulls both references.
 */
package com.calverix.ttt.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.calverix.ttt.R;

public class ImageViewActivity$$ViewBinder<T extends ImageViewActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.activity_image_imageview, "field 'imageImageView'");
    target.imageImageView = finder.castView(view, R.id.activity_image_imageview, "field 'imageImageView'");
    view = finder.findRequiredView(source, R.id.activity_image_progress_bar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.activity_image_progress_bar, "field 'progressBar'");
  }

  @Override public void unbind(T target) {
    target.imageImageView = null;
    target.progressBar = null;
  }
}
