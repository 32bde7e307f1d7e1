/*
 * Connects SettingRechargeHistoryActivity to its layout. bind looks up five views by id into the
 * activity's fields and wires the action-bar back layout to doBack, and unbind nulls those five
 * fields. findRequiredView and castView throw with the quoted field or method name when an id is
 * missing or the view has another type.
 */
package com.calverix.ttt.ui.setting;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calverix.ttt.R;

public class SettingRechargeHistoryActivity$$ViewBinder<T extends SettingRechargeHistoryActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.activity_recharge_history_listView, "field 'mRechargeHistoryListView'");
    target.mRechargeHistoryListView = finder.castView(view, R.id.activity_recharge_history_listView, "field 'mRechargeHistoryListView'");
    view = finder.findRequiredView(source, R.id.activity_recharge_history_emptyview_text, "field 'emptyTextView'");
    target.emptyTextView = finder.castView(view, R.id.activity_recharge_history_emptyview_text, "field 'emptyTextView'");
    view = finder.findRequiredView(source, R.id.swype, "field 'swypeLayout'");
    target.swypeLayout = finder.castView(view, R.id.swype, "field 'swypeLayout'");
    view = finder.findRequiredView(source, R.id.actionBar_back_textview, "field 'actionBarBackText'");
    target.actionBarBackText = finder.castView(view, R.id.actionBar_back_textview, "field 'actionBarBackText'");
    view = finder.findRequiredView(source, R.id.actionBar_title_textview, "field 'actionBarTitleText'");
    target.actionBarTitleText = finder.castView(view, R.id.actionBar_title_textview, "field 'actionBarTitleText'");
    // The back layout is only a click target, so it is not stored. The debounced listener keeps a
    // quick double tap from running doBack twice in a row.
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
   * The click listener on the back layout is left in place.
   */
  @Override public void unbind(T target) {
    target.mRechargeHistoryListView = null;
    target.emptyTextView = null;
    target.swypeLayout = null;
    target.actionBarBackText = null;
    target.actionBarTitleText = null;
  }
}
