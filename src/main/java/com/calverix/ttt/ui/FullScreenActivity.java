/*
 * Displays a string from the launching intent across the whole screen and closes on a tap.
 */
package com.calverix.ttt.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calverix.ttt.R;

/**
 * Shows the "message" extra in large type; a tap closes it.
 */
public class FullScreenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_full_screen);
		TextView messageView = (TextView) findViewById(R.id.activity_full_screen_message_textview);
		// An absent extra gives null, which TextView shows as empty text.
		messageView.setText(getIntent().getStringExtra("message"));
		messageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
