package com.calverix.ttt.ui;

import android.app.Activity;

import com.calverix.ttt.App;

/**
 * Base of the screens that carry the custom action bar (include_action_bar).
 */
public class MyActionBarActivity extends Activity {

	public App getApp() {
		return (App) getApplication();
	}
}
