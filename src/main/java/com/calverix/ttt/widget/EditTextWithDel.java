/*
 * Plain EditText subclass with no added behaviour; only the two-argument constructor that layout
 * inflation calls exists.
 */
package com.calverix.ttt.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The app's text box (BindEmailActivity's e-mail field).
 */
public class EditTextWithDel extends EditText {

	public EditTextWithDel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
