/*
 * Connects each field of MessageHistoryArrayAdapter.ViewHolder to the view with the matching id in
 * one message history row, and later clears those references. bind looks up every id through the
 * Butter Knife finder. It assigns the plain layout containers as View and narrows the other
 * widgets with castView to each field's declared type. unbind sets the same sixteen fields back to
 * null. Both methods must cover the same fields, so a field added to the holder needs a lookup in
 * bind and a reset in unbind.
 */
package com.calverix.ttt.widget;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calverix.ttt.R;

// Generated code from Butter Knife. Do not modify!
public class MessageHistoryArrayAdapter$ViewHolder$$ViewBinder<T extends MessageHistoryArrayAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the row view passed to ButterKnife.bind. The single local view is reused for every
   * lookup, so each assignment must directly follow its own findRequiredView call. The quoted
   * description names the field in the error Butter Knife raises when a required id is absent from
   * the layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.item_from_on_call_layout, "field 'fromOnCallLayout'");
    target.fromOnCallLayout = view;
    view = finder.findRequiredView(source, R.id.item_from_voice_layout, "field 'fromVoiceLayout'");
    target.fromVoiceLayout = view;
    view = finder.findRequiredView(source, R.id.item_from_voice_imageview, "field 'fromVoiceImageView'");
    // castView turns the found view into the field's declared type; the id and description are
    // passed again so that a type mismatch is reported against this field.
    target.fromVoiceImageView = finder.castView(view, R.id.item_from_voice_imageview, "field 'fromVoiceImageView'");
    view = finder.findRequiredView(source, R.id.item_from_voice_play_process_bar, "field 'fromVoiceProgressBar'");
    target.fromVoiceProgressBar = finder.castView(view, R.id.item_from_voice_play_process_bar, "field 'fromVoiceProgressBar'");
    view = finder.findRequiredView(source, R.id.item_from_text_layout, "field 'fromTextLayout'");
    target.fromTextLayout = view;
    view = finder.findRequiredView(source, R.id.item_from_content_textview, "field 'fromContentTextView'");
    target.fromContentTextView = finder.castView(view, R.id.item_from_content_textview, "field 'fromContentTextView'");
    view = finder.findRequiredView(source, R.id.item_from_photo_layout, "field 'fromPhotoLayout'");
    target.fromPhotoLayout = view;
    view = finder.findRequiredView(source, R.id.item_from_photo_imageview, "field 'fromPhotoImageView'");
    target.fromPhotoImageView = finder.castView(view, R.id.item_from_photo_imageview, "field 'fromPhotoImageView'");
    view = finder.findRequiredView(source, R.id.item_to_content_textview, "field 'toContentTextView'");
    target.toContentTextView = finder.castView(view, R.id.item_to_content_textview, "field 'toContentTextView'");
    view = finder.findRequiredView(source, R.id.item_createdtime_textview, "field 'createdTimeTextView'");
    target.createdTimeTextView = finder.castView(view, R.id.item_createdtime_textview, "field 'createdTimeTextView'");
    view = finder.findRequiredView(source, R.id.item_fee_textview, "field 'feeTextView'");
    target.feeTextView = finder.castView(view, R.id.item_fee_textview, "field 'feeTextView'");
    view = finder.findRequiredView(source, R.id.item_action_layout, "field 'toActionLayout'");
    target.toActionLayout = view;
    view = finder.findRequiredView(source, R.id.item_tts_button, "field 'ttsButton'");
    target.ttsButton = finder.castView(view, R.id.item_tts_button, "field 'ttsButton'");
    view = finder.findRequiredView(source, R.id.item_full_screen_button, "field 'fullScreenButton'");
    target.fullScreenButton = finder.castView(view, R.id.item_full_screen_button, "field 'fullScreenButton'");
    view = finder.findRequiredView(source, R.id.item_copy_button, "field 'copyButton'");
    target.copyButton = finder.castView(view, R.id.item_copy_button, "field 'copyButton'");
    view = finder.findRequiredView(source, R.id.item_share_button, "field 'shareButton'");
    target.shareButton = finder.castView(view, R.id.item_share_button, "field 'shareButton'");
  }

  /**
   * After this the holder's fields are all null, so reading them again requires another bind
   * against a row view.
   */
  @Override public void unbind(T target) {
    target.fromOnCallLayout = null;
    target.fromVoiceLayout = null;
    target.fromVoiceImageView = null;
    target.fromVoiceProgressBar = null;
    target.fromTextLayout = null;
    target.fromContentTextView = null;
    target.fromPhotoLayout = null;
    target.fromPhotoImageView = null;
    target.toContentTextView = null;
    target.createdTimeTextView = null;
    target.feeTextView = null;
    target.toActionLayout = null;
    target.ttsButton = null;
    target.fullScreenButton = null;
    target.copyButton = null;
    target.shareButton = null;
  }
}
