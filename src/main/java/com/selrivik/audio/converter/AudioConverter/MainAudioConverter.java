/*
 * Lets the user pick one audio file, plays it, and hands it to ConvertService with a chosen target
 * format and an output path. onCreate either opens the system picker with request code 356 or,
 * after recreation, reuses the path kept by onSaveInstanceState. onActivityResult turns the picked
 * Uri into a file path through CommonUtils and calls mainFunction. mainFunction hides the option
 * that matches the source extension, suggests an output name, starts playback and wires the
 * convert button. onCheckedChanged keeps the five format options exclusive and records the choice
 * in selectedFormat, which the convert button's dialog reads later.
 */
package com.selrivik.audio.converter.AudioConverter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.example.jean.jcplayer.JcAudio;
import com.example.jean.jcplayer.JcPlayerView;
import com.selrivik.audio.converter.Other.CommonUtils;
import com.selrivik.audio.converter.Other.MyConstants;
import com.selrivik.audio.converter.R;
import com.selrivik.audio.converter.admanage.AppUtils;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainAudioConverter extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    public static final String TAG = "Convertaudio.java";
    Cursor cursor;
    ArrayList<String> audioList;

    /**
     * Target-format options. mainFunction hides the one equal to the source extension, and
     * checking any of them makes onCheckedChanged uncheck the other four.
     */
    RadioButton btn_aac, btn_mp3, btn_m4a, btn_wma, btn_wav;

    TextInputLayout con_edt_rename;
    Button btn_convert;
    /**
     * Target extension without a dot, e.g. "mp3". It is null until an option is checked, and it
     * serves both as the output file suffix and as the extra sent to ConvertService.
     */
    String selectedFormat;
    String con_output_file_name, con_output_path;

    Handler h = new Handler();
    int delay = 5 * 1000;

    Runnable runnable;
    MaterialDialog dialog;

    private JcPlayerView player;
    /**
     * File-system path of the source audio, set from the picker result or from saved state and
     * saved again under the key "path".
     */
    String play_file_path;

    /**
     * Playlist given to the player. mainFunction appends the source file, and playback starts from
     * index 0.
     */
    ArrayList<JcAudio> jcAudios = new ArrayList<>();

    File f1;
    Intent i_getData;
    String cov_play_file_extension,fileExtension;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its font settings to the views this
        // screen inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_audio_faster);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        player = findViewById(R.id.jcplayer);
        btn_aac = findViewById(R.id.radio_aac);
        btn_mp3 = findViewById(R.id.radio_mp3);
        btn_m4a = findViewById(R.id.radio_m4a);
        btn_wma = findViewById(R.id.radio_wma);
        btn_wav = findViewById(R.id.radio_wav);
        con_edt_rename = findViewById(R.id.edt_rename_convert);
        btn_convert = findViewById(R.id.convert);

        // All five options report to onCheckedChanged on this activity.
        btn_aac.setOnCheckedChangeListener(this);
        btn_mp3.setOnCheckedChangeListener(this);
        btn_m4a.setOnCheckedChangeListener(this);
        btn_wma.setOnCheckedChangeListener(this);
        btn_wav.setOnCheckedChangeListener(this);

        // A recreated screen sets up again the file picked before, or waits for the pick still
        // open. Otherwise the picker opens right away, and the rest of the screen is set up only
        // from its result.
        if (savedInstanceState != null) {
            play_file_path = savedInstanceState.getString("path");
            if (play_file_path != null) {
                mainFunction();
            }
            return;
        }
        // Any app that can return audio content may answer, and its result comes back to
        // onActivityResult with request code 356.
        Intent intent = new Intent();
        intent.setType("audio/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent,"Select Audio"),356);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, including a cancelled pick, closes the screen, since nothing is set up
        // without a file.
        if (resultCode == RESULT_OK && requestCode == 356)
        {
            // The Uri is resolved to a path by a different CommonUtils helper below KitKat than
            // from KitKat on.
            if (MyConstants.currentapiVersion < Build.VERSION_CODES.KITKAT) {
                play_file_path = CommonUtils.getPathForLowerVersion(getApplicationContext(), data.getData());

            } else {
                play_file_path = CommonUtils.getPathForHigherVersion(getApplicationContext(), data.getData());
            }
            mainFunction();
        }
        else {
            finish();
        }
    }

    public void mainFunction() {
        // FilenameUtils returns the text after the last dot, so "/music/song.mp3" gives "mp3". The
        // comparisons below are case-sensitive, so "MP3" matches none of them.
        fileExtension = FilenameUtils.getExtension(play_file_path);

        if (fileExtension.equals("mp3")) {
            btn_mp3.setVisibility(View.GONE);
        }
        if (fileExtension.equals("aac")) {
            btn_aac.setVisibility(View.GONE);
        }
        if (fileExtension.equals("m4a")) {
            btn_m4a.setVisibility(View.GONE);
        }
        if (fileExtension.equals("wma")) {
            btn_wma.setVisibility(View.GONE);
        }
        if (fileExtension.equals("wav")) {
            btn_wav.setVisibility(View.GONE);
        }

        cov_play_file_extension = "." + FilenameUtils.getExtension(FilenameUtils.getName(play_file_path));
        String fileName = FilenameUtils.getName(play_file_path);
        // replace drops every occurrence of the dotted extension in the name, so "song.mp3" gives
        // "song" and the field then shows "song 1".
        String nameWithoutExtension = fileName.replace("." + FilenameUtils.getExtension(play_file_path), "");
        con_edt_rename.getEditText().setText(nameWithoutExtension + " 1");

        // The display title is the bare file name, and the source starts playing at once.
        jcAudios.add(JcAudio.createFromFilePath(FilenameUtils.getName(play_file_path), play_file_path));
        player.initPlaylist(jcAudios);
        player.playAudio(player.getMyPlaylist().get(0));

        btn_convert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedFormat stays null until an option is checked, so converting needs an
                // explicit choice.
                if (selectedFormat == null) {
                    Toasty.warning(getApplicationContext(), "Please select convert format.", Toast.LENGTH_SHORT, true).show();
                    return;
                }
                // An empty name puts an error on the field and stops here. A name made only of
                // spaces still passes.
                if (con_edt_rename.getEditText().getText().toString().length() < 1) {
                    con_edt_rename.getEditText().setError("Please Enter File Name");
                } else {
                    con_edt_rename.getEditText().setError(null);

                    con_output_file_name = con_edt_rename.getEditText().getText().toString();
                    // With the name "song 1" and format "aac", this gives a file named "song
                    // 1.aac" in the folder named by APP_FOLDER_NAME under the external storage
                    // root.
                    con_output_path = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.APP_FOLDER_NAME) + "/" + con_output_file_name + "." + selectedFormat;
                    Log.e("ReverseAudio", "Output Path :- " + con_output_path);

                    // The service starts only after OK in this dialog. Cancel just dismisses it
                    // and leaves the screen open.
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(MainAudioConverter.this)
                            .title("Do You Want to Convert Audio into ." + selectedFormat + "?")
                            .content(FilenameUtils.getName(play_file_path) + " to " + selectedFormat)
                            .positiveText("OK")
                            .negativeText("Cancel")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // ConvertService gets the three values under the keys
                                    // inputPath, outputPath and selectedFormat. The activity
                                    // finishes right after starting it, so the conversion goes on
                                    // without this screen.
                                    Intent intent = new Intent(getApplicationContext(), ConvertService.class);
                                    intent.putExtra("inputPath", play_file_path);
                                    intent.putExtra("outputPath", con_output_path);
                                    intent.putExtra("selectedFormat", selectedFormat);
                                    Log.e("ReverseAudio", "intent inputPath " + play_file_path);
                                    Log.e("ReverseAudio", "intent outputPath " + con_output_path);
                                    Log.e("ReverseAudio", "intent Selected Format " + selectedFormat);
                                    startService(intent);

                                    Toasty.info(getApplicationContext(), "Your video in progress. Please check notification.", Toast.LENGTH_LONG, true).show();

                                    finish();
                                    AppUtils.viewNowFullScreenAd(getApplicationContext());
                                    AppUtils.showFullScreenAd(getApplicationContext());
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            });
                    // Errors while building or showing the dialog are only printed, and the screen
                    // stays as it was.
                    try {
                        dialog = builder.build();
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like the back key, and true is returned for every item whatever its
        // id.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * Queries music entries on external storage and stores each row in audioList as six columns
     * joined by "||", in the order id, artist, title, data path, display name, duration.
     */
    public void fetchAllAudio() {

        String[] projection = {
                MediaStore.Audio.AudioColumns._ID,
                MediaStore.Audio.AudioColumns.ARTIST,
                MediaStore.Audio.AudioColumns.TITLE,
                MediaStore.Audio.AudioColumns.DATA,
                MediaStore.Audio.AudioColumns.DISPLAY_NAME,
                MediaStore.Audio.AudioColumns.DURATION,
        };
        // IS_MUSIC != 0 keeps only rows flagged as music. managedQuery ties the cursor to this
        // activity's lifecycle.
        cursor = managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,  projection, MediaStore.Audio.Media.IS_MUSIC + " != 0" , null, null);

        audioList = new ArrayList<>();
        while (cursor.moveToNext()) {
            // A null column is appended as the text "null".
            audioList.add(cursor.getString(0) + "||" + cursor.getString(1) + "||" + cursor.getString(2) + "||" + cursor.getString(3) + "||" + cursor.getString(4) + "||" + cursor.getString(5));
        }
        Log.e("AudioList",audioList.size()+"");

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Calls with isChecked false change nothing, including those caused by the
        // setChecked(false) calls below.
        if (isChecked) {
            // Checking one option records its format and unchecks the other four, so at most one
            // stays checked. For example, checking wav sets "wav" and clears aac, m4a, mp3 and
            // wma.
            switch (buttonView.getId()) {
                case R.id.radio_aac:
                    selectedFormat = "aac";
                    btn_m4a.setChecked(false);
                    btn_mp3.setChecked(false);
                    btn_wav.setChecked(false);
                    btn_wma.setChecked(false);
                    break;

                case R.id.radio_m4a:
                    selectedFormat = "m4a";
                    btn_aac.setChecked(false);
                    btn_mp3.setChecked(false);
                    btn_wav.setChecked(false);
                    btn_wma.setChecked(false);
                    break;

                case R.id.radio_mp3:
                    selectedFormat = "mp3";
                    btn_m4a.setChecked(false);
                    btn_aac.setChecked(false);
                    btn_wav.setChecked(false);
                    btn_wma.setChecked(false);
                    break;

                case R.id.radio_wav:
                    selectedFormat = "wav";
                    btn_m4a.setChecked(false);
                    btn_mp3.setChecked(false);
                    btn_aac.setChecked(false);
                    btn_wma.setChecked(false);
                    break;

                case R.id.radio_wma:
                    selectedFormat = "wma";
                    btn_m4a.setChecked(false);
                    btn_mp3.setChecked(false);
                    btn_wav.setChecked(false);
                    btn_aac.setChecked(false);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the source path is kept, so onCreate rebuilds the screen from it through
        // mainFunction.
        outState.putString("path", play_file_path);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player was found in onCreate before any branching, so it exists here even when no
        // file was ever picked.
        player.kill();
    }
}
