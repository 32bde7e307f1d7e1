/*
 * Binds the views of UserInfoActivity's layout to the activity's fields and wires five click
 * targets to its handler methods. bind looks up each view by id in source, assigns it to a field,
 * attaches a debouncing click listener to some, or does both, and unbind later clears the fields.
 * Lookups run in a fixed order, and the first required view missing from the layout stops binding
 * with an error that carries the quoted description.
 */
package com.calverix.ttt.ui.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calverix.ttt.R;

public class UserInfoActivity$$ViewBinder<T extends UserInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error if the id is absent, so a layout without this id cannot
    // be bound at all; the string only appears in that error message.
    view = finder.findRequiredView(source, R.id.activity_default_portrait_imageview, "field 'mPortraitImageView' and method 'changePhoto'");
    target.mPortraitImageView = finder.castView(view, R.id.activity_default_portrait_imageview, "field 'mPortraitImageView'");
    // DebouncingOnClickListener drops rapid repeat taps, so a double tap opens ChangePhotoActivity
    // only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.changePhoto(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.activity_nickname_textview, "field 'mNickNameTextView'");
    target.mNickNameTextView = finder.castView(view, R.id.activity_nickname_textview, "field 'mNickNameTextView'");
    view = finder.findRequiredView(source, R.id.activity_account_textview, "field 'mAccountTextView'");
    target.mAccountTextView = finder.castView(view, R.id.activity_account_textview, "field 'mAccountTextView'");
    view = finder.findRequiredView(source, R.id.activity_bind_email_layout, "field 'mBindEmailView' and method 'doBindEmail'");
    // The bind-email row is stored as a plain View with no cast, because the activity only toggles
    // its visibility.
    target.mBindEmailView = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.doBindEmail(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.actionBar_title_textview, "field 'actionBarTitleText'");
    target.actionBarTitleText = finder.castView(view, R.id.actionBar_title_textview, "field 'actionBarTitleText'");
    view = finder.findRequiredView(source, R.id.actionBar_back_textview, "field 'actionBarBackText'");
    target.actionBarBackText = finder.castView(view, R.id.actionBar_back_textview, "field 'actionBarBackText'");
    // The logout, change-password and back-layout views are only given listeners and are never
    // stored in a field, so unbind has nothing of theirs to clear.
    view = finder.findRequiredView(source, R.id.activity_logout_button, "method 'doLogout'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.doLogout(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.activity_change_password_layout, "method 'doChangePassword'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.doChangePassword(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.actionBar_back_layout, "method 'doBack'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.doBack(p0);
        }
      });
  }

  /**
   * Only the six stored fields are nulled; click listeners stay attached to their views, which
   * still reference target.
   */
  @Override public void unbind(T target) {
    target.mPortraitImageView = null;
    target.mNickNameTextView = null;
    target.mAccountTextView = null;
    target.mBindEmailView = null;
    target.actionBarTitleText = null;
    target.actionBarBackText = null;
  }
}
