/*
 * Looks up and casts the views a QA list row's holder needs, assigns them to that holder, and
 * clears them again on unbind.
 */
package com.calverix.ttt.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calverix.ttt.R;

public class QaAdapter$ViewHolder$$ViewBinder<T extends QaAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required, and the quoted field name is the description used in any error, so a
   * row layout missing one of these ids fails at bind time.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listitem_qa_create_date, "field 'createDateTextView'");
    target.createDateTextView = finder.castView(view, R.id.listitem_qa_create_date, "field 'createDateTextView'");
    view = finder.findRequiredView(source, R.id.listitem_qa_question, "field 'questionTextView'");
    target.questionTextView = finder.castView(view, R.id.listitem_qa_question, "field 'questionTextView'");
    view = finder.findRequiredView(source, R.id.listitem_qa_answer, "field 'answerTextView'");
    target.answerTextView = finder.castView(view, R.id.listitem_qa_answer, "field 'answerTextView'");
    // The two container views are stored without castView because their fields are plain View.
    view = finder.findRequiredView(source, R.id.listitem_qa_from_view, "field 'questionView'");
    target.questionView = view;
    view = finder.findRequiredView(source, R.id.listitem_qa_to_view, "field 'answerView'");
    target.answerView = view;
  }

  /**
   * Nulls every field that bind set, so the holder keeps no reference to the row's views.
   */
  @Override public void unbind(T target) {
    target.createDateTextView = null;
    target.questionTextView = null;
    target.answerTextView = null;
    target.questionView = null;
    target.answerView = null;
  }
}
