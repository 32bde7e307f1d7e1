/*
 * Lets the user rate a conversation on two rows of three choices, add a comment, then send the
 * rating in the background and close. onCreate binds the views, registers with the app's event
 * bus, reads the conversation id from the launch extras, builds the keyword chips and tile
 * listeners, then selects the defaults; onDestroy undoes the registration. Each tile toggles its
 * own button and clears the others in its row, and only these selected states decide the scores
 * that startReviews maps to 5, 3 or 1. Keyword chips copy their text into the comment box.
 */
package com.calverix.ttt.ui;

import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calverix.ttt.R;
import com.calverix.ttt.widget.XCFlowLayout;
import com.tencent.avsdk.Util;

public class QavFeedbackActivity extends MyActionBarActivity {
	private static final String TAG = QavFeedbackActivity.class.getSimpleName();

	@Bind(R.id.actionBar_title_textview)
	TextView actionBarTitleText;
	@Bind(R.id.activity_reviews_voice_good_layout)
	RelativeLayout reviewsVoiceGoodLayout;
	@Bind(R.id.activity_reviews_voice_general_layout)
	RelativeLayout reviewsVoiceGeneralLayout;
	@Bind(R.id.activity_reviews_voice_bad_layout)
	RelativeLayout reviewsVoiceBadLayout;
	@Bind(R.id.activity_reviews_user_good_layout)
	RelativeLayout reviewsUserGoodLayout;
	@Bind(R.id.activity_reviews_user_general_layout)
	RelativeLayout reviewsUserGeneralLayout;
	@Bind(R.id.activity_reviews_user_bad_layout)
	RelativeLayout reviewsUserBadLayout;
	@Bind(R.id.activity_reviews_voice_good_imageview)
	ImageView reviewsVoiceGoodImageView;
	@Bind(R.id.activity_reviews_voice_general_imageview)
	ImageView reviewsVoiceGeneralImageView;
	@Bind(R.id.activity_reviews_voice_bad_imageview)
	ImageView reviewsVoiceBadImageView;
	@Bind(R.id.activity_reviews_user_good_imageview)
	ImageView reviewsUserGoodImageView;
	@Bind(R.id.activity_reviews_user_general_imageview)
	ImageView reviewsUserGeneralImageView;
	@Bind(R.id.activity_reviews_user_bad_imageview)
	ImageView reviewsUserBadImageView;
	@Bind(R.id.activity_reviews_voice_good_button)
	Button reviewsVoiceGoodButton;
	@Bind(R.id.activity_reviews_voice_general_button)
	Button reviewsVoiceGeneralButton;
	@Bind(R.id.activity_reviews_voice_bad_button)
	Button reviewsVoiceBadButton;
	@Bind(R.id.activity_reviews_user_good_button)
	Button reviewsUserGoodButton;
	@Bind(R.id.activity_reviews_user_general_button)
	Button reviewsUserGeneralButton;
	@Bind(R.id.activity_reviews_user_bad_button)
	Button reviewsUserBadButton;
	@Bind(R.id.activity_reviews_content_edit)
	EditText reviewsContent;

	@Bind(R.id.activity_reviews_xcflowlayout)
	XCFlowLayout mXCFlowLayout;

	/**
	 * Filled from a string array resource in setupComponents; one chip is created per entry, so an
	 * empty array leaves the flow layout empty.
	 */
	String[] keywords;

	/**
	 * Identifies the conversation being rated and is passed unchanged to the feedback request.
	 */
	long mConversationId;
	/**
	 * Scores sent to the server, assigned only in startReviews; if a row has nothing selected its
	 * field keeps its previous value, which starts at 0.
	 */
	int userNetworkStar;
	int userTranslateStar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qav_feedback);

		// Must follow setContentView, because the generated binder requires every id to exist in
		// the inflated layout.
		ButterKnife.bind(this);

		// Paired with the unregister call in onDestroy; the two must stay together.
		getApp().mBus.register(this);

		parseExtras();
		// setupComponents greys all six images, so the colour reset for the default choices below
		// has to run after it or it would be overwritten.
		setupComponents();

		// Both rows start on the middle choice, shown in colour, so an untouched form saves 3 and 3.
		reviewsVoiceGeneralButton.setSelected(true);
		reviewsUserGeneralButton.setSelected(true);
		reviewsVoiceGeneralImageView.setColorFilter(null);
		reviewsUserGeneralImageView.setColorFilter(null);
	}

	private void parseExtras() {
		Bundle bundle = getIntent().getExtras();

		// Bundle.getLong returns 0 when the key is absent rather than failing.
		mConversationId = bundle.getLong(Util.EXTRA_CONVERSATION_ID);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// True is returned for every item, so all menu events are consumed here, not just the home
		// button.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		// Unregisters before the superclass teardown, mirroring the registration made in onCreate.
		getApp().mBus.unregister(this);
		super.onDestroy();
	}

	protected void setupComponents() {
		actionBarTitleText.setText(R.string.reviews);

		keywords = getResources().getStringArray(R.array.feed_back_array);

		// A single params object with 5-unit margins is passed for every chip; the values are raw
		// pixels, not density-scaled.
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = 5;
		lp.rightMargin = 5;
		lp.topMargin = 5;
		lp.bottomMargin = 5;

		for (int i = 0; i < keywords.length; i++) {
			final TextView view = new TextView(this);
			view.setText(keywords[i]);
			view.setTextColor(Color.WHITE);
			view.setBackgroundResource(R.drawable.background_button_gray);
			// A tap replaces the comment text with the chip's text rather than appending, so
			// tapping two chips leaves only the second.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String keyword = ((TextView) view).getText().toString();
					reviewsContent.setText(keyword);
				}
			});
			mXCFlowLayout.addView(view, lp);
		}

		// Saturation 0 renders an image in greyscale. One filter instance is shared by all six
		// images, and setting a null filter restores full colour, which is how the selected choice
		// is marked.
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		final ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);

		reviewsVoiceGoodImageView.setColorFilter(filter);

		reviewsVoiceGeneralImageView.setColorFilter(filter);
		reviewsVoiceBadImageView.setColorFilter(filter);
		reviewsUserGoodImageView.setColorFilter(filter);
		reviewsUserGeneralImageView.setColorFilter(filter);
		reviewsUserBadImageView.setColorFilter(filter);

		// Each row acts like a radio group that can be emptied: the tapped button toggles, the
		// other two are cleared, and only the tapped image can be coloured. Example: with General
		// selected, tapping Good selects Good and greys General; tapping Good again leaves the row
		// with no selection.
		reviewsVoiceGoodLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reviewsVoiceGoodButton
						.setSelected(!reviewsVoiceGoodButton.isSelected());

				reviewsVoiceGeneralButton.setSelected(false);
				reviewsVoiceBadButton.setSelected(false);

				reviewsVoiceGoodImageView
						.setColorFilter(reviewsVoiceGoodButton.isSelected() ? null
								: filter);

				reviewsVoiceGeneralImageView.setColorFilter(filter);
				reviewsVoiceBadImageView.setColorFilter(filter);
			}
		});

		// On first display General is already selected, so tapping this tile deselects it and
		// leaves the first row with no choice.
		reviewsVoiceGeneralLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reviewsVoiceGoodButton.setSelected(false);

				reviewsVoiceGeneralButton
						.setSelected(!reviewsVoiceGeneralButton.isSelected());

				reviewsVoiceBadButton.setSelected(false);

				reviewsVoiceGoodImageView.setColorFilter(filter);

				reviewsVoiceGeneralImageView
						.setColorFilter(reviewsVoiceGeneralButton.isSelected() ? null
								: filter);

				reviewsVoiceBadImageView.setColorFilter(filter);
			}
		});

		reviewsVoiceBadLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reviewsVoiceGoodButton.setSelected(false);

				reviewsVoiceGeneralButton.setSelected(false);

				reviewsVoiceBadButton
						.setSelected(!reviewsVoiceBadButton.isSelected());

				reviewsVoiceGoodImageView.setColorFilter(filter);

				reviewsVoiceGeneralImageView.setColorFilter(filter);
				reviewsVoiceBadImageView
						.setColorFilter(reviewsVoiceBadButton.isSelected() ? null
								: filter);
			}
		});

		// The second row follows the same rules with its own buttons and images; its result
		// becomes userTranslateStar.
		reviewsUserGoodLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reviewsUserGoodButton
						.setSelected(!reviewsUserGoodButton.isSelected());

				reviewsUserGeneralButton.setSelected(false);
				reviewsUserBadButton.setSelected(false);

				reviewsUserGoodImageView
						.setColorFilter(reviewsUserGoodButton.isSelected() ? null
								: filter);

				reviewsUserGeneralImageView.setColorFilter(filter);
				reviewsUserBadImageView.setColorFilter(filter);
			}
		});

		reviewsUserGeneralLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reviewsUserGoodButton.setSelected(false);

				reviewsUserGeneralButton
						.setSelected(!reviewsUserGeneralButton.isSelected());

				reviewsUserBadButton.setSelected(false);

				reviewsUserGoodImageView.setColorFilter(filter);
				reviewsUserGeneralImageView
						.setColorFilter(reviewsUserGeneralButton.isSelected() ? null
								: filter);

				reviewsUserBadImageView.setColorFilter(filter);
			}
		});

		reviewsUserBadLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reviewsUserGoodButton.setSelected(false);

				reviewsUserGeneralButton.setSelected(false);

				reviewsUserBadButton
						.setSelected(!reviewsUserBadButton.isSelected());

				reviewsUserGoodImageView.setColorFilter(filter);

				reviewsUserGeneralImageView.setColorFilter(filter);
				reviewsUserBadImageView
						.setColorFilter(reviewsUserBadButton.isSelected() ? null
								: filter);
			}
		});

	}

	/**
	 * The checks run in order and each assigns independently. Because the tile listeners keep at
	 * most one button selected per row, at most one assignment per row takes effect. Example: Good
	 * in the first row and Bad in the second sends 5 and 1.
	 */
	@OnClick(R.id.activity_reviews_content_save)
	public void startReviews() {

		if (reviewsVoiceGoodButton.isSelected()) {
			userNetworkStar = 5;
		}

		if (reviewsVoiceGeneralButton.isSelected()) {
			userNetworkStar = 3;
		}

		if (reviewsVoiceBadButton.isSelected()) {
			userNetworkStar = 1;
		}

		if (reviewsUserGoodButton.isSelected()) {
			userTranslateStar = 5;
		}

		if (reviewsUserGeneralButton.isSelected()) {
			userTranslateStar = 3;
		}

		if (reviewsUserBadButton.isSelected()) {
			userTranslateStar = 1;
		}

		// The request runs on a new thread and the activity finishes at once without waiting for
		// it; any exception is only logged, and nothing is shown to the user.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					getApp().getHttpQavServer().qavFeedback(mConversationId,
							userNetworkStar, userTranslateStar,
							reviewsContent.getText().toString());

				} catch (Exception e) {
					Log.e(TAG, "startReviews error :", e);
				}
			}
		}).start();

		finish();
	}

	/**
	 * Reached through the binder's debounced listener on the back area and behaves like the system
	 * back key.
	 */
	@OnClick(R.id.actionBar_back_layout)
	public void doBack(View view) {
		onBackPressed();
	}
}
