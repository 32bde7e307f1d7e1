/*
 * Binds the popup activity's two view fields by looking each required view up by id in the source
 * and casting it to the field's type, then clears both fields again on unbind.
 */
package com.calverix.ttt.ui.dialog;

import android.view.View;

import butterknife.ButterKnife;

import com.calverix.ttt.R;

/**
 * A view binder which adapts {@link com.calverix.ttt.ui.dialog.VoicePopupWindow} (and its subclasses)
 * to be bound by {@link butterknife.ButterKnife}.
 */
public class VoicePopupWindow$$ViewBinder<T extends com.calverix.ttt.ui.dialog.VoicePopupWindow> implements ButterKnife.ViewBinder<T> {

  /**
   * The quoted field description only serves to name the field in the error ButterKnife raises
   * when a view is missing or has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.voice_pop_window_layout, "field 'mVoicePopWindowLayout'");
    target.mVoicePopWindowLayout = finder.castView(view, R.id.voice_pop_window_layout, "field 'mVoicePopWindowLayout'");
    view = finder.findRequiredView(source, R.id.voice_pop_window_record_button, "field 'mVoiceRecordButton'");
    target.mVoiceRecordButton = finder.castView(view, R.id.voice_pop_window_record_button, "field 'mVoiceRecordButton'");
  }

  /**
   * Dropping both references stops the target holding views after unbind.
   */
  @Override public void unbind(T target) {
    target.mVoicePopWindowLayout = null;
    target.mVoiceRecordButton = null;
  }
}
