/*
 * Shows the introduction screen, whose start button opens MainActivity.
 */
package com.calverix.ttt.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calverix.ttt.R;

/**
 * Shown once after sign-up: what the app does, and a button into the main screen.
 */
public class IntroductionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_introduction);
		findViewById(R.id.activity_introduction_start_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(IntroductionActivity.this, MainActivity.class));
				// finish() removes this screen from the back stack, so pressing back on the main
				// screen does not return here.
				finish();
			}
		});
	}
}
