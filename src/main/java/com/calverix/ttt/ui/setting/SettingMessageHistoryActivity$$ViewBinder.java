/*
 * Looks up the activity's action-bar views, history list, empty-state text and swipe layout by id,
 * and stores each one in the matching field of the target. It also routes clicks on the back
 * layout to the target's doBack. The activity calls bind after setContentView, because the ids are
 * looked up in that view tree. unbind clears the same six fields.
 */
package com.calverix.ttt.ui.setting;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calverix.ttt.R;

public class SettingMessageHistoryActivity$$ViewBinder<T extends com.calverix.ttt.ui.setting.SettingMessageHistoryActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // ButterKnife's findRequiredView throws when the id is absent from the view tree, and the
    // quoted description names the field in that error. castView then converts the view to the
    // field's declared type.
    view = finder.findRequiredView(source, R.id.activity_message_history_listView, "field 'mMessageHistoryListView'");
    target.mMessageHistoryListView = finder.castView(view, R.id.activity_message_history_listView, "field 'mMessageHistoryListView'");
    view = finder.findRequiredView(source, R.id.activity_message_history_emptyview_text, "field 'emptyTextView'");
    target.emptyTextView = finder.castView(view, R.id.activity_message_history_emptyview_text, "field 'emptyTextView'");
    view = finder.findRequiredView(source, R.id.swype, "field 'swypeLayout'");
    target.swypeLayout = finder.castView(view, R.id.swype, "field 'swypeLayout'");
    view = finder.findRequiredView(source, R.id.actionBar_back_textview, "field 'actionBarBackText'");
    target.actionBarBackText = finder.castView(view, R.id.actionBar_back_textview, "field 'actionBarBackText'");
    view = finder.findRequiredView(source, R.id.actionBar_title_textview, "field 'actionBarTitleText'");
    target.actionBarTitleText = finder.castView(view, R.id.actionBar_title_textview, "field 'actionBarTitleText'");
    view = finder.findRequiredView(source, R.id.actionBar_action_textview, "field 'actionBarActionText'");
    target.actionBarActionText = finder.castView(view, R.id.actionBar_action_textview, "field 'actionBarActionText'");
    // The back layout is only wired to a click handler and is not stored in a field, so unbind has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.actionBar_back_layout, "method 'doBack'");
    // DebouncingOnClickListener drops further clicks until the current one has been dispatched, so
    // a burst of taps on the back layout produces a single doBack call.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.doBack(p0);
        }
      });
  }

  /**
   * Clears the fields in the same order that bind filled them.
   */
  @Override public void unbind(T target) {
    target.mMessageHistoryListView = null;
    target.emptyTextView = null;
    target.swypeLayout = null;
    target.actionBarBackText = null;
    target.actionBarTitleText = null;
    target.actionBarActionText = null;
  }
}
