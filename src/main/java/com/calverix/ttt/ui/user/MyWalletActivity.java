/*
 * Shows the user's balance and fills a plain list with recharge price rows from RechargePriceTask.
 * A row opens the recharge history. Prices are fetched once in onCreate, while the balance is read
 * from the stored user on every onResume.
 */
package com.calverix.ttt.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calverix.ttt.R;
import com.calverix.ttt.task.GenericTask;
import com.calverix.ttt.task.TaskAdapter;
import com.calverix.ttt.task.TaskResult;
import com.calverix.ttt.task.impl.RechargePriceTask;
import com.calverix.ttt.ui.MyActionBarActivity;
import com.calverix.ttt.ui.setting.SettingRechargeHistoryActivity;
import com.calverix.ttt.utils.Utils;

import java.text.NumberFormat;
import java.util.Map;

/**
 * Balance, the server's recharge prices (shown only) and a row to the recharge history.
 */
public class MyWalletActivity extends MyActionBarActivity {

	private ArrayAdapter<String> mPriceAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wallet);
		setupActionBar(R.string.myself_wallet);

		mPriceAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.activity_my_wallet_price_listview)).setAdapter(mPriceAdapter);
		// Opens the history with the slide-in transition, the reverse of the one this screen's
		// onBackPressed plays.
		findViewById(R.id.activity_my_wallet_recharge_history_layout).setOnClickListener(v -> {
			startActivity(new Intent(this, SettingRechargeHistoryActivity.class));
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		});

		RechargePriceTask task = new RechargePriceTask(getApp());
		task.setListener(new TaskAdapter() {
			@Override
			public void onPostExecute(GenericTask task, TaskResult result) {
				if (result == TaskResult.OK) {
					// Each price is a map whose "amount", "price" and "currency" values fill the
					// row format string in that order.
					for (Map<String, String> price : ((RechargePriceTask) task).getRechargePriceList())
						mPriceAdapter.add(getString(R.string.setting_recharge_price_row,
								price.get("amount"), price.get("price"), price.get("currency")));
				} else if (!Utils.isEmpty(task.getMsg())) {
					Toast.makeText(MyWalletActivity.this, task.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
		});
		task.execute();
	}

	@Override
	protected void onResume() {
		// Reading in onResume shows the stored balance again whenever the screen comes back to the
		// front. NumberFormat uses the device locale, so 12345 shows as "12,345" in an English
		// locale.
		super.onResume();
		((TextView) findViewById(R.id.activity_my_wallet_balance_textview)).setText(
				NumberFormat.getNumberInstance().format(getApp().readUser().getBalance()));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
