/*
 * Looks up the memo, amount and created-time text views in a recharge history row, casts them to
 * TextView and assigns them to the holder; unbind clears them.
 */
package com.calverix.ttt.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calverix.ttt.R;

public class RechargeHistoryArrayAdapter$ViewHolder$$ViewBinder<T extends RechargeHistoryArrayAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so a layout lacking one of these ids fails here rather than later in
   * getView.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.item_recharge_memo_textview, "field 'rechargeMemoTextView'");
    target.rechargeMemoTextView = finder.castView(view, R.id.item_recharge_memo_textview, "field 'rechargeMemoTextView'");
    view = finder.findRequiredView(source, R.id.item_recharge_amount_textview, "field 'rechargeAmountTextView'");
    target.rechargeAmountTextView = finder.castView(view, R.id.item_recharge_amount_textview, "field 'rechargeAmountTextView'");
    view = finder.findRequiredView(source, R.id.item_recharge_createdtime_textview, "field 'rechargeCreateTimeTextView'");
    target.rechargeCreateTimeTextView = finder.castView(view, R.id.item_recharge_createdtime_textview, "field 'rechargeCreateTimeTextView'");
  }

  /**
   * Resets the same three fields that bind set.
   */
  @Override public void unbind(T target) {
    target.rechargeMemoTextView = null;
    target.rechargeAmountTextView = null;
    target.rechargeCreateTimeTextView = null;
  }
}
