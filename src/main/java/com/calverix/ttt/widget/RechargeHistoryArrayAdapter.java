/*
 * Shows each recharge record, a map with memo, amount and create_date keys, as an
 * item_recharge_history row. getView reuses a recycled row and its tagged holder when one is
 * passed. It converts create_date through DateCommonUtils.convUtcDateString with the
 * DF_yyyyMMddHHmmss pattern, then sets the three texts.
 */
package com.calverix.ttt.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.calverix.ttt.App;
import com.calverix.ttt.R;
import com.calverix.ttt.utils.DateCommonUtils;

import java.util.Map;

public class RechargeHistoryArrayAdapter extends ArrayAdapter<Map<String, String>> {

	static class ViewHolder {
		@Bind(R.id.item_recharge_memo_textview)
		TextView rechargeMemoTextView;
		@Bind(R.id.item_recharge_amount_textview)
		TextView rechargeAmountTextView;
		@Bind(R.id.item_recharge_createdtime_textview)
		TextView rechargeCreateTimeTextView;

		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}

	/**
	 * The same layout id goes to the superclass and is inflated in getView.
	 */
	private static final int mResource = R.layout.item_recharge_history;
	private final App app;

	private final String TAG = "com.calverix.ttt."
			+ RechargeHistoryArrayAdapter.class.getSimpleName();
	private final LayoutInflater mInflater;
	private View mOpenView;

	public RechargeHistoryArrayAdapter(
			Context context) {
		super(context, mResource);
		// The cast requires the application object to be an App, otherwise the constructor throws
		// ClassCastException.
		app = (App) context.getApplicationContext();

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public App getApp() {
		return app;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, String> recharge = getItem(position);
		final String memo = recharge.get("memo");
		final String amount = recharge.get("amount");
		final String create_date = recharge.get("create_date");
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater
					.inflate(mResource, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder); //为view设置标签
		}else{
			holder = (ViewHolder) convertView.getTag(); //取出holder
		}


		// Only the date is converted; memo and amount are shown exactly as stored in the map.
		final String createdTime = DateCommonUtils
				.convUtcDateString(create_date,
						DateCommonUtils.DF_yyyyMMddHHmmss);
		holder.rechargeCreateTimeTextView.setText(createdTime);
		holder.rechargeMemoTextView.setText(memo);
		holder.rechargeAmountTextView.setText(amount);
		
		return convertView;
	}

}
