/*
 * Binds GraffitiViewActivity's drawing container and memo text to its fields and routes the clear
 * and save button clicks to doClear and doSave. The unbind method nulls only the two field
 * references; the click listeners stay on the views.
 */
package com.calverix.ttt.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calverix.ttt.R;

public class GraffitiViewActivity$$ViewBinder<T extends GraffitiViewActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is absent from the layout, and the quoted description names
    // the member in that error.
    view = finder.findRequiredView(source, R.id.activity_graffti_view_layout, "field 'mLinearLayout'");
    target.mLinearLayout = finder.castView(view, R.id.activity_graffti_view_layout, "field 'mLinearLayout'");
    view = finder.findRequiredView(source, R.id.activity_graffti_view_memo_textview, "field 'mMemoText'");
    target.mMemoText = finder.castView(view, R.id.activity_graffti_view_memo_textview, "field 'mMemoText'");
    view = finder.findRequiredView(source, R.id.activity_graffti_view_clear_button, "method 'doClear'");
    // The debouncing listener ignores a repeat click that arrives before the previous one has been
    // released, so a quick double tap does not undo twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.doClear(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.activity_graffti_view_save_button, "method 'doSave'");
    // The same debouncing applies here, so a double tap on save does not write and upload two
    // files.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.doSave(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mLinearLayout = null;
    target.mMemoText = null;
  }
}
