/*
 * Lets the user pick one audio file, hear it, choose a playback speed and an output name, then
 * hands the job to SpeedService. The file path comes from the launching intent, from saved state,
 * or from AudioPickActivity under request code 768. Once the path is known, getAudioInfo reads the
 * file with ffmpeg and mainFunction wires up the seek bar, player, name field and buttons. The
 * chosen speed, the path and the clip duration travel to SpeedService as extras, after which the
 * screen opens MainFileViewer and closes. Path and speed survive recreation through
 * onSaveInstanceState.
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
import android.widget.SeekBar;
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

import org.apache.commons.io.FilenameUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SpeedActivity extends AppCompatActivity {

    private JcPlayerView player;
    /**
     * Playlist handed to the player; mainFunction adds the one chosen file to it.
     */
    ArrayList<JcAudio> jcAudios = new ArrayList<>();

    Button btn_convert, btn_cancel;
    /**
     * play_file_path is the input file and is set before getAudioInfo and mainFunction run, since
     * both read it; fileExtension is reused for the output name.
     */
    String fileExtension, play_file_path;
    EditText con_edt_rename;
    String con_output_file_name, con_output_path;
    MaterialDialog dialog;
    private AdView adView;
    private SeekBar seekBar;
    private TextView tvExtention;
    private TextView tvSpeedDisplay;
    /**
     * Filled by getAudioInfo; its duration is sent to SpeedService as the progress maximum.
     */
    private Clip clip;
    public static final String TAG = "Convertaudio.java";

    /**
     * The speed sent to SpeedService; the seek bar starts at 1.0 x.
     */
    private double speedOfFile = 1.0;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so the Calligraphy library can apply its fonts to this screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_audio);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        adView = findViewById(R.id.bannerad_view);
        AppUtils.showBannerAd(adView,SpeedActivity.this);
        seekBar = findViewById(R.id.speed_seek_bar);
        tvSpeedDisplay = findViewById(R.id.speed_display);
        player = findViewById(R.id.jcplayer_speedaudio);
        con_edt_rename = findViewById(R.id.edt_rename_convert);
        btn_convert = findViewById(R.id.convert_button);
        btn_cancel = findViewById(R.id.cancle_button);
        tvExtention = findViewById(R.id.extension);



        // onCreate already runs on the UI thread, so runOnUiThread runs this block at once instead
        // of posting it.
        SpeedActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                String path = getIntent().getStringExtra("path");
                // A recreated screen takes the file and speed picked before, or waits for the pick
                // still open.
                if (savedInstanceState != null) {
                    path = savedInstanceState.getString("path");
                    speedOfFile = savedInstanceState.getDouble("speed");
                    if (path == null) {
                        return;
                    }
                }
                if (path == null) {
                    // With no path, the picker is opened for a single file with recorder and
                    // folder list enabled, and the ad calls follow.
                    Intent targetIntent = new Intent(getApplicationContext(), AudioPickActivity.class);
                    targetIntent.putExtra("IsNeedRecorder", true);
                    targetIntent.putExtra("MaxNumber", 1);
                    targetIntent.putExtra("isNeedFolderList", true);
                    startActivityForResult(targetIntent, 768);
                    AppUtils.viewNowFullScreenAd(getApplicationContext());
                    AppUtils.showFullScreenAd(getApplicationContext());

                }
                else {
                       play_file_path =path;
                        getAudioInfo();
                        mainFunction();
                }





            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other outcome, including a cancelled pick, closes the screen since there is no file
        // to work on.
        if(resultCode == RESULT_OK && requestCode == 768) {
            ArrayList<AudioFile> pickAudios = data.getParcelableArrayListExtra("ResultPickAudio");


            // MaxNumber 1 was requested, so this normally sees one file; if there are more, the
            // last one wins.
            for (AudioFile audioFile : pickAudios) {
                play_file_path = audioFile.getPath();
            }

            getAudioInfo();
            mainFunction();
        }
        else {
            finish();
        }
    }

    /**
     * Reads media info through ffmpeg; a file that can't be read closes the screen, since the
     * convert step later reads clip.duration.
     */
    private void getAudioInfo() {
        try {
            FfmpegController controller = new FfmpegController(this, getCacheDir());
            clip = new Clip(play_file_path);
            clip = controller.getInfo(clip);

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


    public void mainFunction(){

        seekBar.setMax(150);

        // Seek bar 0..150 maps to a speed of 0.5x..2.0x
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            double progressChangedValue;
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Worked values: progress 0 gives 0.5, 50 gives 1.0, 150 gives 2.0, in steps of
                // 0.01.
                progressChangedValue = (progress + 50)/100.0;
                tvSpeedDisplay.setText(progressChangedValue+" x");
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // speedOfFile changes only here, when the finger lifts, not on each drag step nor on a
            // setProgress call.
            public void onStopTrackingTouch(SeekBar seekBar) {
                tvSpeedDisplay.setText(progressChangedValue+" x");
                speedOfFile = progressChangedValue;
            }
        });
        // Set after the listener is attached, so its onProgressChanged shows "1.0 x" at once.
        seekBar.setProgress(50);

        // FilenameUtils returns an empty string when the name has no extension, which the name
        // stripping below relies on.
        fileExtension=FilenameUtils.getExtension(play_file_path);
        tvExtention.setText(fileExtension);
        String shortFile = FilenameUtils.getName(play_file_path);
        con_edt_rename.setText(shortFile);
        // Strips the extension and its dot from the field, e.g. "song.mp3" becomes "song"; the
        // line before is overwritten at once. A name without an extension stays whole.
        con_edt_rename.setText(shortFile.substring(0, shortFile.length() - (fileExtension.isEmpty() ? 0 : fileExtension.length() + 1)));
        JcAudio audio = JcAudio.createFromFilePath(shortFile, play_file_path);
        jcAudios.add(audio);
        player.initPlaylist(jcAudios);
        player.playAudio(player.getMyPlaylist().get(0));

        btn_convert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty name is refused with a field error and nothing else happens.
                if (con_edt_rename.getText().toString().length() < 1){
                    con_edt_rename.setError("Please Enter File Name");
                }
                else {
                    con_edt_rename.setError(null);
                    con_output_file_name=con_edt_rename.getText().toString();
                    // The output keeps the input's extension, e.g. the name "song" with extension
                    // "mp3" gives "<external storage>/<app folder>/song.mp3".
                    con_output_path= Environment.getExternalStorageDirectory()+"/" + getResources().getString(R.string.APP_FOLDER_NAME) +"/"+ con_output_file_name +"."+fileExtension;
                    Log.e("ReverseAudio", "Output Path :- " + con_output_path);

                    File output_file = new File(con_output_path);

                    try
                    {
                        // Creates the empty output file before confirmation; Cancel deletes it
                        // again while it is still empty.
                        output_file.createNewFile();

                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }

                    MaterialDialog.Builder builder = new MaterialDialog.Builder(SpeedActivity.this)
                            .title("Change Speed")
                            .content("Are you sure you want change speed of this audio ?")
                            .positiveText("OK")
                            .negativeText("Cancel")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    Intent intent = new Intent(getApplicationContext(), SpeedService.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.putExtra("inputPath", play_file_path);
                                    intent.putExtra("outputPath", con_output_path);
                                    // The speed goes as text, e.g. "1.25", because SpeedService
                                    // reads it with getStringExtra.
                                    intent.putExtra("speed",speedOfFile+"");
                                    // Sent as a double; SpeedService reads it with getDoubleExtra
                                    // and cuts it to an int for its progress bar.
                                    intent.putExtra("duration", clip.duration);
                                    startService(intent);

                                    Toasty.info(getApplicationContext(), "Your Audio in progress. Please check notification.", Toast.LENGTH_LONG, true).show();

                                    // The file viewer opens straight away while the service keeps
                                    // working; progress is then shown in the notification.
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
                                        // Only a zero-length file is deleted, and createNewFile
                                        // leaves an existing file untouched, so a same-named file
                                        // that already held audio is kept.
                                        new File(con_output_path).delete();
                                    }
                                    dialog.dismiss();
                                }
                            });

                    try {
                        // Building and showing are guarded, so a failure there is only logged
                        // instead of ending the screen.
                        dialog = builder.build();
                        dialog.show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without starting any job; no output file exists yet on this path.
                finish();
            }
        });
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like Back; every item is reported as handled, since true is
        // returned for all.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate, so a recreated screen skips the picker and keeps the chosen
        // speed.
        outState.putString("path", play_file_path);
        outState.putDouble("speed", speedOfFile);
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    protected void onDestroy() {

         // The banner ad is destroyed and the player killed before the superclass teardown.
         if (adView != null) {
            adView.destroy();
        }

        player.kill();


        super.onDestroy();
    }
}
