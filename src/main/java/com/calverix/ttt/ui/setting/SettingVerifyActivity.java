/*
 * Opens the verification help page through AgreementActivity, with a fixed key and title in place
 * of the intent extra.
 */
package com.calverix.ttt.ui.setting;

import com.calverix.ttt.R;

public class SettingVerifyActivity extends AgreementActivity {

	@Override
	protected String getKey() {
		return "help/ttt_verify";
	}

	@Override
	protected int getTitleRes() {
		return R.string.myself_verify;
	}
}
