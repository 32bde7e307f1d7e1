/*
 * Connects a QavFeedbackActivity instance to the views of its inflated layout. bind looks up each
 * id in source through the ButterKnife Finder, casts the view to the declared field type and
 * stores it on target. It then wires two click handlers that forward to the activity's
 * startReviews and doBack methods. unbind clears the same twenty-one fields so the activity no
 * longer holds the views. Every lookup is required, so bind must run after the layout is set; the
 * activity triggers it through ButterKnife.bind(this) right after setContentView.
 */
package com.calverix.ttt.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calverix.ttt.R;
import com.calverix.ttt.widget.XCFlowLayout;

/**
 * The generic bound lets one binder serve QavFeedbackActivity and any subclass, since it only
 * touches package-visible fields and methods declared on that class.
 */
public class QavFeedbackActivity$$ViewBinder<T extends QavFeedbackActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up with findRequiredView, which fails with an error naming the quoted
   * field or method when the id is absent from source. A layout change that drops any of these ids
   * therefore breaks binding at startup instead of leaving a null field. castView then converts
   * the view to the field's declared type, and a view of the wrong class also fails here with the
   * same description.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.actionBar_title_textview, "field 'actionBarTitleText'");
    target.actionBarTitleText = finder.castView(view, R.id.actionBar_title_textview, "field 'actionBarTitleText'");
    view = finder.findRequiredView(source, R.id.activity_reviews_voice_good_layout, "field 'reviewsVoiceGoodLayout'");
    target.reviewsVoiceGoodLayout = finder.castView(view, R.id.activity_reviews_voice_good_layout, "field 'reviewsVoiceGoodLayout'");
    view = finder.findRequiredView(source, R.id.activity_reviews_voice_general_layout, "field 'reviewsVoiceGeneralLayout'");
    target.reviewsVoiceGeneralLayout = finder.castView(view, R.id.activity_reviews_voice_general_layout, "field 'reviewsVoiceGeneralLayout'");
    view = finder.findRequiredView(source, R.id.activity_reviews_voice_bad_layout, "field 'reviewsVoiceBadLayout'");
    target.reviewsVoiceBadLayout = finder.castView(view, R.id.activity_reviews_voice_bad_layout, "field 'reviewsVoiceBadLayout'");
    view = finder.findRequiredView(source, R.id.activity_reviews_user_good_layout, "field 'reviewsUserGoodLayout'");
    target.reviewsUserGoodLayout = finder.castView(view, R.id.activity_reviews_user_good_layout, "field 'reviewsUserGoodLayout'");
    view = finder.findRequiredView(source, R.id.activity_reviews_user_general_layout, "field 'reviewsUserGeneralLayout'");
    target.reviewsUserGeneralLayout = finder.castView(view, R.id.activity_reviews_user_general_layout, "field 'reviewsUserGeneralLayout'");
    view = finder.findRequiredView(source, R.id.activity_reviews_user_bad_layout, "field 'reviewsUserBadLayout'");
    target.reviewsUserBadLayout = finder.castView(view, R.id.activity_reviews_user_bad_layout, "field 'reviewsUserBadLayout'");
    view = finder.findRequiredView(source, R.id.activity_reviews_voice_good_imageview, "field 'reviewsVoiceGoodImageView'");
    target.reviewsVoiceGoodImageView = finder.castView(view, R.id.activity_reviews_voice_good_imageview, "field 'reviewsVoiceGoodImageView'");
    view = finder.findRequiredView(source, R.id.activity_reviews_voice_general_imageview, "field 'reviewsVoiceGeneralImageView'");
    target.reviewsVoiceGeneralImageView = finder.castView(view, R.id.activity_reviews_voice_general_imageview, "field 'reviewsVoiceGeneralImageView'");
    view = finder.findRequiredView(source, R.id.activity_reviews_voice_bad_imageview, "field 'reviewsVoiceBadImageView'");
    target.reviewsVoiceBadImageView = finder.castView(view, R.id.activity_reviews_voice_bad_imageview, "field 'reviewsVoiceBadImageView'");
    view = finder.findRequiredView(source, R.id.activity_reviews_user_good_imageview, "field 'reviewsUserGoodImageView'");
    target.reviewsUserGoodImageView = finder.castView(view, R.id.activity_reviews_user_good_imageview, "field 'reviewsUserGoodImageView'");
    view = finder.findRequiredView(source, R.id.activity_reviews_user_general_imageview, "field 'reviewsUserGeneralImageView'");
    target.reviewsUserGeneralImageView = finder.castView(view, R.id.activity_reviews_user_general_imageview, "field 'reviewsUserGeneralImageView'");
    view = finder.findRequiredView(source, R.id.activity_reviews_user_bad_imageview, "field 'reviewsUserBadImageView'");
    target.reviewsUserBadImageView = finder.castView(view, R.id.activity_reviews_user_bad_imageview, "field 'reviewsUserBadImageView'");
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
    // The text field bound here is read by startReviews when feedback is sent and overwritten
    // whenever a keyword chip is tapped.
    view = finder.findRequiredView(source, R.id.activity_reviews_content_edit, "field 'reviewsContent'");
    target.reviewsContent = finder.castView(view, R.id.activity_reviews_content_edit, "field 'reviewsContent'");
    // The flow layout receives one TextView per keyword in setupComponents, so it has to be bound
    // before that method runs.
    view = finder.findRequiredView(source, R.id.activity_reviews_xcflowlayout, "field 'mXCFlowLayout'");
    target.mXCFlowLayout = finder.castView(view, R.id.activity_reviews_xcflowlayout, "field 'mXCFlowLayout'");
    // The save control and the back area are not kept as fields, only given listeners, so unbind
    // has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.activity_reviews_content_save, "method 'startReviews'");
    // DebouncingOnClickListener ignores further clicks until it re-enables itself, so a quick
    // double tap on save normally reaches startReviews once rather than sending two requests and
    // finishing twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.startReviews();
      }
    });
    view = finder.findRequiredView(source, R.id.actionBar_back_layout, "method 'doBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        // doBack receives the clicked view, while startReviews is called with no argument,
        // matching the two method signatures on the activity.
        target.doBack(p0);
      }
    });
  }

  /**
   * Only the twenty-one field references are cleared; the click listeners set in bind stay
   * attached to their views.
   */
  @Override public void unbind(T target) {
    target.actionBarTitleText = null;
    target.reviewsVoiceGoodLayout = null;
    target.reviewsVoiceGeneralLayout = null;
    target.reviewsVoiceBadLayout = null;
    target.reviewsUserGoodLayout = null;
    target.reviewsUserGeneralLayout = null;
    target.reviewsUserBadLayout = null;
    target.reviewsVoiceGoodImageView = null;
    target.reviewsVoiceGeneralImageView = null;
    target.reviewsVoiceBadImageView = null;
    target.reviewsUserGoodImageView = null;
    target.reviewsUserGeneralImageView = null;
    target.reviewsUserBadImageView = null;
    target.reviewsVoiceGoodButton = null;
    target.reviewsVoiceGeneralButton = null;
    target.reviewsVoiceBadButton = null;
    target.reviewsUserGoodButton = null;
    target.reviewsUserGeneralButton = null;
    target.reviewsUserBadButton = null;
    target.reviewsContent = null;
    target.mXCFlowLayout = null;
  }
}
