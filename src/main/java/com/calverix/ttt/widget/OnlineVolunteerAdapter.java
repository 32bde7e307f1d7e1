/*
 * Array adapter that shows each OnlineVolunteer as one line of text in the given row layout.
 */
package com.calverix.ttt.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calverix.ttt.R;
import com.calverix.ttt.model.OnlineVolunteer;
import com.calverix.ttt.utils.Utils;

/**
 * Rows of the volunteers who answered a call request: the name, or the phone when there is none.
 */
public class OnlineVolunteerAdapter extends ArrayAdapter<OnlineVolunteer> {

	public OnlineVolunteerAdapter(Context context, int resource) {
		// Passing the TextView id lets the superclass inflate or reuse the row and fill that view
		// with the item's toString(), which getView then overwrites.
		super(context, resource, R.id.item_online_volunteer_name_textview);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		OnlineVolunteer volunteer = getItem(position);
		TextView nameView = (TextView) view.findViewById(R.id.item_online_volunteer_name_textview);
		nameView.setText(Utils.isEmpty(volunteer.getFullname()) ? volunteer.getTel() : volunteer.getFullname());
		return view;
	}
}
