/*
 * Fills a list row for each question-and-answer map, showing its date, question and answer, and
 * lets a long press on either bubble copy that text to the clipboard. getView inflates
 * item_qa_full only when no recycled row is passed and keeps the holder in the row's tag. It then
 * binds the create_date, question and answer keys from the item map. doCopy is shared by both
 * long-press listeners.
 */
package com.calverix.ttt.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.calverix.ttt.R;
import com.calverix.ttt.utils.Utils;

import java.util.Map;

public class QaAdapter extends ArrayAdapter<Map<String, String>> {

	class ViewHolder {
		@Bind(R.id.listitem_qa_create_date)
		TextView createDateTextView;
		@Bind(R.id.listitem_qa_question)
		TextView questionTextView;
		@Bind(R.id.listitem_qa_answer)
		TextView answerTextView;

		@Bind(R.id.listitem_qa_from_view)
		View questionView;

		@Bind(R.id.listitem_qa_to_view)
		View answerView;

		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}

	private final LayoutInflater viewInflater;

	/**
	 * viewResourceId only reaches the superclass; getView always inflates item_qa_full.
	 */
	public QaAdapter(Context context, int viewResourceId) {
		super(context, viewResourceId);

		viewInflater = LayoutInflater.from(getContext());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A recycled row already carries its holder in its tag, so the view lookup is skipped.
		if (convertView == null) {
			convertView = viewInflater.inflate(R.layout.item_qa_full, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Map<String, String> item = getItem(position);
		holder.createDateTextView.setText(item.get("create_date"));
		holder.questionTextView.setText(item.get("question"));
		// With no answer the bubble becomes INVISIBLE and still takes its space; the else branch
		// must set VISIBLE because a recycled row may have been hidden for an earlier item.
		if (Utils.isEmpty(item.get("answer"))) {
			holder.answerView.setVisibility(View.INVISIBLE);
		} else {
			holder.answerView.setVisibility(View.VISIBLE);
			holder.answerTextView.setText(item.get("answer"));
		}

		// Listeners are replaced on every bind so they capture the current item rather than the
		// item a recycled row showed before. Returning true consumes the long press even when
		// nothing is copied.
		holder.questionView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				String content = item.get("question");
				if (!Utils.isEmpty(content)) {
					doCopy(content);
				}
				return true;
			}
		});

		holder.answerView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				String content = item.get("answer");
				if (!Utils.isEmpty(content)) {
					doCopy(content);
				}
				return true;
			}
		});

		return convertView;
	}

	/**
	 * Puts the content on the clipboard as plain text with a null label, then shows a short toast.
	 */
	private void doCopy(String content) {
		ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(
				Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText(null, content));

		Toast.makeText(getContext(), getContext().getString(R.string.already_copy_to_clipboard),
				Toast.LENGTH_SHORT).show();
	}
}
