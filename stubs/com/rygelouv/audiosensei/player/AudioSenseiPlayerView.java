/*
 * Stand-in for the AudioSensei player view (not on Maven Central): a play/pause button and a seek
 * bar that play the audio file set as its target through MediaPlayer.
 */
package com.rygelouv.audiosensei.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.io.IOException;

public class AudioSenseiPlayerView extends LinearLayout {

    private final ImageButton playButton;
    private final SeekBar seekBar;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.isPlaying()) {
                seekBar.setProgress(player.getCurrentPosition());
                handler.postDelayed(this, 200);
            }
        }
    };
    private Uri target;
    private MediaPlayer player;

    public AudioSenseiPlayerView(Context context) {
        this(context, null);
    }

    public AudioSenseiPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        playButton = new ImageButton(context);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null && player.isPlaying()) pause();
                else play();
            }
        });
        addView(playButton);
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int position, boolean fromUser) {
                if (fromUser && player != null) player.seekTo(position);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    /** The audio file to play; a new target stops what was playing. */
    public void setAudioTarget(Uri target) {
        stop();
        this.target = target;
        seekBar.setProgress(0);
        AudioSenseiListObserver.getInstance().add(this);
    }

    private void play() {
        if (target == null) return;
        if (player == null) {
            player = new MediaPlayer();
            try {
                player.setDataSource(getContext(), target);
                player.prepare();
            } catch (IOException e) {
                player.release();
                player = null;
                return;
            }
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                }
            });
            seekBar.setMax(player.getDuration());
        }
        player.start();
        playButton.setImageResource(android.R.drawable.ic_media_pause);
        handler.post(progress);
    }

    private void pause() {
        player.pause();
        playButton.setImageResource(android.R.drawable.ic_media_play);
    }

    void stop() {
        handler.removeCallbacks(progress);
        if (player != null) {
            player.release();
            player = null;
        }
        seekBar.setProgress(0);
        playButton.setImageResource(android.R.drawable.ic_media_play);
    }
}
