/*
 * Builds the app's dialogs from one layout, dialog_my_custom, whose title, message, button and
 * list views are made visible only when the builder has something for them. The Builder collects
 * the title, message and button settings. create() turns them into a message dialog and
 * createMenu() into a list of rows; both start from inflate(), which sets up the window and the
 * title. A Builder can be reused, since each call makes a new dialog from the settings at that
 * moment.
 */
package com.calverix.ttt.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calverix.ttt.R;
import com.calverix.ttt.widget.MyCustomDialogMenuArrayAdapter;

/**
 * The app's dialog: a title, then a message with up to two buttons, or a menu of rows.
 */
public class MyCustomDialog extends Dialog {

	public MyCustomDialog(Context context) {
		super(context);
	}

	/**
	 * One menu row; an iconResID of 0 shows no icon.
	 */
	public static class IconTitle {
		public String title;
		public int iconResID;

		public IconTitle(String title, int iconResID) {
			this.title = title;
			this.iconResID = iconResID;
		}
	}

	/**
	 * create and createMenu read the settings when called, so setters must come first; a later
	 * change affects only the next dialog built.
	 */
	public static class Builder {
		private final Context context;
		private String title;
		private String message;
		private int positiveTextId;
		private int negativeTextId;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			positiveTextId = textId;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			negativeTextId = textId;
			negativeListener = listener;
			return this;
		}

		/**
		 * Button listeners close the dialog themselves (dialog.dismiss()).
		 */
		public MyCustomDialog create() {
			// The message view is made visible only when a message was set; otherwise it keeps the
			// visibility the layout gives it.
			final MyCustomDialog dialog = inflate();
			TextView messageView = (TextView) dialog.findViewById(R.id.dialog_my_custom_message_textview);
			if (message != null) {
				messageView.setVisibility(View.VISIBLE);
				messageView.setText(message);
			}
			// Each button appears only when given a text id. With only setPositiveButton called,
			// the dialog shows one button; with neither called, it shows none.
			setButton(dialog, (Button) dialog.findViewById(R.id.dialog_my_custom_positive_button),
					positiveTextId, positiveListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) dialog.findViewById(R.id.dialog_my_custom_negative_button),
					negativeTextId, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		/**
		 * A tap on a row closes the dialog and hands the row's index to the listener as which.
		 */
		public MyCustomDialog createMenu(String[] items, final DialogInterface.OnClickListener listener) {
			final MyCustomDialog dialog = inflate();
			MyCustomDialogMenuArrayAdapter adapter = new MyCustomDialogMenuArrayAdapter(context);
			// Every row gets icon 0, so no menu row shows an icon.
			for (String item : items) {
				adapter.add(new IconTitle(item, 0));
			}
			ListView listView = (ListView) dialog.findViewById(R.id.dialog_my_custom_menu_listview);
			listView.setVisibility(View.VISIBLE);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Dismissing before calling the listener lets the listener open another dialog
					// while this one is already gone. For example, with items {"A", "B"}, a tap on
					// B passes which 1.
					dialog.dismiss();
					if (listener != null)
						listener.onClick(dialog, position);
				}
			});
			return dialog;
		}

		private MyCustomDialog inflate() {
			MyCustomDialog dialog = new MyCustomDialog(context);
			// requestWindowFeature must come before setContentView, or Android throws.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_my_custom);
			// Applied after setContentView so the window spans the screen width, with its height
			// fitted to the content.
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			TextView titleView = (TextView) dialog.findViewById(R.id.dialog_my_custom_title_textview);
			if (title != null) {
				titleView.setVisibility(View.VISIBLE);
				titleView.setText(title);
			}
			return dialog;
		}

		private void setButton(final MyCustomDialog dialog, Button button, int textId,
				final DialogInterface.OnClickListener listener, final int which) {
			// A text id of 0 means the button was never set, so it keeps the layout's visibility
			// and gets no click listener.
			if (textId == 0)
				return;
			button.setVisibility(View.VISIBLE);
			button.setText(textId);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With a null listener a tap does nothing, and the dialog does not close.
					if (listener != null)
						listener.onClick(dialog, which);
				}
			});
		}
	}
}
