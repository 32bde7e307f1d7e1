/*
 * Looks up the announcement row's date text, photo, content text, subject text and bubble layout
 * in the source and stores each in the matching ViewHolder field. Unbind nulls all five so the
 * holder no longer references the views.
 */
package com.calverix.ttt.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calverix.ttt.R;

public class AnnouncementCursorAdapter$ViewHolder$$ViewBinder<T extends AnnouncementCursorAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each findRequiredView fails if its id is missing from the source, so the item layout must
    // contain all five ids.
    view = finder.findRequiredView(source, R.id.item_chatting_createdtime_textview, "field 'createDateTextView'");
    target.createDateTextView = finder.castView(view, R.id.item_chatting_createdtime_textview, "field 'createDateTextView'");
    view = finder.findRequiredView(source, R.id.item_chatting_photo_imageview, "field 'photoImageView'");
    target.photoImageView = finder.castView(view, R.id.item_chatting_photo_imageview, "field 'photoImageView'");
    view = finder.findRequiredView(source, R.id.item_chatting_content_textview, "field 'contentTextView'");
    target.contentTextView = finder.castView(view, R.id.item_chatting_content_textview, "field 'contentTextView'");
    view = finder.findRequiredView(source, R.id.item_chatting_subject_textview, "field 'subjectTextView'");
    target.subjectTextView = finder.castView(view, R.id.item_chatting_subject_textview, "field 'subjectTextView'");
    view = finder.findRequiredView(source, R.id.item_chatting_from_layout, "field 'bubbleLayout'");
    // bubbleLayout is typed as a plain View, so the found view is assigned without castView.
    target.bubbleLayout = view;
  }

  @Override public void unbind(T target) {
    target.createDateTextView = null;
    target.photoImageView = null;
    target.contentTextView = null;
    target.subjectTextView = null;
    target.bubbleLayout = null;
  }
}
