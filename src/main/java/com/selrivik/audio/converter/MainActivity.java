/*
 * Sets up the home screen. It ensures the app folder exists on external storage, binds each tool
 * button to start its screen, and embeds the saved-audio list fragment once. The folder is created
 * before any screen or fragment is started from here.
 */
package com.selrivik.audio.converter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.selrivik.audio.converter.AudioConverter.ConverterActivity;
import com.selrivik.audio.converter.AudioConverter.MainAudioConverter;
import com.selrivik.audio.converter.AudioConverter.ReverseActivity;
import com.selrivik.audio.converter.AudioConverter.SpeedActivity;
import com.selrivik.audio.converter.AudioViewer.FragmentAudioViewer;
import com.selrivik.audio.converter.AudioViewer.MainFileViewer;

import java.io.File;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Home screen: makes the app folder, where every tool writes, opens the tools and lists the saved
 * audio below them.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // mkdirs also creates missing parents and just returns false when the folder already
        // exists, so running it on every create is harmless. Its result is not checked.
        new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.APP_FOLDER_NAME)).mkdirs();

        openOnClick(R.id.btn_convert, ConverterActivity.class);
        openOnClick(R.id.btn_quick_convert, MainAudioConverter.class);
        openOnClick(R.id.btn_reverse, ReverseActivity.class);
        openOnClick(R.id.btn_speed, SpeedActivity.class);
        openOnClick(R.id.btn_saved, MainFileViewer.class);

        // On recreation the fragment manager restores the existing fragment itself, so adding
        // another here would put a second list in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.audio_viewer_container, new FragmentAudioViewer()).commit();
        }
    }

    /**
     * Binds a button to start the given activity class. The screen parameter is final so the
     * anonymous listener can capture it.
     */
    private void openOnClick(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started through this activity's startActivity. The application context only
                // supplies the package for the component.
                startActivity(new Intent(getApplicationContext(), screen));
            }
        });
    }
}
