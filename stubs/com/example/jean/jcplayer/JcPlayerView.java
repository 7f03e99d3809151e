package com.example.jean.jcplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the JcPlayer library's player view (no registry serves that library): shows the
 * title of the audio it plays through android.media.MediaPlayer and a play/pause button.
 */
public class JcPlayerView extends LinearLayout implements View.OnClickListener {
    private final TextView title;
    private final Button playPause;
    private List<JcAudio> playlist = new ArrayList<>();
    private MediaPlayer mediaPlayer;

    public JcPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        title = new TextView(context);
        playPause = new Button(context);
        playPause.setText("Play");
        playPause.setOnClickListener(this);
        addView(title);
        addView(playPause);
    }

    public void initPlaylist(List<JcAudio> playlist) {
        this.playlist = playlist;
    }

    public List<JcAudio> getMyPlaylist() {
        return playlist;
    }

    /** Plays the audio from its start; a file that can't be played is named as such. */
    public void playAudio(JcAudio audio) {
        kill();
        title.setText(audio.getTitle());
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playPause.setText("Play");
            }
        });
        try {
            mediaPlayer.setDataSource(audio.getPath());
            mediaPlayer.prepare();
            mediaPlayer.start();
            playPause.setText("Pause");
        } catch (IOException | RuntimeException e) {
            kill();
            title.setText(audio.getTitle() + " (can't be played)");
        }
    }

    @Override
    public void onClick(View v) {
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playPause.setText("Play");
        } else {
            mediaPlayer.start();
            playPause.setText("Pause");
        }
    }

    /** Stops playback and frees the player. */
    public void kill() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playPause.setText("Play");
    }
}
