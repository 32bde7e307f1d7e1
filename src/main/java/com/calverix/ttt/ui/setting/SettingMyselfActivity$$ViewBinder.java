/*
 * Connects SettingMyselfActivity to its inflated layout. bind looks up each view by resource id,
 * stores six of them in the activity's fields, and attaches click listeners that forward taps to
 * the activity's handler methods. unbind clears those six fields again. The activity calls bind
 * after setting its content view, so every lookup runs against its own layout. findRequiredView
 * fails with an exception naming the field or method from its description string when an id is
 * absent, and castView fails the same way when the view is of another type.
 */
package com.calverix.ttt.ui.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calverix.ttt.R;

public class SettingMyselfActivity$$ViewBinder<T extends SettingMyselfActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each step looks up a view by id and then casts it into a target field, gives it a click
   * listener, or both. The description string only feeds the error message, so it must stay in
   * step with the field and method names.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.activity_about_submenu_new_mark, "field 'aboutNewMarkImgView'");
    target.aboutNewMarkImgView = finder.castView(view, R.id.activity_about_submenu_new_mark, "field 'aboutNewMarkImgView'");
    view = finder.findRequiredView(source, R.id.activity_default_portrait_imageview, "field 'mPortraitImageView'");
    target.mPortraitImageView = finder.castView(view, R.id.activity_default_portrait_imageview, "field 'mPortraitImageView'");
    view = finder.findRequiredView(source, R.id.activity_tel_textview, "field 'mTelTextView'");
    target.mTelTextView = finder.castView(view, R.id.activity_tel_textview, "field 'mTelTextView'");
    view = finder.findRequiredView(source, R.id.activity_balance_textview, "field 'mBalanceTextView'");
    target.mBalanceTextView = finder.castView(view, R.id.activity_balance_textview, "field 'mBalanceTextView'");
    // This one id serves both a field and a handler, so the single lookup is cast into
    // actionBarActionImage and then given the listener that calls doSystemSettingInfo.
    view = finder.findRequiredView(source, R.id.actionBar_action_imageview, "field 'actionBarActionImage' and method 'doSystemSettingInfo'");
    target.actionBarActionImage = finder.castView(view, R.id.actionBar_action_imageview, "field 'actionBarActionImage'");
    // DebouncingOnClickListener ignores a tap that follows too closely on a previous one, so a
    // fast double tap does not open the general settings screen twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.doSystemSettingInfo(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.actionBar_title_textview, "field 'actionBarTitleText'");
    target.actionBarTitleText = finder.castView(view, R.id.actionBar_title_textview, "field 'actionBarTitleText'");
    // From here on the ids serve only handlers, so the looked-up view is not stored. Each layout
    // just gets a listener that passes the clicked view on to the named activity method.
    view = finder.findRequiredView(source, R.id.activity_action_announcement_layout, "method 'doAnnouncement'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.doAnnouncement(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.activity_action_wallet_layout, "method 'doRecharge'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.doRecharge(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.activity_action_message_history_layout, "method 'doMessageHistory'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.doMessageHistory(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.activity_verify_layout, "method 'doVerify'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.doVerify(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.activity_help_layout, "method 'doHelp'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.doHelp(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.activity_qa_layout, "method 'doQa'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.doQa(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.activity_about_layout, "method 'doAbout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.doAbout(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.activity_userinfo_layout, "method 'doUserInfo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.doUserInfo(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.actionBar_back_layout, "method 'doBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.doBack(p0);
      }
    });
  }

  /**
   * Only the six stored fields are nulled; the listeners set in bind stay on their views.
   */
  @Override public void unbind(T target) {
    target.aboutNewMarkImgView = null;
    target.mPortraitImageView = null;
    target.mTelTextView = null;
    target.mBalanceTextView = null;
    target.actionBarActionImage = null;
    target.actionBarTitleText = null;
  }
}
