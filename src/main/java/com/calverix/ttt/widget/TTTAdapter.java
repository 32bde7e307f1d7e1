/*
 * Turns chat message rows from a cursor into list rows for MainActivity, with separate layouts for
 * text, voice, call and photo messages. The list first asks getItemViewType for the row kind,
 * newView inflates the matching layout and caches its views in a ViewHolder, and bindView parses
 * the row into a Message and runs the bind methods that fill text, size voice bubbles, load
 * thumbnails and attach listeners. Voice playback goes through one MediaPlayer stored on App, and
 * the adapter remembers the icon and progress bar of the playing row so that starting another clip
 * resets the previous row first. A long press opens a status-dependent menu whose actions start a
 * retrieve or verify task, with at most one of each running, and their listeners merge the result
 * or update the local message table.
 */
package com.calverix.ttt.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.calverix.ttt.App;
import com.calverix.ttt.R;
import com.calverix.ttt.event.BalanceChangeEvent;
import com.calverix.ttt.model.Message;
import com.calverix.ttt.sqlite.MessageProvider;
import com.calverix.ttt.sqlite.TableContent.MessageTable;
import com.calverix.ttt.task.GenericTask;
import com.calverix.ttt.task.TaskAdapter;
import com.calverix.ttt.task.TaskListener;
import com.calverix.ttt.task.TaskResult;
import com.calverix.ttt.task.impl.RequestVerifyTask;
import com.calverix.ttt.task.impl.RetrieveMessageTask;
import com.calverix.ttt.ui.FullScreenActivity;
import com.calverix.ttt.ui.ImageViewActivity;
import com.calverix.ttt.ui.MainActivity;
import com.calverix.ttt.ui.OnCallDetailActivity;
import com.calverix.ttt.ui.dialog.MyCustomDialog;
import com.calverix.ttt.utils.CommonUtilities;
import com.calverix.ttt.utils.DateCommonUtils;
import com.calverix.ttt.utils.ImageManager;
import com.calverix.ttt.utils.Utils;
import com.tencent.avsdk.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the chat list; every bind method null-checks its views because each layout holds
 * only some of the ViewHolder's views.
 */
public class TTTAdapter extends CursorAdapter {

    // kinds of list rows; TYPE_COUNT is the number of kinds
    enum MessageType {
        /**
         * TYPE_COUNT must stay last: its ordinal (4) is returned by getViewTypeCount, and the real
         * kinds must keep ordinals 0 to 3, below that count, as the list view requires.
         */
        TEXT, VOICE, CALL, PHOTO, TYPE_COUNT
    }

    // ordinal of the message type, used as the view type
    public int intValue(MessageType type) {
        return type.ordinal();
    }

    private static final String TAG = TTTAdapter.class.getName();

    private final App app;

    public LayoutInflater mInflater;

    /**
     * Kept as MainActivity rather than a plain Context because the menu's translate-again action
     * calls mContext.doRequestTranslate.
     */
    private MainActivity mContext;

    /**
     * Play icon of the row whose clip is playing; playVoice sets it and stopPrevVoice makes it
     * visible again and clears it.
     */
    private ImageView mPrevVoiceImageView;

    /**
     * Progress bar shown while a clip plays; paired with mPrevVoiceImageView and reset together
     * with it.
     */
    private ProgressBar mPrevPlayProcessBar;

    /**
     * Row view whose action layout was last opened by a touch; the next touch on any row hides
     * that layout before opening its own.
     */
    private View mOpenView;

    /**
     * Kept so that retrieveMessageById starts no second retrieve while this one is RUNNING.
     */
    private GenericTask retrieveMessageTask;

    /**
     * Same guard as retrieveMessageTask, for the verify request started from doVerify.
     */
    private GenericTask mRequestVerifyTask;


    public TTTAdapter(MainActivity context, Cursor c) {
        // The false argument turns off auto-requery, so the adapter itself does not requery the
        // cursor on content changes.
        super(context, c, false);

        this.app = (App) context.getApplicationContext();
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public App getApp() {
        return app;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The row is parsed again on each bind, since recycled views come with holders filled for
        // an earlier message.
        final Message message = MessageTable.parseCursor(cursor);

        ViewHolder holder = (ViewHolder) view.getTag();

        // The creation date is converted to UTC milliseconds so the relative-time view can show
        // and refresh text relative to now.
        holder.createDateTextView
                .setReferenceTime(DateCommonUtils.getUtcTimeMillis(message.getCreate_date()));

        // The from-side content and listeners are bound first, then the to-side text, call text
        // and click handlers; bindToActionView runs last and hides the action layout a recycled
        // row may still show open.
        bindFromClickEvent(message, holder);
        bindFromContentView(message, holder);
        bindFromVoiceView(message, holder);
        bindFromPhotoView(message, holder);

        bindToContentView(message, holder);

        bindCallView(holder);

        bindVoiceClickEvent(message, holder);
        bindPhotoClickEvent(message, holder);
        bindToClickEvent(message, holder);
        bindToActionView(view, message, holder);
    }

    /**
     * Hides the action layout on every bind and sets a touch listener that returns false, so the
     * touch still reaches click and long-click handling.
     */
    private void bindToActionView(View view, final Message message, final ViewHolder holder) {
        if (holder.toActionLayout != null)
            holder.toActionLayout.setVisibility(View.GONE);

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Closing the previously opened row first means only the most recently touched row
                // with translated text shows its action buttons through this listener.
                if (mOpenView != null) {
                    ViewHolder openHolder = (ViewHolder) mOpenView.getTag();
                    openHolder.toActionLayout.setVisibility(View.GONE);
                }

                // Rows without translated text open nothing and leave mOpenView unchanged.
                if (!Utils.isEmpty(message.getTo_content())) {
                    if (holder.toActionLayout != null) {
                        holder.toActionLayout.setVisibility(View.VISIBLE);
                        mOpenView = v;
                    }
                }

                return false;
            }
        });
    }

    /**
     * Chooses the to-side text from the message status when there is no translation. Traced: empty
     * to_content with status -1 shows send_failure, 1 shows the requesting text, any other status
     * that Utils.isMessageStatusEnd calls unfinished shows status_text; for ended statuses 8 shows
     * cannot_translate, 6 shows status_text and the rest hide the view. A non-empty to_content is
     * shown plain, without the status style.
     */
    private void bindToContentView(final Message message, final ViewHolder holder) {
        if (holder.toContentTextView != null) {
            CharSequence content = "";

            if (Utils.isEmpty(message.getTo_content())) {
                int status = message.getMessage_status();

                if (!Utils.isMessageStatusEnd(status)) {
                    holder.toContentTextView.setVisibility(View.VISIBLE);
                    if (-1 == status) {
                        content = getStatusStyledText(getContext().getString(
                                R.string.send_failure));
                    } else if (1 == status) {
                        content = getStatusStyledText(getContext().getString(
                                R.string.message_status_text_requesting));
                    } else {
                        content = getStatusStyledText(message.getStatus_text());
                    }
                } else {
                    if (8 == status) {
                        content = getStatusStyledText(getContext().getString(
                                R.string.cannot_translate));
                        holder.toContentTextView.setVisibility(View.VISIBLE);
                    } else if (6 == status) {
                        holder.toContentTextView.setVisibility(View.VISIBLE);

                        content = getStatusStyledText(message.getStatus_text());
                    } else {
                        holder.toContentTextView.setVisibility(View.GONE);
                    }

                }
            } else {
                holder.toContentTextView.setVisibility(View.VISIBLE);
                content = message.getTo_content();
            }
            // Runs on every path, even when the view is hidden, so a recycled row never keeps the
            // text of an earlier message.
            holder.toContentTextView.setText(content);
        }

    }

    private void bindCallView(ViewHolder holder) {
        if (holder.onCallContentTextView != null)
            holder.onCallContentTextView.setText(getContext().getString(
                    R.string.on_call_msg));
    }

    /**
     * The click listener is cleared first so a recycled bubble that last showed a voice message
     * does not keep playing that clip for a text row.
     */
    protected void bindVoiceClickEvent(final Message message, final ViewHolder holder) {
        if (holder.voiceImageView != null && holder.playProcessBar != null) {
            holder.fromBubbleLayout.setOnClickListener(null);

            if ("voice".equals(message.getFile_type())) {
                holder.fromBubbleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String file_path = message.getFile_path();
                        // Without a file name there is nothing to look for or fetch.
                        if (Utils.isEmpty(file_path)) {
                            Toast.makeText(mContext, R.string.play_voice_failure, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        File voiceFolder = Utils.getVoiceFolder(mContext);
                        File voiceFile = new File(voiceFolder, file_path);
                        File downVoiceFile = new File(voiceFolder, file_path + ".amr");

                        // The plain file name is tried first, then the same name with ".amr". If
                        // neither exists and a path is known, Utils.downloadVoiceFile is called with
                        // a handler that plays the url it reports back.
                        if (voiceFile.exists()) {
                            // Built as folder plus "/" plus name, the same file as voiceFile
                            // checked above.
                            playVoice(voiceFolder + "/" + file_path, holder.voiceImageView, holder.playProcessBar);

                        } else if (downVoiceFile.exists()) {
                            playVoice(voiceFolder + "/" + file_path + ".amr", holder.voiceImageView, holder.playProcessBar);
                        } else if (!Utils.isEmpty(file_path)) {
                            // A new handler per click binds this row's icon and progress bar, so
                            // the clip that arrives after download is played against the row that
                            // was tapped.
                            PlayVoiceHandler playVoiceHandler = new PlayVoiceHandler(holder.voiceImageView, holder.playProcessBar);
                            Utils.downloadVoiceFile(getApp(), mContext, file_path, playVoiceHandler);
                        } else
                            Toast.makeText(mContext, R.string.play_voice_failure, Toast.LENGTH_SHORT).show();

                    }
                });
            }
        }
    }

    /**
     * The viewer gets the raw file_path, not the thumbnail url that bindFromPhotoView loads.
     */
    private void bindPhotoClickEvent(final Message message, final ViewHolder holder) {
        if (holder.photoImageView != null) {
            holder.photoImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    gotoImageViewActivity(message.getFile_path());
                }
            });
        }
    }

    /**
     * Restores the play icon, hides the progress bar and releases the shared player; each field is
     * nulled after use, so a second call in a row does nothing.
     */
    private void stopPrevVoice() {
        if (mPrevVoiceImageView != null) {
            mPrevVoiceImageView.setVisibility(View.VISIBLE);
            mPrevVoiceImageView = null;
        }

        if (mPrevPlayProcessBar != null) {
            mPrevPlayProcessBar.setVisibility(View.GONE);
            mPrevPlayProcessBar = null;
        }

        // The player lives on App, so it is stopped and released here before any new one is made;
        // setting it to null shows other code that nothing is playing.
        if (getApp().mPlayer != null) {
            getApp().mPlayer.stop();
            getApp().mPlayer.release();
            getApp().mPlayer = null;
        }
    }

    /**
     * Plays one clip at a time: the previous clip and its row are reset, then a new player is set
     * up and prepared synchronously before start. Any exception resets the views and releases the
     * player through stopPrevVoice, and is reported with the url.
     */
    private void playVoice(String url, final ImageView voiceImageView,
                           final ProgressBar playProcessBar) {

        try {
            stopPrevVoice();

            // The views are recorded before the player is built, so a failure in setDataSource or
            // prepare still restores them through stopPrevVoice in the catch block.
            mPrevVoiceImageView = voiceImageView;
            mPrevPlayProcessBar = playProcessBar;

            getApp().mPlayer = new MediaPlayer();
            getApp().mPlayer.setDataSource(url);
            getApp().mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            getApp().mPlayer.prepare();
            getApp().mPlayer.start();

            voiceImageView.setVisibility(View.GONE);
            playProcessBar.setVisibility(View.VISIBLE);

            // On normal end of the clip the same reset runs: icon back, bar hidden, player
            // released.
            getApp().mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    stopPrevVoice();
                }
            });
        } catch (Exception e) {
            stopPrevVoice();
            Utils.sendClientException(app, e, url);

        }
    }

    /**
     * Applies the status style over the whole string, for example the span [0, 6) for a
     * six-character text; an empty string gets the span [0, 0).
     */
    private SpannableString getStatusStyledText(String string) {
        final SpannableString content = new SpannableString(string);

        content.setSpan(
                new TextAppearanceSpan(getContext(), R.style.chat_translate_status_style),
                0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return content;
    }

    @Override
    public int getViewTypeCount() {
        // Returns 4, the ordinal of TYPE_COUNT.
        return intValue(MessageType.TYPE_COUNT);
    }

    /**
     * Inflates one of four layouts chosen by getMessageType; the text layout is also the preset
     * fallback. findViewById returns null for ids missing from the chosen layout, which is why
     * holder fields can be null.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        Message message = MessageTable.parseCursor(cursor);
        ViewHolder holder = new ViewHolder();

        int layoutId = R.layout.item_chatting_ttt_text;
        MessageType type = getMessageType(message);

        switch (type) {
        case CALL:
            layoutId = R.layout.item_chatting_ttt_call;
            break;
        case VOICE:
            layoutId = R.layout.item_chatting_ttt_voice;
            break;
        case TEXT:
            layoutId = R.layout.item_chatting_ttt_text;
            break;
        case PHOTO:
            layoutId = R.layout.item_chatting_ttt_photo;
            break;
        }

        // Passing the parent with attach set to false gives the inflated root the parent's layout
        // params while leaving attachment to the list view.
        View view = mInflater.inflate(layoutId, parent, false);

        holder.createDateTextView = (RelativeTimeTextView) view
                .findViewById(R.id.item_chatting_ttt_createdtime_textview);

        holder.fromBubbleLayout = view.findViewById(R.id.item_ttt_right_from_layout);
        holder.toBubbleLayout = view.findViewById(R.id.item_ttt_left_to_layout);

        holder.fromContentTextView = (TextView) view
                .findViewById(R.id.item_ttt_right_content_textview);
        holder.voiceImageView = (ImageView) view.findViewById(R.id.item_chatting_voice_imageview);
        holder.photoImageView = (ImageView) view.findViewById(R.id.item_chatting_photo_imageview);

        holder.toContentTextView = (TextView) view
                .findViewById(R.id.item_ttt_left_content_textview);
        holder.playProcessBar = (ProgressBar) view
                .findViewById(R.id.item_chatting_voice_play_process_bar);

        holder.onCallContentTextView = (TextView) view
                .findViewById(R.id.item_ttt_left_on_call_textview);
        // Looked up with the same id as fromBubbleLayout, so the voice width set in
        // bindFromVoiceView applies to the bubble that gets the voice click listener.
        holder.voiceLayout = view.findViewById(R.id.item_ttt_right_from_layout);

        holder.toActionLayout = view.findViewById(R.id.item_ttt_left_to_action_layout);
        holder.ttsButton = (Button) view.findViewById(R.id.item_ttt_left_to_tts_button);
        holder.fullScreenButton = (Button) view
                .findViewById(R.id.item_ttt_left_to_full_screen_button);
        holder.copyButton = (Button) view.findViewById(R.id.item_ttt_left_to_copy_button);
        holder.shareButton = (Button) view.findViewById(R.id.item_ttt_left_to_share_button);

        // The holder is stored as the tag; bindView and the touch listener in bindToActionView
        // read it back.
        view.setTag(holder);

        return view;
    }

    /**
     * Long-pressing the sent bubble opens the status menu built by createFromContentPopMenus.
     */
    protected void bindFromClickEvent(final Message message, final ViewHolder holder) {
        if (holder.fromBubbleLayout != null) {
            holder.fromBubbleLayout.setOnLongClickListener(null);
            holder.fromBubbleLayout.setOnLongClickListener(getFromContentLongClickListener(message));
        }
    }

    protected void bindFromContentView(final Message message, final ViewHolder holder) {
        if (holder.fromContentTextView != null) {

            holder.fromContentTextView.setVisibility(View.VISIBLE);

            holder.fromContentTextView.setText(message.getFrom_content());
        }
    }

    /**
     * The image view's tag holds the path of the last thumbnail that loaded; a rebind with the
     * same path skips the request. After a failed or cancelled load the tag is not set, so the
     * next bind tries again.
     */
    protected void bindFromPhotoView(final Message message, final ViewHolder holder) {
        if (!Utils.isEmpty(message.getFile_path())) {
            if (holder.photoImageView != null) {
                holder.photoImageView.setVisibility(View.VISIBLE);
                if (!message.getFile_path().equals(holder.photoImageView.getTag()))

                    ImageManager.imageLoader.displayImage(getApp().readServerAppInfo()
                                    .getServerThumbnail(message.getFile_path()), holder.photoImageView,
                            ImageManager.getOptionsPortrait(getApp()), new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    holder.photoImageView.setTag(message.getFile_path());
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view,
                                                            FailReason failReason) {
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {

                                }
                            });
            }
        }
    }


    /**
     * Sets the voice bubble width from the clip length: base width plus length times the step
     * width. With a base of 80 px, a step of 4 px and a length of 5 the bubble is 100 px wide.
     * When neither the plain nor the ".amr" file exists locally, a download starts with a null
     * handler, so it only fetches the file for a later tap.
     */
    protected void bindFromVoiceView(final Message message, final ViewHolder holder) {
        if (!Utils.isEmpty(message.getFile_path())) {
            if (holder.voiceLayout != null && holder.voiceImageView != null
                    && holder.playProcessBar != null) {
                int from_content_length = message.getFrom_content_length();
                int width = mContext.getResources().getDimensionPixelSize(R.dimen.voice_void_width)
                        + from_content_length
                        * mContext.getResources()
                        .getDimensionPixelSize(R.dimen.voice_void_sub_width);
                holder.voiceLayout.setLayoutParams(new RelativeLayout.LayoutParams(width,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                holder.voiceImageView.setVisibility(View.VISIBLE);

                holder.voiceImageView.setTag(message.getFile_path());

                File voiceFolder = Utils.getVoiceFolder(mContext);
                File voiceFile = new File(voiceFolder, message.getFile_path());
                File downVoiceFile = new File(voiceFolder, message.getFile_path() + ".amr");

                if (!voiceFile.exists() && !downVoiceFile.exists()
                        && !Utils.isEmpty(message.getFile_path()))
                    Utils.downloadVoiceFile(getApp(), mContext, message.getFile_path(), null);

            }
        }
    }

    /**
     * Wires the action buttons for rows with translated text, and hides the action layout when
     * there is none. Layouts without an action layout but with file type "call" get a click on the
     * to-bubble that opens OnCallDetailActivity with the message id.
     */
    protected void bindToClickEvent(final Message message, final ViewHolder holder) {
        if (holder.toActionLayout != null) {
            if (!Utils.isEmpty(message.getTo_content())) {
                if (holder.ttsButton != null) {
                    holder.ttsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The speech language follows the text: if Utils.isChineseChar reports
                            // Chinese in to_content, from_lang is used, otherwise to_lang.
                            String lang = message.from_lang;
                            if (!Utils.isChineseChar(message.getTo_content())) {
                                lang = message.to_lang;
                            }
                            doTTS(getContext(), message.getTo_content(),
                                    lang);
                        }
                    });
                }
                if (holder.fullScreenButton != null) {
                    holder.fullScreenButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            doFullscreen(message.getTo_content());
                        }
                    });
                }

                if (holder.copyButton != null) {
                    holder.copyButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            doCopy(message.getTo_content());
                        }
                    });
                }
                if (holder.shareButton != null) {
                    holder.shareButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            doShare(message.getTo_content());
                        }
                    });
                }
            } else {
                holder.toActionLayout.setVisibility(View.GONE);
            }
        } else if (message.getFile_type().equals("call")) {
            holder.toBubbleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent onCallDetailIntent = new Intent(getContext(),
                            OnCallDetailActivity.class);
                    onCallDetailIntent.putExtra(Util.EXTRA_CONVERSATION_ID,
                            message.getMessageid());
                    getContext().startActivity(onCallDetailIntent);
                }
            });
        }
    }

    /**
     * Builds the long-press menu from the status: -1 offers translate again, 1, 2, 7 or 9 offer
     * retrieve, and 3 offers verify only while verify_status is below 1. Since && binds tighter
     * than ||, verify also needs the current user to be the sender with fee above 0 or the
     * receiver with to_user_fee above 0. Example: status 3, verify_status 0, sender is the current
     * user, fee 2 gives the single verify item; an empty list shows no dialog.
     */
    void createFromContentPopMenus(Message message, final String originContent) {
        List<String> menuList = new ArrayList<>();
        if (message.getMessage_status() == -1)
            menuList.add(getContext().getString(R.string.message_action_request_translate_again));
        if (message.getMessage_status() == 1
                || message.getMessage_status() == 2
                || message.getMessage_status() == 7
                || message.getMessage_status() == 9) {
            menuList.add(getContext().getString(R.string.message_action_retrieve_message));
        }
        if (message.getMessage_status() == 3) {
            if (message.getVerify_status() < 1
                    && (getApp().readUser().getId() == message.getUserid() && message.getFee() > 0
                    || getApp().readUser().getId() == message.getTo_userid()
                    && message.getTo_user_fee() > 0))
                menuList.add(getContext().getString(R.string.message_action_verify));
        }

        if (menuList.size() > 0) {
            showMessageMenu(menuList, message, originContent);
        }
    }

    /**
     * Copies the translated text as a plain-text clip with no label, then confirms with a toast.
     */
    private void doCopy(String copyContent) {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(null, copyContent);
        clipboard.setPrimaryClip(clip);

        Toast.makeText(getContext(),
                getContext().getString(R.string.already_copy_to_clipboard), Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Passes the translated text to FullScreenActivity under the "message" extra.
     */
    private void doFullscreen(String toContent) {
        Intent intent = new Intent(getContext(), FullScreenActivity.class);
        intent.putExtra("message", toContent);
        getContext().startActivity(intent);
    }

    /**
     * Shares as text/plain with an empty subject through a chooser titled with the app name.
     */
    private void doShare(String shareContent) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
        getContext().startActivity(
                Intent.createChooser(sharingIntent, getContext().getString(R.string.app_name)));
    }


    /**
     * Asks for confirmation before the verify request. Confirm starts a task only when none is
     * RUNNING, and in that case the dialog stays open; the row's id is sent, and the listener
     * later updates the local row by _ID with the id the task reports.
     */
    private void doVerify(final Long id) {
        DialogInterface.OnClickListener confirmClick = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (mRequestVerifyTask == null
                        || mRequestVerifyTask.getStatus() != AsyncTask.Status.RUNNING) {
                    mRequestVerifyTask = new RequestVerifyTask(getApp(), id);
                    mRequestVerifyTask.setListener(mRequestVerifyListener);
                    mRequestVerifyTask.execute();
                    dialog.dismiss();
                }
            }
        };
        DialogInterface.OnClickListener cancelClick = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        };
        MyCustomDialog.Builder dlg = new MyCustomDialog.Builder(getContext());
        dlg.setTitle(getContext().getString(R.string.tips));
        dlg.setMessage(getContext().getString(R.string.message_verify_cost));
        dlg.setPositiveButton(R.string.alert_dialog_ok, confirmClick);
        dlg.setNegativeButton(R.string.alert_dialog_cancel, cancelClick);
        dlg.create().show();
    }

    /**
     * When Utils.tts returns false, a toast reports the unsupported language and the system TTS
     * data installer is started; any exception from starting it, such as no activity to handle the
     * intent, is ignored.
     */
    private void doTTS(Context context, String text, String lang) {

        if (!Utils.tts(getApp(), text, lang)) {
            Toast.makeText(getContext(),
                    getContext().getString(R.string.tts_no_supported_language), Toast.LENGTH_SHORT)
                    .show();
            try {
                Intent intent = new Intent();
                intent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                context.startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returning true consumes the long press, so the bubble's click listener, which plays voice
     * clips, does not also fire.
     */
    private View.OnLongClickListener getFromContentLongClickListener(final Message message) {
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // An empty title skips the menu altogether, whatever the status.
                String originContent = getMessageMenuFromContent(message);
                if (!Utils.isEmpty(originContent)) {
                    createFromContentPopMenus(message, originContent);
                }
                return true;
            }

        };
    }

    /**
     * Voice rows use a fixed string as the menu title; other rows use their from_content.
     */
    private String getMessageMenuFromContent(Message message) {
        String originContent;
        if ("voice".equals(message.getFile_type()))
            originContent = getContext().getString(R.string.notification_voice);
        else
            originContent = message.getFrom_content();
        return originContent;
    }


    public Context getContext() {
        return mContext;
    }

    /**
     * Shows the menu titled with the message content and acts on the chosen item by comparing its
     * text with the same string resources that built the list. Translate again is matched with
     * startsWith, the others with equals; if two resources had the same text, the first matching
     * branch would win.
     */
    private void showMessageMenu(List<String> menuList, final Message message,
                                     final String originContent) {

        final String[] menus = new String[menuList.size()];
        menuList.toArray(menus);

        MyCustomDialog.Builder dlg = new MyCustomDialog.Builder(getContext());
        dlg.setTitle(originContent);
        dlg.createMenu(menus, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String selectedItem = menus[which];

                if (getContext().getString(R.string.message_action_retrieve_message).equals(
                        selectedItem)) {
                    retrieveMessageById(message.messageid);
                } else if (selectedItem.startsWith(getContext().getString(
                        R.string.message_action_request_translate_again))) {
                    mContext.doRequestTranslate(mContext, message);
                } else if (getContext().getString(R.string.message_action_verify).equals(
                        selectedItem)) {
                    doVerify(message.getId());
                }
            }
        }).show();
    }

    /**
     * Starts a retrieve for the message id only when no earlier retrieve is still RUNNING;
     * otherwise the request is dropped.
     */
    private void retrieveMessageById(Long messageid) {
        if (retrieveMessageTask == null || retrieveMessageTask.getStatus() != AsyncTask.Status.RUNNING) {
            retrieveMessageTask = new RetrieveMessageTask(getApp(), messageid);
            retrieveMessageTask.setListener(retrieveMessageByIdTaskListener);
            retrieveMessageTask.execute();
        }
    }

    /**
     * Maps file_type to a row kind; "voice", "call" and "photo" get their own kinds and any other
     * value is shown as text.
     */
    public MessageType getMessageType(Message message) {
        MessageType type;
        switch (message.getFile_type()) {
            case "voice":
                type = MessageType.VOICE;
                break;
            case "call":
                type = MessageType.CALL;
                break;
            case "photo":
                type = MessageType.PHOTO;
                break;
            default:
                type = MessageType.TEXT;
        }
        return type;
    }

    /**
     * getItem moves the cursor to the position and returns it, so parsing here reads that row; the
     * whole message is parsed only to get its file type.
     */
    @Override
    public int getItemViewType(int position) {
        Cursor cursor = (Cursor) getItem(position);
        Message message = MessageTable.parseCursor(cursor);
        return intValue(getMessageType(message));
    }

    /**
     * The viewer receives the message's file path under ImageViewActivity.EXTRA_PHOTO_PATH.
     */
    private void gotoImageViewActivity(String file_path) {
        Intent intent = new Intent(getContext(), ImageViewActivity.class);
        intent.putExtra(ImageViewActivity.EXTRA_PHOTO_PATH, file_path);
        getContext().startActivity(intent);
    }

    /**
     * Views of one row, filled once in newView; any field is null when its id is missing from that
     * row's layout.
     */
    static class ViewHolder {
        private RelativeTimeTextView createDateTextView;
        private View fromBubbleLayout;
        private View toBubbleLayout;

        private TextView fromContentTextView;
        private View voiceLayout;
        private ImageView voiceImageView;
        private ImageView photoImageView;
        private ProgressBar playProcessBar;

        private TextView onCallContentTextView;
        private TextView toContentTextView;

        private View toActionLayout;
        private Button ttsButton;
        private Button fullScreenButton;
        private Button copyButton;
        private Button shareButton;
    }

    /**
     * Receives the outcome of Utils.downloadVoiceFile and plays it on the row it was made for.
     * Made with the no-argument constructor inside a click listener, it is bound to the main
     * thread's looper, so playVoice and the toast run there.
     */
    class PlayVoiceHandler extends Handler {
        private final ImageView mVoiceImageView;
        private final ProgressBar mPlayProcessBar;
        PlayVoiceHandler(ImageView voiceImageView, ProgressBar playProcessBar) {
            mVoiceImageView = voiceImageView;
            mPlayProcessBar = playProcessBar;
        }
        @Override
        public void handleMessage(android.os.Message msg) {
            // The url comes from the message's data bundle under "url"; an empty or missing value
            // shows file_not_found instead of playing.
            String returnUrl = msg.getData().getString("url");
            if (!Utils.isEmpty(returnUrl))
                playVoice(returnUrl, mVoiceImageView, mPlayProcessBar);
            else
                Toast.makeText(mContext, R.string.file_not_found,
                        Toast.LENGTH_SHORT).show();
        }
    }

    // task listener
    private final TaskListener retrieveMessageByIdTaskListener = new TaskAdapter() {
        // On OK the message fetched by the task is merged into local storage; on failure the
        // task's message, if any, is shown as a toast.
        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            final RetrieveMessageTask messageTask = (RetrieveMessageTask) task;

            if (result == TaskResult.OK) {
                Message message = messageTask.getMessage();
                // A successful retrieve may change the balance, so subscribers are told through
                // the App bus before the message is merged.
                getApp().mBus.post(new BalanceChangeEvent());
                CommonUtilities.mergeServerMessage(getApp(), message);
            } else if (!Utils.isEmpty(messageTask.getMsg())) {
                Toast.makeText(getContext(), messageTask.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Reports the verify request: a processing toast before it runs, then on success the local row
     * is marked verified.
     */
    private final TaskListener mRequestVerifyListener = new TaskAdapter() {
        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            RequestVerifyTask requestVerifytask = (RequestVerifyTask) task;
            if (result == TaskResult.OK) {
                long messageId = requestVerifytask.getMessageId();

                ContentValues values = new ContentValues();
                // Setting VERIFY_STATUS to 1 also makes later long-press menus drop the verify
                // item, since createFromContentPopMenus offers it only while the status is below
                // 1.
                values.put(MessageTable.VERIFY_STATUS, 1);
                // The row is picked by _ID, with the task's message id passed as the selection
                // argument.
                mContext.getContentResolver().update(MessageProvider.CONTENT_URI, values,
                        MessageTable._ID + " = ?  ",
                        new String[]{String.valueOf(messageId)});

                Toast.makeText(getContext(), R.string.send_request_success, Toast.LENGTH_SHORT)
                        .show();
            } else {
                // On failure the task's message is shown only when it has text; otherwise nothing
                // is reported.
                String msg = task.getMsg();
                if (!Utils.isEmpty(msg)) {
                    Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onPreExecute(GenericTask task) {
            Toast.makeText(getContext(), R.string.message_verify_processing, Toast.LENGTH_SHORT)
                    .show();
        }

    };
}
