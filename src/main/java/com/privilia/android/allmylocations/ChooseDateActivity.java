/*
 * Picks a start and end time for a replay and returns both to the caller. The initial times come
 * from saved preferences, otherwise two days ago and one day ago, and are shown formatted in the
 * two fields. Clicks on those fields go to StartDateClickListener and EndDateClickListener, each
 * given this activity. Confirm returns whatever replayStart and replayEnd hold at that moment
 * under result code 10; cancel returns RESULT_CANCELED.
 */
package com.privilia.android.allmylocations;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import app.ui.AppUtils;
import app.ui.StartDateClickListener;
import app.ui.EndDateClickListener;

public class ChooseDateActivity extends FragmentActivity implements View.OnClickListener {

    public EditText startInput, endInput;
    /**
     * Millisecond timestamps; the values returned on confirm.
     */
    public long replayStart, replayEnd;
    public Context context;
    public TextView hintView;

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_choose_date);
        Log.d("AllMyLocations", "CDA :onCreate---");
        context = this;
        hintView = findViewById(R.id.tvDateHint);
        hintView.setVisibility(View.GONE);
        Button confirmButton = findViewById(R.id.btnConfirm);
        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnConfirm).setOnClickListener(this);
        // Defaults: start two days ago, end one day ago
        long t = System.currentTimeMillis() - 2*24*60*(60*1000L);
        // A saved preference overrides the default; 2*24*60*60*1000 is 172,800,000 ms, so the
        // fallback is two days before now.
        replayStart = PreferenceManager.getDefaultSharedPreferences(this).getLong("PREF_REPLAY_START", t);
        t = System.currentTimeMillis() - 24*60*(60*1000L);
        replayEnd = PreferenceManager.getDefaultSharedPreferences(this).getLong("PREF_REPLAY_END", t);

        startInput = findViewById(R.id.etReplayStart);
        startInput.setText(AppUtils.formatTimestamp(replayStart, 19));
        startInput.setOnClickListener(new StartDateClickListener(this));
        endInput = findViewById(R.id.etReplayEnd);
        endInput.setText(AppUtils.formatTimestamp(replayEnd, 19));
        endInput.setOnClickListener(new EndDateClickListener(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                setResult(Activity.RESULT_CANCELED);
                break;
            case R.id.btnConfirm:
                // Both times travel as long extras under these fixed keys.
                Intent i = new Intent().putExtra("com.example.android.allmylocations.replay_start", replayStart)
                        .putExtra("com.example.android.allmylocations.replay_end", replayEnd);
                // Uses custom code 10 rather than RESULT_OK, so callers must check for 10.
                setResult(10, i);
                break;
            // Clicks from any other view return without finishing.
            default:return;
        }
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
