/*
 * Opens the fee introduction help page through AgreementActivity, with a fixed key and title in
 * place of the intent extra.
 */
package com.calverix.ttt.ui.setting;

import com.calverix.ttt.R;

public class SettingFeeIntroduceActivity extends AgreementActivity {

	@Override
	protected String getKey() {
		return "help/ttt_fee_introduction";
	}

	@Override
	protected int getTitleRes() {
		return R.string.qav_detail_fee_introduction;
	}
}
