/*
 * Fills the two fields of MyCustomDialogMenuArrayAdapter.ViewHolder with the title text view and
 * the icon image view found by id in a menu row, narrowing each with castView. unbind sets both
 * fields back to null.
 */
package com.calverix.ttt.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calverix.ttt.R;

// Generated code from Butter Knife. Do not modify!
public class MyCustomDialogMenuArrayAdapter$ViewHolder$$ViewBinder<T extends MyCustomDialogMenuArrayAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * If either id is missing from the row, findRequiredView fails and the quoted field name appears
   * in its error message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.item_my_custom_dialog_menu_title_textview, "field 'menuTextView'");
    target.menuTextView = finder.castView(view, R.id.item_my_custom_dialog_menu_title_textview, "field 'menuTextView'");
    view = finder.findRequiredView(source, R.id.item_my_custom_dialog_menu_icon_imageview, "field 'menuIconView'");
    target.menuIconView = finder.castView(view, R.id.item_my_custom_dialog_menu_icon_imageview, "field 'menuIconView'");
  }

  @Override public void unbind(T target) {
    target.menuTextView = null;
    target.menuIconView = null;
  }
}
