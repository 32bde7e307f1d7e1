/*
 * Shows a voice-recording popup as an activity. Touches that reach the activity itself close it,
 * while the popup layout consumes its own clicks. When the record button reports a recording whose
 * file exists, the file's name goes back to the caller with RESULT_OK.
 */
package com.calverix.ttt.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.calverix.ttt.App;
import com.calverix.ttt.R;
import com.calverix.ttt.widget.RecordButton;

import java.io.File;

public class VoicePopupWindow extends Activity {
    /**
     * Result extra key; it carries only the file name, not its path.
     */
    public static final String EXTRA_VOICE_NAME = "EXTRA_VOICE_NAME";
    private App app;
    @Bind(R.id.voice_pop_window_layout)
    RelativeLayout mVoicePopWindowLayout;
    @Bind(R.id.voice_pop_window_record_button)
    RecordButton mVoiceRecordButton;

    /**
     * Holds the last reported recording, or null when the reported file did not exist.
     */
    private File mVoiceFile;

    public App getApp() {
        return app;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (App) getApplicationContext();
        setContentView(R.layout.voice_popup_window);
        // Must follow setContentView, or the bound ids cannot be found.
        ButterKnife.bind(this);
        setupComponents();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Reached only for touches no child view consumed, so any unhandled touch closes without
        // setting a result.
        finish();
        return true;
    }

    private void setupComponents() {
        // Consume clicks on the popup itself so only touches outside it close the window
        mVoicePopWindowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mVoiceRecordButton
                .setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
                    @Override
                    public void onFinishedRecord(File audioFile) {
                        // A missing file sets no result and leaves the popup open for another try.
                        if (audioFile.exists()) {
                            mVoiceFile = audioFile;
                            // Reusing the launch intent returns its original extras along with the
                            // name.
                            Intent intent = getIntent();
                            intent.putExtra(EXTRA_VOICE_NAME, mVoiceFile.getName());
                            setResult(RESULT_OK, intent);
                            finish();
                        } else
                            mVoiceFile = null;
                    }
                });
    }

}
