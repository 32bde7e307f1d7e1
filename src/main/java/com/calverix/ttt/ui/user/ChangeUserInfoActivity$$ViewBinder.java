/*
 * Binds ChangeUserInfoActivity's views: the full-name field, the two error labels, the portrait
 * image, the two agreement checkboxes and the action-bar title. Debounced click listeners route
 * taps on the portrait, the save button, the two agreement texts and the back area to the matching
 * activity methods. Some views are looked up only to attach a listener and are never stored in a
 * field.
 */
package com.calverix.ttt.ui.user;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calverix.ttt.R;

public class ChangeUserInfoActivity$$ViewBinder<T extends ChangeUserInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup uses findRequiredView, which throws when the id is not in the activity's content
    // view. A layout change that drops any of these ids therefore fails at bind time instead of
    // later.
    view = finder.findRequiredView(source, R.id.activity_change_profile_fullname_text, "field 'mfullnameTextView'");
    target.mfullnameTextView = finder.castView(view, R.id.activity_change_profile_fullname_text, "field 'mfullnameTextView'");
    view = finder.findRequiredView(source, R.id.activity_change_profile_fullname_error_text, "field 'fullnameTextError'");
    target.fullnameTextError = finder.castView(view, R.id.activity_change_profile_fullname_error_text, "field 'fullnameTextError'");
    view = finder.findRequiredView(source, R.id.activity_change_profile_checked_error_text, "field 'checkedTextError'");
    target.checkedTextError = finder.castView(view, R.id.activity_change_profile_checked_error_text, "field 'checkedTextError'");
    // The portrait view is both stored and made clickable, so one lookup serves the field and the
    // changePortrait listener.
    view = finder.findRequiredView(source, R.id.activity_change_profile_portrait_imageview, "field 'mPortraitImageView' and method 'changePortrait'");
    target.mPortraitImageView = finder.castView(view, R.id.activity_change_profile_portrait_imageview, "field 'mPortraitImageView'");
    // DebouncingOnClickListener ignores further taps on any debounced view until a posted
    // re-enable runs on the main thread, so a quick double tap calls the handler once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.changePortrait(view);
        }
      });
    view = finder.findRequiredView(source, R.id.activity_change_profile_agreement_terms_and_conditions_checkbox, "field 'mAgreementTermsAndConditionsCheckbox'");
    target.mAgreementTermsAndConditionsCheckbox = finder.castView(view, R.id.activity_change_profile_agreement_terms_and_conditions_checkbox, "field 'mAgreementTermsAndConditionsCheckbox'");
    view = finder.findRequiredView(source, R.id.activity_change_profile_agreement_privacy_policy_checkbox, "field 'mAgreementPrivacyPolicyCheckbox'");
    target.mAgreementPrivacyPolicyCheckbox = finder.castView(view, R.id.activity_change_profile_agreement_privacy_policy_checkbox, "field 'mAgreementPrivacyPolicyCheckbox'");
    view = finder.findRequiredView(source, R.id.actionBar_title_textview, "field 'actionBarTitleText'");
    target.actionBarTitleText = finder.castView(view, R.id.actionBar_title_textview, "field 'actionBarTitleText'");
    // The save button, agreement texts and back area are found only to attach listeners; their
    // references are not kept.
    view = finder.findRequiredView(source, R.id.activity_change_profile_button, "method 'saveUser'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.saveUser(view);
        }
      });
    view = finder.findRequiredView(source, R.id.activity_change_profile_agreement_privacy_policy_textview, "method 'setting_agreement_privacy_policy'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.setting_agreement_privacy_policy(view);
        }
      });
    view = finder.findRequiredView(source, R.id.activity_change_profile_agreement_terms_and_conditions_textview, "method 'setting_agreement_terms_and_conditions'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.setting_agreement_terms_and_conditions(view);
        }
      });
    view = finder.findRequiredView(source, R.id.actionBar_back_layout, "method 'doBack'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.doBack(view);
        }
      });
  }

  /**
   * Clears the seven stored view references. The click listeners attached in bind remain on their
   * views.
   */
  @Override public void unbind(T target) {
    target.mfullnameTextView = null;
    target.fullnameTextError = null;
    target.checkedTextError = null;
    target.mPortraitImageView = null;
    target.mAgreementTermsAndConditionsCheckbox = null;
    target.mAgreementPrivacyPolicyCheckbox = null;
    target.actionBarTitleText = null;
  }
}
