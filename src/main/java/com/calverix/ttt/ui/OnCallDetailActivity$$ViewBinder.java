/*
 * Connects an OnCallDetailActivity's view fields and two click handlers to views in a layout, and
 * later clears those fields. bind looks up each view by resource id through the finder, casts it
 * to the field's type and stores it on the target. It also gives the intro text and the back area
 * listeners that call the activity's methods. unbind sets to null each of the 17 fields that bind
 * assigned, but it leaves the click listeners on the views.
 */
package com.calverix.ttt.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calverix.ttt.R;

/**
 * The bound T extends OnCallDetailActivity, so the binder also accepts subclasses of the activity.
 * The activity's fields are package-private, which lets this class in the same package assign them
 * directly.
 */
public class OnCallDetailActivity$$ViewBinder<T extends OnCallDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The finder decides how views are looked up in source. Each field follows the same two steps:
   * findRequiredView fails with the given description if the id is absent, then castView converts
   * the view to the field's declared type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text is used only to name the field or method in the error raised when the view
    // or cast fails.
    view = finder.findRequiredView(source, R.id.actionBar_title_textview, "field 'actionBarTitleText'");
    target.actionBarTitleText = finder.castView(view, R.id.actionBar_title_textview, "field 'actionBarTitleText'");
    view = finder.findRequiredView(source, R.id.activity_header_title_textview, "field 'headerTitleText'");
    target.headerTitleText = finder.castView(view, R.id.activity_header_title_textview, "field 'headerTitleText'");
    view = finder.findRequiredView(source, R.id.activity_reviews_voice_good_button, "field 'reviewsVoiceGoodButton'");
    target.reviewsVoiceGoodButton = finder.castView(view, R.id.activity_reviews_voice_good_button, "field 'reviewsVoiceGoodButton'");
    view = finder.findRequiredView(source, R.id.activity_reviews_voice_general_button, "field 'reviewsVoiceGeneralButton'");
    target.reviewsVoiceGeneralButton = finder.castView(view, R.id.activity_reviews_voice_general_button, "field 'reviewsVoiceGeneralButton'");
    view = finder.findRequiredView(source, R.id.activity_reviews_voice_bad_button, "field 'reviewsVoiceBadButton'");
    target.reviewsVoiceBadButton = finder.castView(view, R.id.activity_reviews_voice_bad_button, "field 'reviewsVoiceBadButton'");
    view = finder.findRequiredView(source, R.id.activity_reviews_user_good_button, "field 'reviewsUserGoodButton'");
    target.reviewsUserGoodButton = finder.castView(view, R.id.activity_reviews_user_good_button, "field 'reviewsUserGoodButton'");
    view = finder.findRequiredView(source, R.id.activity_reviews_user_general_button, "field 'reviewsUserGeneralButton'");
    target.reviewsUserGeneralButton = finder.castView(view, R.id.activity_reviews_user_general_button, "field 'reviewsUserGeneralButton'");
    view = finder.findRequiredView(source, R.id.activity_reviews_user_bad_button, "field 'reviewsUserBadButton'");
    target.reviewsUserBadButton = finder.castView(view, R.id.activity_reviews_user_bad_button, "field 'reviewsUserBadButton'");
    view = finder.findRequiredView(source, R.id.activity_status_layout, "field 'mStatusView'");
    target.mStatusView = finder.castView(view, R.id.activity_status_layout, "field 'mStatusView'");
    view = finder.findRequiredView(source, R.id.activity_status_textview, "field 'mStatusTextView'");
    target.mStatusTextView = finder.castView(view, R.id.activity_status_textview, "field 'mStatusTextView'");
    view = finder.findRequiredView(source, R.id.activity_status_next_imageView, "field 'mStatusNextView'");
    target.mStatusNextView = finder.castView(view, R.id.activity_status_next_imageView, "field 'mStatusNextView'");
    view = finder.findRequiredView(source, R.id.activity_start_time_textview, "field 'mStartTimeTextView'");
    target.mStartTimeTextView = finder.castView(view, R.id.activity_start_time_textview, "field 'mStartTimeTextView'");
    view = finder.findRequiredView(source, R.id.activity_end_time_textview, "field 'mEndTimeTextView'");
    target.mEndTimeTextView = finder.castView(view, R.id.activity_end_time_textview, "field 'mEndTimeTextView'");
    view = finder.findRequiredView(source, R.id.activity_charge_length_textview, "field 'mChargeLengthTextView'");
    target.mChargeLengthTextView = finder.castView(view, R.id.activity_charge_length_textview, "field 'mChargeLengthTextView'");
    view = finder.findRequiredView(source, R.id.activity_fee_textview, "field 'mTranslatorFeeTextView'");
    target.mTranslatorFeeTextView = finder.castView(view, R.id.activity_fee_textview, "field 'mTranslatorFeeTextView'");
    view = finder.findRequiredView(source, R.id.activity_reviews_content_textview, "field 'mUserCommentTextView'");
    target.mUserCommentTextView = finder.castView(view, R.id.activity_reviews_content_textview, "field 'mUserCommentTextView'");
    // mReviewView is declared as a plain View, so the found view is assigned without a cast.
    view = finder.findRequiredView(source, R.id.activity_reviews_layout, "field 'mReviewView'");
    target.mReviewView = view;
    // No field holds this view. It is looked up only to attach the listener, so the description
    // names the method instead.
    view = finder.findRequiredView(source, R.id.activity_introduction_textview, "method 'gotoFeeIntroduceActivity'");
    // DebouncingOnClickListener drops clicks that arrive before the previous click has finished
    // being handled. A quick double tap therefore opens the fee screen once, not twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          // p0 is the view that was clicked, passed on unchanged to the activity's handler.
          target.gotoFeeIntroduceActivity(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.actionBar_back_layout, "method 'doBack'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          // Same debounced forwarding as above, here to the back handler.
          target.doBack(p0);
        }
      });
  }

  /**
   * After this call the activity's view fields are null, so any code that reads them later would
   * see null.
   */
  @Override public void unbind(T target) {
    target.actionBarTitleText = null;
    target.headerTitleText = null;
    target.reviewsVoiceGoodButton = null;
    target.reviewsVoiceGeneralButton = null;
    target.reviewsVoiceBadButton = null;
    target.reviewsUserGoodButton = null;
    target.reviewsUserGeneralButton = null;
    target.reviewsUserBadButton = null;
    target.mStatusView = null;
    target.mStatusTextView = null;
    target.mStatusNextView = null;
    target.mStartTimeTextView = null;
    target.mEndTimeTextView = null;
    target.mChargeLengthTextView = null;
    target.mTranslatorFeeTextView = null;
    target.mUserCommentTextView = null;
    target.mReviewView = null;
  }
}
