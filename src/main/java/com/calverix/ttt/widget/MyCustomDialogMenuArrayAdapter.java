/*
 * Turns MyCustomDialog.IconTitle items into menu rows, each with an optional title and an optional
 * icon. getView inflates a row once and keeps its ViewHolder as the view's tag so the row can be
 * reused. It then shows or hides each widget based on the item's values.
 */
package com.calverix.ttt.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.calverix.ttt.R;
import com.calverix.ttt.ui.dialog.MyCustomDialog;
import com.calverix.ttt.utils.Utils;

public class MyCustomDialogMenuArrayAdapter extends ArrayAdapter<MyCustomDialog.IconTitle> {
    private final static int mResource = R.layout.item_my_custom_dialog_menu;
    private final LayoutInflater mInflater;

    public MyCustomDialogMenuArrayAdapter(Context context) {
        super(context, mResource);

        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder itemHolder;
        View view = convertView;

        // Recycled rows reuse the holder stored in their tag, so the widget lookup runs only for
        // newly inflated rows.
        if (convertView == null) {
            view = mInflater.inflate(mResource, parent, false);
            itemHolder = new ViewHolder(view);
            view.setTag(itemHolder);
        } else {
            itemHolder = (ViewHolder) view.getTag();
        }

        MyCustomDialog.IconTitle item = this.getItem(position);
        // titleView
        if (Utils.isEmpty(item.title)) {
            itemHolder.menuTextView.setVisibility(View.GONE);
        } else {
            itemHolder.menuTextView.setVisibility(View.VISIBLE);
            itemHolder.menuTextView.setText(item.title);
        }

        // A resource id of zero or below is taken to mean the item has no icon, so the image view
        // is hidden instead of being set.
        if (item.iconResID <= 0) {
            itemHolder.menuIconView.setVisibility(View.GONE);
        } else {
            itemHolder.menuIconView.setVisibility(View.VISIBLE);
            itemHolder.menuIconView.setImageResource(item.iconResID);
        }

        return view;
    }

    static class ViewHolder {

        @Bind(R.id.item_my_custom_dialog_menu_title_textview)
        TextView menuTextView;

        @Bind(R.id.item_my_custom_dialog_menu_icon_imageview)
        ImageView menuIconView;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
