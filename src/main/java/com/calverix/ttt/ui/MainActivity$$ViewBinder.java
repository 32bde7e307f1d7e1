/*
 * Binds a MainActivity instance to its inflated layout. bind looks up each required view by
 * resource id through the ButterKnife Finder, casts it into the matching target field, and
 * attaches click listeners that forward to doMyself and doSelectLang2. The description strings
 * name the field or method, so a layout missing one of these ids fails inside bind rather than
 * later. unbind nulls the six view fields but leaves the click listeners on their views.
 */
package com.calverix.ttt.ui;

import android.view.View;

import com.calverix.ttt.R;

public class MainActivity$$ViewBinder<T extends com.calverix.ttt.ui.MainActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.activity_lang1_textview, "field 'mLang1TextView'");
    target.mLang1TextView = finder.castView(view, R.id.activity_lang1_textview, "field 'mLang1TextView'");
    view = finder.findRequiredView(source, R.id.activity_lang1_flag_imageview, "field 'mLang1ImageView'");
    target.mLang1ImageView = finder.castView(view, R.id.activity_lang1_flag_imageview, "field 'mLang1ImageView'");
    view = finder.findRequiredView(source, R.id.activity_lang2_textview, "field 'mLang2TextView'");
    target.mLang2TextView = finder.castView(view, R.id.activity_lang2_textview, "field 'mLang2TextView'");
    view = finder.findRequiredView(source, R.id.activity_lang2_flag_imageview, "field 'mLang2ImageView'");
    target.mLang2ImageView = finder.castView(view, R.id.activity_lang2_flag_imageview, "field 'mLang2ImageView'");
    view = finder.findRequiredView(source, R.id.activity_history_listview, "field 'mMessageListView'");
    target.mMessageListView = finder.castView(view, R.id.activity_history_listview, "field 'mMessageListView'");
    view = finder.findRequiredView(source, R.id.activity_desc_layout, "field 'mDescView'");
    // mDescView is declared as a plain View, so the found view is assigned without a cast.
    target.mDescView = view;
    view = finder.findRequiredView(source, R.id.actionBar_action_imageview, "method 'doMyself'");
    // DebouncingOnClickListener ignores a click that follows another too closely, so a quick
    // double tap on the action icon opens the settings screen once.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(android.view.View p0) {
          target.doMyself(p0);
        }
      }
    );
    view = finder.findRequiredView(source, R.id.activity_lang2_layout, "method 'doSelectLang2'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(android.view.View p0) {
          target.doSelectLang2(p0);
        }
      }
    );
  }

  @Override public void unbind(T target) {
    target.mLang1TextView = null;
    target.mLang1ImageView = null;
    target.mLang2TextView = null;
    target.mLang2ImageView = null;
    target.mMessageListView = null;
    target.mDescView = null;
  }
}
