/*
 * Renders message records, each a map from string keys to string values, as rows of a message
 * history list. getView reuses a recycled row through the ViewHolder kept in its tag and picks
 * which "from" section to show from "file_type". It then fills in the time and fee and attaches
 * click handlers. Voice rows either play a local file or download it, and PlayVoiceHandler passes
 * the downloaded URL on to playVoice. A single MediaPlayer lives on the application object, and
 * stopPrevVoice releases it before a new one is created. Row clicks open an action bar (speak,
 * full screen, copy, share) for translated text, with mOpenView used to close the previously
 * opened bar.
 */
package com.calverix.ttt.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.calverix.ttt.App;
import com.calverix.ttt.R;
import com.calverix.ttt.ui.FullScreenActivity;
import com.calverix.ttt.ui.ImageViewActivity;
import com.calverix.ttt.ui.OnCallDetailActivity;
import com.calverix.ttt.utils.DateCommonUtils;
import com.calverix.ttt.utils.ImageManager;
import com.calverix.ttt.utils.Utils;
import com.tencent.avsdk.Util;

import java.io.File;
import java.util.Map;

/**
 * Each item is one message record read by key, such as "file_type", "from_content", "to_content",
 * "create_date", "fee" and "file_path".
 */
public class MessageHistoryArrayAdapter extends ArrayAdapter<Map<String, String>> {

    private final String TAG = "com.calverix.ttt." + MessageHistoryArrayAdapter.class.getSimpleName();
    /**
     * Row layout inflated for each new row; it must contain every id the holder binds.
     */
    private static final int mResource = R.layout.item_message_history;
    private final LayoutInflater mInflater;
    /**
     * Row whose action bar was last opened by a click, or null. The row click handler hides that
     * bar before opening another, so clicks leave at most one bar open.
     */
    private View mOpenView;
    /**
     * Application object that holds the shared MediaPlayer used by playVoice and stopPrevVoice; it
     * is also passed to the text-to-speech and download helpers.
     */
    private final App app;

    public MessageHistoryArrayAdapter(Context context) {
        super(context, mResource);
        // The cast requires the application object to be an App; any other application class fails
        // here with a ClassCastException.
        app = (App) context.getApplicationContext();
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public App getApp() {
        return app;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Map<String, String> message = getItem(position);

        String create_date = message.get("create_date");
        final String from_content = message.get("from_content");
        final String to_content = message.get("to_content");

        String fee = message.get("fee");
        final String file_type = message.get("file_type");
        final ViewHolder itemHolder;
        // A recycled row already carries its holder as its tag, so the Butter Knife lookup runs
        // only once for each inflated row.
        if (convertView == null) {
            convertView = mInflater.inflate(mResource, parent, false);
            itemHolder = new ViewHolder(convertView);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (ViewHolder) convertView.getTag();
        }

        // Every branch sets all four "from" sections, because a recycled row may still show the
        // layout of another message type. Any type other than voice, text, call or photo is drawn
        // like text.
        switch (file_type) {
            case "voice":
                itemHolder.fromVoiceLayout.setVisibility(View.VISIBLE);
                itemHolder.fromOnCallLayout.setVisibility(View.GONE);
                itemHolder.fromTextLayout.setVisibility(View.GONE);
                itemHolder.fromPhotoLayout.setVisibility(View.GONE);
                itemHolder.fromVoiceLayout
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                String file_path = message.get("file_path");
                                // Without a file name there is nothing to look for or fetch.
                                if (Utils.isEmpty(file_path)) {
                                    Toast.makeText(getContext(),
                                            R.string.play_voice_failure,
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // For file_path "abc" the lookup order is voiceFolder/abc, then
                                // voiceFolder/abc.amr. Only if neither exists is the file fetched
                                // through Utils.downloadVoiceFile, whose result reaches playVoice
                                // through PlayVoiceHandler.
                                final File voiceFolder = Utils
                                        .getVoiceFolder(getContext());
                                File voiceFile = new File(voiceFolder,
                                        file_path);
                                File downVoiceFile = new File(voiceFolder,
                                        file_path + ".amr");
                                if (voiceFile.exists()) {
                                    playVoice(voiceFolder + "/" + file_path,
                                            itemHolder.fromVoiceImageView,
                                            itemHolder.fromVoiceProgressBar);
                                } else if (downVoiceFile.exists()) {
                                    playVoice(voiceFolder + "/" + file_path + ".amr",
                                            itemHolder.fromVoiceImageView,
                                            itemHolder.fromVoiceProgressBar);
                                } else if (!Utils.isEmpty(file_path)) {
                                    // The handler keeps this row's icon and progress bar, so
                                    // playback after the download updates the same row.
                                    PlayVoiceHandler playVoiceHandler = new PlayVoiceHandler(
                                            itemHolder.fromVoiceImageView,
                                            itemHolder.fromVoiceProgressBar);
                                    Utils.downloadVoiceFile(getApp(),
                                            getContext(), file_path,
                                            playVoiceHandler);
                                } else {
                                    Toast.makeText(getContext(),
                                            R.string.play_voice_failure,
                                            Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
                itemHolder.toContentTextView.setText(to_content);
                itemHolder.toContentTextView.setVisibility(View.VISIBLE);
                break;

            case "text":
                itemHolder.fromVoiceLayout.setVisibility(View.GONE);
                itemHolder.fromOnCallLayout.setVisibility(View.GONE);
                itemHolder.fromPhotoLayout.setVisibility(View.GONE);
                itemHolder.fromTextLayout.setVisibility(View.VISIBLE);

                itemHolder.fromContentTextView.setText(from_content);
                itemHolder.toContentTextView.setText(to_content);
                itemHolder.toContentTextView.setVisibility(View.VISIBLE);
                break;
            case "call":
                itemHolder.fromVoiceLayout.setVisibility(View.GONE);
                itemHolder.fromOnCallLayout.setVisibility(View.VISIBLE);
                itemHolder.fromTextLayout.setVisibility(View.GONE);
                // Call rows show no translated text, so the to-content view is hidden rather than
                // filled.
                itemHolder.toContentTextView.setVisibility(View.GONE);
                itemHolder.fromPhotoLayout.setVisibility(View.GONE);

                break;
            case "photo":
                itemHolder.fromVoiceLayout.setVisibility(View.GONE);
                itemHolder.fromOnCallLayout.setVisibility(View.GONE);
                itemHolder.fromTextLayout.setVisibility(View.GONE);
                itemHolder.fromPhotoLayout.setVisibility(View.VISIBLE);
                // file_path is final because both listeners below capture it. The list shows the
                // server thumbnail, while the viewer opened on click receives the file path
                // itself.
                final String file_path = message.get("file_path");
                ImageManager.imageLoader.displayImage(
                        getApp().readServerAppInfo().getServerThumbnail(file_path),
                        itemHolder.fromPhotoImageView,
                        ImageManager.getOptionsPortrait(getApp()),
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                // The image view is tagged with the file path only after a
                                // successful load; failed or cancelled loads leave the tag
                                // unchanged.
                                itemHolder.fromPhotoImageView.setTag(file_path);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri,
                                                        View view,
                                                        FailReason failReason) {
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri,
                                                           View view) {
                            }
                        });
                itemHolder.fromPhotoImageView
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent imageViewIntent = new Intent(
                                        getContext(), ImageViewActivity.class);
                                imageViewIntent.putExtra(ImageViewActivity.EXTRA_PHOTO_PATH,
                                        file_path);
                                getContext().startActivity(imageViewIntent);
                            }
                        });
                itemHolder.toContentTextView.setText(to_content);
                itemHolder.toContentTextView.setVisibility(View.VISIBLE);
                break;
            default:
                itemHolder.fromVoiceLayout.setVisibility(View.GONE);
                itemHolder.fromOnCallLayout.setVisibility(View.GONE);
                itemHolder.fromPhotoLayout.setVisibility(View.GONE);
                itemHolder.fromTextLayout.setVisibility(View.VISIBLE);

                itemHolder.fromContentTextView.setText(from_content);
                itemHolder.toContentTextView.setText(to_content);
                itemHolder.toContentTextView.setVisibility(View.VISIBLE);
                break;
        }

        // create_date is converted with DateCommonUtils using the DF_yyyyMMddHHmmss pattern before
        // it is displayed; the fee is shown exactly as stored.
        String messageUtcDatetime = DateCommonUtils.convUtcDateString(
                create_date, DateCommonUtils.DF_yyyyMMddHHmmss);
        itemHolder.createdTimeTextView.setText(messageUtcDatetime);
        itemHolder.feeTextView.setText(fee);

        // The buttons are wired only when there is translated text. The bar is hidden again right
        // after, so it appears only after the row is clicked.
        if (!Utils.isEmpty(to_content)) {
            itemHolder.toActionLayout.setVisibility(View.VISIBLE);
            itemHolder.ttsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // from_lang is chosen when Utils.isChineseChar reports true for the translated
                    // text, and to_lang otherwise; the chosen code goes to doTTS.
                    String lang = message.get("from_lang");
                    if (!Utils.isChineseChar(to_content))
                        lang = message.get("to_lang");
                    doTTS(getContext(), to_content, lang);
                }
            });
            itemHolder.fullScreenButton
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            doFullscreen(to_content);
                        }
                    });
            itemHolder.copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doCopy(to_content);
                }
            });
            itemHolder.shareButton
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            doShare(to_content);
                        }
                    });
        }
        itemHolder.toActionLayout.setVisibility(View.GONE);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The open row's holder is read back from its view tag, so its action bar can be
                // hidden before this row's bar is shown.
                if (mOpenView != null) {
                    ViewHolder viewHolder = (ViewHolder) mOpenView.getTag();
                    viewHolder.toActionLayout.setVisibility(View.GONE);
                }
                if (!Utils.isEmpty(to_content)) {
                    itemHolder.toActionLayout.setVisibility(View.VISIBLE);
                    mOpenView = v;
                } else {
                    // Without translated text, only call rows react to a click. The id must parse
                    // as a decimal long; a missing or empty id opens nothing.
                    if (file_type.equals("call")) {
                        Intent onCallDetailIntent = new Intent(getContext(),
                                OnCallDetailActivity.class);
                        String id = message.get("id");
                        if (!Utils.isEmpty(id)) {
                            onCallDetailIntent.putExtra(Util.EXTRA_CONVERSATION_ID,
                                    Long.parseLong(id));
                            getContext().startActivity(onCallDetailIntent);
                        }
                    }
                }
            }

        });

        return convertView;
    }


    /**
     * When Utils.tts returns false, a toast names the language code and the system action for
     * installing text-to-speech data is started from the given context.
     */
    private void doTTS(Context context, String string, String lang) {
        if (!Utils.tts(getApp(), string, lang)) {
            Toast.makeText(
                    getContext(),
                    getContext().getString(R.string.tts_no_supported_language,
                            lang), Toast.LENGTH_SHORT).show();
            Intent installIntent = new Intent();
            installIntent
                    .setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
            context.startActivity(installIntent);
        }
    }

    private void doCopy(String msg) {
        ClipboardManager clipboard = (ClipboardManager) getContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has a null label, so only the plain text is placed on the clipboard.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, msg));
        Toast.makeText(getContext(),
                getContext().getString(R.string.already_copy_to_clipboard),
                Toast.LENGTH_SHORT).show();
    }

    private void doFullscreen(String msg) {
        Intent intent = new Intent(getContext(), FullScreenActivity.class);
        // The text is passed under the extra key "message"; the receiving screen must read that
        // same key.
        intent.putExtra("message", msg);
        getContext().startActivity(intent);
    }

    private void doShare(String msg) {
        // A chooser titled with the app name lets the user pick the receiving app; the subject is
        // an empty string and the body carries the text.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, "");
        share.putExtra(Intent.EXTRA_TEXT, msg);

        getContext().startActivity(
                Intent.createChooser(share,
                        getContext().getString(R.string.app_name)));
    }

    /**
     * Restores the given row's voice icon and hides its progress bar, skipping null views. It then
     * stops and releases the shared player and clears the field, so the next playVoice starts from
     * a fresh MediaPlayer.
     */
    private void stopPrevVoice(ImageView voiceImageView,
                               ProgressBar playProcessBar) {
        if (voiceImageView != null)
            voiceImageView.setVisibility(View.VISIBLE);
        if (playProcessBar != null)
            playProcessBar.setVisibility(View.GONE);
        if (getApp().mPlayer != null) {
            getApp().mPlayer.stop();
            getApp().mPlayer.release();
            getApp().mPlayer = null;
        }
    }

    /**
     * prepare() runs synchronously, so the source is loaded before start. Any exception from
     * setting the source, preparing or starting falls into the catch, which resets the row and
     * releases the player. On success the icon is replaced by a progress bar until the completion
     * listener calls stopPrevVoice.
     */
    private void playVoice(String url, final ImageView voiceImageView,
                           final ProgressBar playProcessBar) {
        try {
            // Stops any clip still playing, so only one player is ever held on the app object.
            stopPrevVoice(voiceImageView, playProcessBar);
            getApp().mPlayer = new MediaPlayer();
            getApp().mPlayer.setDataSource(url);
            getApp().mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            getApp().mPlayer.prepare();
            getApp().mPlayer.start();
            voiceImageView.setVisibility(View.GONE);
            playProcessBar.setVisibility(View.VISIBLE);

            getApp().mPlayer
                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer player) {
                            stopPrevVoice(voiceImageView, playProcessBar);
                        }
                    });
        } catch (Exception ex) {
            stopPrevVoice(voiceImageView, playProcessBar);
        }
    }

    /**
     * It is created inside a click listener, so it binds to the main thread's looper.
     * handleMessage therefore runs on that thread, where it may touch views and start playback.
     */
    class PlayVoiceHandler extends Handler {
        private final ImageView mVoiceImageView;
        private final ProgressBar mPlayProcessBar;

        PlayVoiceHandler(ImageView voiceImageView, ProgressBar playProcessBar) {
            mVoiceImageView = voiceImageView;
            mPlayProcessBar = playProcessBar;
        }

        @Override
        public void handleMessage(Message msg) {
            // The download result arrives as a bundle string under "url"; an empty or missing
            // value is reported as file not found.
            String returnUrl = msg.getData().getString("url");
            if (!Utils.isEmpty(returnUrl)) {
                playVoice(returnUrl, mVoiceImageView, mPlayProcessBar);
            } else {
                Toast.makeText(getContext(), R.string.file_not_found,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Holds one row's widgets. ButterKnife.bind fills it through the matching binder class, and
     * the holder is stored as the row view's tag.
     */
    static class ViewHolder {
        @Bind(R.id.item_from_on_call_layout)
        View fromOnCallLayout;

        @Bind(R.id.item_from_voice_layout)
        View fromVoiceLayout;
        @Bind(R.id.item_from_voice_imageview)
        ImageView fromVoiceImageView;
        @Bind(R.id.item_from_voice_play_process_bar)
        ProgressBar fromVoiceProgressBar;

        @Bind(R.id.item_from_text_layout)
        View fromTextLayout;
        @Bind(R.id.item_from_content_textview)
        TextView fromContentTextView;

        @Bind(R.id.item_from_photo_layout)
        View fromPhotoLayout;
        @Bind(R.id.item_from_photo_imageview)
        ImageView fromPhotoImageView;

        @Bind(R.id.item_to_content_textview)
        TextView toContentTextView;

        @Bind(R.id.item_createdtime_textview)
        TextView createdTimeTextView;

        @Bind(R.id.item_fee_textview)
        TextView feeTextView;

        @Bind(R.id.item_action_layout)
        View toActionLayout;

        @Bind(R.id.item_tts_button)
        Button ttsButton;

        @Bind(R.id.item_full_screen_button)
        Button fullScreenButton;

        @Bind(R.id.item_copy_button)
        Button copyButton;

        @Bind(R.id.item_share_button)
        Button shareButton;


        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }
}
