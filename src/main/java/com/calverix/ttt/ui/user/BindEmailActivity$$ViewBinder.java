/*
 * Binds BindEmailActivity's views from its content view. It looks up each required view by id and
 * casts it into the matching field on the target. The save button and the action-bar back area get
 * debounced click listeners that call doBindEmail and doBack. unbind clears the three view fields
 * again.
 */
package com.calverix.ttt.ui.user;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calverix.ttt.R;

public class BindEmailActivity$$ViewBinder<T extends BindEmailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is not in the activity's content view, so every id bound
    // here must stay in the layout set before binding.
    view = finder.findRequiredView(source, R.id.activity_bind_email_edittext, "field 'bindEmailEditText'");
    target.bindEmailEditText = finder.castView(view, R.id.activity_bind_email_edittext, "field 'bindEmailEditText'");
    view = finder.findRequiredView(source, R.id.activity_bind_email_button, "field 'saveButton' and method 'doBindEmail'");
    target.saveButton = finder.castView(view, R.id.activity_bind_email_button, "field 'saveButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.doBindEmail(view);
        }
      });
    view = finder.findRequiredView(source, R.id.actionBar_title_textview, "field 'actionBarTitleText'");
    target.actionBarTitleText = finder.castView(view, R.id.actionBar_title_textview, "field 'actionBarTitleText'");
    view = finder.findRequiredView(source, R.id.actionBar_back_layout, "method 'doBack'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.doBack(view);
        }
      });
  }

  @Override public void unbind(T target) {
    target.bindEmailEditText = null;
    target.saveButton = null;
    target.actionBarTitleText = null;
  }
}
