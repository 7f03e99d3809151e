/*
 * Builds a playlist of every file in the app folder on external storage that CommonUtils accepts
 * as audio, newest change first, and hands it to the player view. It then starts the entry whose
 * index the launching intent chose. The player view is bound in onCreate and killed in onDestroy,
 * so playback ends with the screen.
 */
package com.selrivik.audio.converter.AudioPlayer;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.example.jean.jcplayer.JcAudio;
import com.example.jean.jcplayer.JcPlayerView;
import com.selrivik.audio.converter.Other.CommonUtils;
import com.selrivik.audio.converter.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Plays the app folder's file at "songIndex", with the whole folder as the playlist. The folder is
 * listed newest first, as MainFileViewer lists it, so the index of a row names the same file.
 */
public class Player extends AppCompatActivity {
    private JcPlayerView player;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Calligraphy library can apply its fonts to this screen's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        player = findViewById(R.id.jcplayer);

        List<File> audioList = new ArrayList<>();
        CommonUtils.listFilesAudio(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.APP_FOLDER_NAME) + "/", audioList);
        Collections.sort(audioList, new Comparator<File>() {
            public int compare(File f1, File f2) {
                // The arguments are swapped (f2 before f1) to sort by last change, newest first.
                // For example, files changed at 100 and 200 end up ordered 200, 100.
                return Long.compare(f2.lastModified(), f1.lastModified());
            }
        });
        ArrayList<JcAudio> jcAudios = new ArrayList<>();
        for (File f : audioList) {
            jcAudios.add(JcAudio.createFromFilePath(f.getName(), f.getAbsolutePath()));
        }
        player.initPlaylist(jcAudios);
        // Without the extra, the first file plays. An index past the end, such as 5 on a folder of
        // 3 files, leaves the playlist loaded but starts nothing. An empty folder does the same.
        int songIndex = getIntent().getIntExtra("songIndex", 0);
        if (songIndex < jcAudios.size()) {
            player.playAudio(jcAudios.get(songIndex));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Consumes every menu item, not only Home.
        return true;
    }

    @Override
    protected void onDestroy() {
        // Stops the player view's playback before the activity is torn down.
        player.kill();
        super.onDestroy();
    }
}
