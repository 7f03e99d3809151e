/*
 * Lets the user pick one audio file, probes it with FfmpegController, plays it, and hands it to
 * ReverseService with an output path and the probed duration. The source path comes from the
 * "path" intent extra, from saved state after recreation, or from AudioPickActivity with request
 * code 768. Each route runs getAudioInfo and then mainFunction. mainFunction suggests the source
 * name without its extension, keeps that extension for the output, and wires the convert and
 * cancel buttons. Confirming starts the service, opens MainFileViewer and closes this screen,
 * while cancelling removes the empty output file made before the dialog.
 */
package com.selrivik.audio.converter.AudioConverter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.example.jean.jcplayer.JcAudio;
import com.example.jean.jcplayer.JcPlayerView;
import com.example.mylibrary.Clip;
import com.example.mylibrary.FfmpegController;
import com.google.android.gms.ads.AdView;
import com.selrivik.audio.converter.AudioViewer.MainFileViewer;
import com.selrivik.audio.converter.R;
import com.selrivik.audio.converter.admanage.AppUtils;
import com.selrivik.audio.converter.filepicker.activity.AudioPickActivity;
import com.selrivik.audio.converter.filepicker.filter.entity.AudioFile;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ReverseActivity extends AppCompatActivity {

    public static final String TAG = "Convertaudio.java";

    EditText con_edt_rename;
    Button btn_convert, btn_cancel;

    String con_output_file_name, con_output_path;
    MaterialDialog dialog;

    private JcPlayerView player;
    /**
     * Source path, saved under "path" in onSaveInstanceState and sent to ReverseService as
     * inputPath.
     */
    String play_file_path;

    ArrayList<JcAudio> jcAudios = new ArrayList<>();

    /**
     * Source extension without a dot. The output reuses it, so the reversed file keeps the source
     * format.
     */
    String fileExtension;
    private AdView adView;
    private TextView tvExtention;
    /**
     * Result of the probe in getAudioInfo. Its duration goes to ReverseService.
     */
    private Clip clip;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reverse_audio);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        adView = findViewById(R.id.bannerad_view);
        // The banner view is destroyed again in onDestroy.
        AppUtils.showBannerAd(adView, this);

        player = findViewById(R.id.jcplayer_speedaudio);
        con_edt_rename = findViewById(R.id.edt_rename_convert);
        btn_convert = findViewById(R.id.convert_button);
        btn_cancel = findViewById(R.id.cancle_button);
        tvExtention = findViewById(R.id.extension);

        // onCreate already runs on the UI thread, so runOnUiThread runs the block at once.
        // savedInstanceState is read inside the anonymous class, so the parameter must stay
        // effectively final.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A caller may hand the file in as the "path" extra, which skips the picker. After
                // recreation, saved state takes its place.
                String path = getIntent().getStringExtra("path");
                // A recreated screen takes the file picked before, or waits for the pick still
                // open.
                if (savedInstanceState != null) {
                    path = savedInstanceState.getString("path");
                    if (path == null) {
                        return;
                    }
                }

                if (path == null) {
                    // The extras ask AudioPickActivity for one file (MaxNumber 1) and set
                    // IsNeedRecorder and isNeedFolderList. The result returns to onActivityResult
                    // with code 768.
                    Intent intent=new Intent(getApplicationContext(),AudioPickActivity.class);
                    intent.putExtra("IsNeedRecorder",true);
                    intent.putExtra("MaxNumber",1);
                    intent.putExtra("isNeedFolderList", true);
                    startActivityForResult(intent,768);
                    AppUtils.viewNowFullScreenAd(getApplicationContext());
                    AppUtils.showFullScreenAd(getApplicationContext());
                } else {
                    play_file_path=path;
                    getAudioInfo();
                    mainFunction();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, including a cancelled pick, closes the screen.
        if (resultCode == RESULT_OK && requestCode == 768){
            List<AudioFile> list = data.getParcelableArrayListExtra("ResultPickAudio");
            // Each entry overwrites play_file_path, so with several entries the last one is used.
            for (AudioFile audio : list) {
                play_file_path=audio.getPath();
            }
            // The probe comes first so that clip is filled before the confirm dialog reads its
            // duration.
            getAudioInfo();
            mainFunction();
        }
        else {
            finish();
        }
    }

    /**
     * Probes the file with FfmpegController to fill clip, whose duration is handed to
     * ReverseService. A file that can't be read closes the screen.
     */
    private void getAudioInfo() {
        // Errors here are only printed. clip then keeps its earlier value, which is null on first
        // use, and the check below closes the screen.
        try {
            clip = new FfmpegController(ReverseActivity.this, getCacheDir())
                    .getInfo(new Clip(play_file_path));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // A null clip or a duration of -1.00 means the file could not be read, so the screen
        // closes, as the converter does.
        if (clip == null || clip.duration == -1.00) {
            Toasty.info(getApplicationContext(), "Error in reading file!", Toast.LENGTH_LONG, true).show();
            finish();
        }
    }

    public void mainFunction() {
        // For example, "/music/song.mp3" gives "mp3", which is shown in tvExtention.
        fileExtension = FilenameUtils.getExtension(play_file_path);
        tvExtention.setText(fileExtension);

        String fileName = FilenameUtils.getName(play_file_path);
        con_edt_rename.setText(fileName);
        // Strips the extension by length. "song.mp3" has length 8 and extension "mp3", so
        // substring(0, 8 - 4) leaves "song". This replaces the full name set just above. A name
        // without an extension stays whole.
        con_edt_rename.setText(fileName.substring(0, fileName.length() - (fileExtension.isEmpty() ? 0 : fileExtension.length() + 1)));

        // The player gets the source as a playlist and starts playing its first entry at once.
        jcAudios.add(JcAudio.createFromFilePath(FilenameUtils.getName(play_file_path), play_file_path));
        player.initPlaylist(jcAudios);
        player.playAudio(player.getMyPlaylist().get(0));

        btn_convert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name puts an error on the field and stops here.
                if (con_edt_rename.getText().toString().length() < 1) {
                    con_edt_rename.setError("Please Enter File Name");
                } else {
                    con_edt_rename.setError(null);

                    con_output_file_name = con_edt_rename.getText().toString();
                    // The output keeps the source extension. The default name "song" from
                    // "song.mp3" therefore gives song.mp3 in the folder named by APP_FOLDER_NAME
                    // under the external storage root.
                    con_output_path = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.APP_FOLDER_NAME) + "/" + con_output_file_name + "." + fileExtension;
                    Log.e("ReverseAudio", "Output Path :- " + con_output_path);

                    // An empty output file is made before the dialog shows. createNewFile leaves
                    // an existing file as it is, and a failure is only printed while the dialog
                    // still opens.
                    try {
                        File file = new File(con_output_path);
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(ReverseActivity.this)
                            .title("Reverse Audio")
                            .content("Are you sure you want reverse this audio ?")
                            .positiveText("OK")
                            .negativeText("Cancel")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // ReverseService gets inputPath, outputPath and the probed
                                    // duration as extras.
                                    Intent intent = new Intent(getApplicationContext(), ReverseService.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                                            | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.putExtra("inputPath", play_file_path);
                                    intent.putExtra("outputPath", con_output_path);
                                    intent.putExtra("duration", clip.duration);

                                    startService(intent);

                                    Toasty.info(getApplicationContext(), "Your Audio in progress. Please check notification.", Toast.LENGTH_LONG, true).show();

                                    // After starting the service, the file viewer opens and this
                                    // screen closes, so the work goes on without it.
                                    startActivity(new Intent(getApplicationContext(), MainFileViewer.class));
                                    finish();

                                    AppUtils.viewNowFullScreenAd(getApplicationContext());
                                    AppUtils.showFullScreenAd(getApplicationContext());
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Nothing was made, so the empty output file created above goes again.
                                    if (new File(con_output_path).length() == 0) {
                                        // A file that already has content, such as one that
                                        // existed before createNewFile, is left in place.
                                        new File(con_output_path).delete();
                                    }
                                    dialog.dismiss();
                                }
                            });
                    try {
                        dialog = builder.build();
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Cancel closes the screen. No output file exists yet at this point, since one is made
        // only when convert is pressed.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like back, and true is returned for every item.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the path is saved. On recreation onCreate takes it from here and probes the file
        // again.
        outState.putString("path", play_file_path);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The banner and the player are both released before the superclass teardown. The player
        // was found in onCreate, so it exists even when no file was picked.
        if (adView != null) {
            adView.destroy();
        }
        player.kill();
        super.onDestroy();
    }
}
