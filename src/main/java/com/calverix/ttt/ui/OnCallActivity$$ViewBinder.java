/*
 * Wires an OnCallActivity's views to its fields and its cancel button to a click handler, then
 * clears the fields again. bind looks up each id in the source through the finder, requiring the
 * view to exist, casts it to the field's type and stores it on the target; the cancel button gets
 * a listener that forwards to onCallCancelClicked.
 */
package com.calverix.ttt.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calverix.ttt.R;

public class OnCallActivity$$ViewBinder<T extends com.calverix.ttt.ui.OnCallActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted description names the field in the error raised when a required id is missing
    // from the layout.
    view = finder.findRequiredView(source, R.id.activity_on_call_translator_listview, "field 'mTranslatorListView'");
    target.mTranslatorListView = finder.castView(view, R.id.activity_on_call_translator_listview, "field 'mTranslatorListView'");
    view = finder.findRequiredView(source, R.id.activity_on_call_progressBar_layout, "field 'mProgressBarView'");
    // No cast is needed because the progress bar layout field is typed as a plain View.
    target.mProgressBarView = view;
    view = finder.findRequiredView(source, R.id.activity_on_call_lang1_flag_img, "field 'lang1FlagImageView'");
    target.lang1FlagImageView = finder.castView(view, R.id.activity_on_call_lang1_flag_img, "field 'lang1FlagImageView'");
    view = finder.findRequiredView(source, R.id.activity_on_call_lang2_flag_img, "field 'lang2FlagImageView'");
    target.lang2FlagImageView = finder.castView(view, R.id.activity_on_call_lang2_flag_img, "field 'lang2FlagImageView'");
    view = finder.findRequiredView(source, R.id.activity_on_call_msg, "field 'msgTextView'");
    target.msgTextView = finder.castView(view, R.id.activity_on_call_msg, "field 'msgTextView'");
    view = finder.findRequiredView(source, R.id.activity_on_call_cancel_button, "method 'onCallCancelClicked'");
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap reaches
    // onCallCancelClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onCallCancelClicked(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the view fields are cleared; the click listener stays attached to the button.
    target.mTranslatorListView = null;
    target.mProgressBarView = null;
    target.lang1FlagImageView = null;
    target.lang2FlagImageView = null;
    target.msgTextView = null;
  }
}
