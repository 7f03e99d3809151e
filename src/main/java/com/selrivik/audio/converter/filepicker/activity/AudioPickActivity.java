/*
 * Reads the title and file path of every external audio entry in the media store, sorted by title,
 * and shows the titles in a plain list. A tap finishes the screen with the tapped row's path
 * wrapped in an AudioFile. The titles and paths lists are filled in the same loop, so one list
 * position indexes both.
 */
package com.selrivik.audio.converter.filepicker.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selrivik.audio.converter.R;
import com.selrivik.audio.converter.filepicker.filter.entity.AudioFile;

import java.util.ArrayList;

/**
 * Lists the device's audio files from the media store. A tap returns that file in
 * "ResultPickAudio" with RESULT_OK; Back returns RESULT_CANCELED.
 */
public class AudioPickActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_pick);

        ArrayList<String> titles = new ArrayList<>();
        final ArrayList<String> paths = new ArrayList<>();
        // Columns are read by index below, so the projection order must stay title, then path. The
        // last argument sorts the rows by title.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA}, null, null, MediaStore.Audio.Media.TITLE);
        // A null cursor leaves both lists empty, and the screen shows no rows.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                titles.add(cursor.getString(0));
                paths.add(cursor.getString(1));
            }
            cursor.close();
        }

        ListView list = findViewById(R.id.audio_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Wrapped in a one-element list because the result key carries a parcelable list.
                ArrayList<AudioFile> picked = new ArrayList<>();
                picked.add(new AudioFile(paths.get(position)));
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("ResultPickAudio", picked));
                finish();
            }
        });
    }
}
