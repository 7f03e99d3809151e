/*
 * Lets the user pick one audio file, probes it with FfmpegController into a Clip, plays it in an
 * embedded player, and collects output settings before handing the job to ConvertService. The
 * source path comes from the "path" intent extra, from saved instance state, or from
 * AudioPickActivity through onActivityResult. After that come getAudioInfo, mainFunction and the
 * four spinner setups. The spinner listeners write shared fields (selectedFormat, cAudioCodec,
 * cAudioBitrate, cAudioFrequency, cAudioChannel), which the convert button reads and sends as
 * intent extras. The bitrate spinner must exist before the codec spinner's listener rewrites its
 * list.
 */
package com.selrivik.audio.converter.AudioConverter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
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
import com.selrivik.audio.converter.HelpActivity;
import com.selrivik.audio.converter.R;
import com.selrivik.audio.converter.admanage.AppUtils;
import com.selrivik.audio.converter.filepicker.activity.AudioPickActivity;
import com.selrivik.audio.converter.filepicker.filter.entity.AudioFile;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ConverterActivity extends AppCompatActivity {

    public static final String TAG = "Convertaudio.java";
    /**
     * Playlist handed to the player; mainFunction appends the chosen file and plays entry 0, the
     * first file added.
     */
    ArrayList<JcAudio> jcAudios = new ArrayList<>();
    String fileExtension;
    private AdView adView;
    EditText con_edt_rename;
    Button btn_convert, btn_cancel;
    /**
     * play_file_path is the source file and is saved across recreation; the cAudio* fields and
     * selectedFormat are filled only by the spinner listeners and read when the convert dialog is
     * confirmed.
     */
    String selectedFormat, con_output_path, con_output_file_name, cAudioCodec, cAudioFrequency, cAudioChannel, play_file_path, cov_play_file_extension;
    ArrayList<String> audioList;
    Cursor cursor;
    /**
     * Starts at "32", the first entry of the default bitrate list; "k" is appended only when it is
     * sent to the service.
     */
    String cAudioBitrate = "32";
    /**
     * Result of the ffmpeg probe; read for duration, sample rate and channel count.
     */
    private Clip clip;
    MaterialDialog dialog;
    private Spinner spinnerBitrate;
    private ArrayAdapter<String> bitrateAdapter;
    /**
     * Parallel arrays indexed by the codec spinner position, so all three must keep the same
     * length and order.
     */
    private String aCodecs[], aCodecTitles[], aOutputFormat[];
    /**
     * Backing list of the bitrate adapter; the codec listener swaps its contents between two
     * bitrate ranges.
     */
    private ArrayList<String> bitrateList;
    private JcPlayerView player;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its custom fonts to inflated views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.convert_layout);
        // The up arrow arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        adView = findViewById(R.id.bannerad_view);
        AppUtils.showBannerAd(adView, this);
        player = findViewById(R.id.jcplayer);



        con_edt_rename = findViewById(R.id.edt_rename_convert);
        btn_convert = findViewById(R.id.convert_button);
        btn_cancel = findViewById(R.id.cancle_button);

        // Fills the codec arrays that initAudioCodecSpinner reads, so it has to run before any
        // spinner setup.
        CompleteList();
        // onCreate already runs on the UI thread, so runOnUiThread runs this block at once rather
        // than queuing it.
        ConverterActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String path;
                Intent intent = getIntent();
                path = intent.getStringExtra("path");
                // A recreated screen takes the file picked before, or waits for the pick still
                // open.
                if (savedInstanceState != null) {
                    // A saved path replaces the intent extra, so the screen reopens on the file
                    // picked before recreation.
                    path = savedInstanceState.getString("path");
                    if (path == null) {
                        return;
                    }
                }
                if (path == null) {
                    // No file yet: opens the picker for a single file; its result returns to
                    // onActivityResult under request code 768.
                    Intent intent1 = new Intent(getApplicationContext(), AudioPickActivity.class);
                    intent1.putExtra("IsNeedRecorder", true);
                    intent1.putExtra("MaxNumber", 1);
                    intent1.putExtra("isNeedFolderList", true);
                    startActivityForResult(intent1, 768);
                    AppUtils.viewNowFullScreenAd(getApplicationContext());
                    AppUtils.showFullScreenAd(getApplicationContext());
                } else {
                    play_file_path = path;
                    getAudioInfo();
                    mainFunction();
                    initAudioBitrateSpinner();
                    initAudioCodecSpinner();
                    initAudioChannelSpinner();
                    initFrequencySpinner();
                }
            }
        });
    }

    private void getAudioInfo() {
        try {
            // Probes the file with ffmpeg, using the cache directory as working space.
            FfmpegController processor = new FfmpegController(this, getCacheDir());
            clip = processor.getInfo(new Clip(play_file_path));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // A duration of -1.00 or a null clip, also after a failed probe, means the file could not
        // be read, so the screen closes. clip is used later by the frequency and channel spinners
        // and by the convert intent.
        if (clip == null || clip.duration == -1.00) {
            Toasty.info(getApplicationContext(), "Error in reading file!", Toast.LENGTH_LONG, true).show();
            finish();
            return;
        }
        Log.v("duration", clip.duration + " " + clip.stringDuration);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 768) {
            // With MaxNumber set to 1 the list holds one file; the loop keeps the last path it
            // sees, and an empty list leaves play_file_path unchanged.
            List<AudioFile> audioFiles = data.getParcelableArrayListExtra("ResultPickAudio");

            for (AudioFile mediaFile : audioFiles) {
                play_file_path = mediaFile.getPath();
            }
            // Same setup order as the "path" branch in onCreate. The bitrate spinner must be set
            // up before the codec spinner, and getAudioInfo must fill clip before any spinner
            // callback reads it.
            getAudioInfo();
            mainFunction();
            initAudioBitrateSpinner();
            initAudioCodecSpinner();
            initAudioChannelSpinner();
            initFrequencySpinner();
        } else {
            // A cancelled pick or any other request code closes the screen, since there is no file
            // to work on.
            finish();
        }
    }

    public void mainFunction() {
        // The extension is taken from the full path here and again from the bare file name below;
        // both give the same text.
        fileExtension = FilenameUtils.getExtension(play_file_path);

        String filename = FilenameUtils.getName(play_file_path);

        cov_play_file_extension = FilenameUtils.getExtension(filename);
        // Strips ".ext" from the name: "song.mp3" has length 8 and "mp3" has length 3, so end = 8
        // - (3 + 1) = 4, giving "song". A name without an extension stays whole.
        int end = filename.length() - (cov_play_file_extension.isEmpty() ? 0 : cov_play_file_extension.length() + 1);

        // Prefills the output name with the source name minus its extension, so the user only
        // edits the stem.
        con_edt_rename.setText(filename.substring(0, end));
        // The player gets the file's display name and path and starts playback of the first
        // playlist entry.
        jcAudios.add(JcAudio.createFromFilePath(FilenameUtils.getName(play_file_path), play_file_path));
        player.initPlaylist(jcAudios);
        player.playAudio(player.getMyPlaylist().get(0));

        btn_convert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedFormat is null until a codec has been selected, so conversion is refused
                // until then.
                if (selectedFormat!=null) {
                    // An empty name is refused with an inline error, and no file or dialog is
                    // created.
                    if (con_edt_rename.getText().toString().length() < 1) {
                        con_edt_rename.setError("Please Enter File Name");
                    } else {
                        con_edt_rename.setError(null);
                        con_output_file_name = con_edt_rename.getText().toString();
                        // The output goes under the app folder on external storage, with the
                        // format's dotted extension appended: name "song" with ".mp3" gives
                        // ".../song.mp3".
                        con_output_path = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.APP_FOLDER_NAME) + "/" + con_output_file_name + selectedFormat;
                        Log.e("ReverseAudio", "Output Path :- " + con_output_path);

                        File file = null;
                        {
                            try {
                                file = new File(con_output_path);
                                // Reserves the output name as an empty file; an existing file is
                                // left as it is, and an IOException, for example from a missing
                                // folder, is only logged before the dialog still opens.
                                file.createNewFile();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(ConverterActivity.this)
                                .title("Do You Want to Convert Audio into " + selectedFormat + "?")
                                .content(FilenameUtils.getName(play_file_path) + " to " + selectedFormat)
                                .positiveText("OK")
                                .negativeText("Cancel")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        Intent intent = new Intent(getApplicationContext(), ConvertService.class);
                                        // Flags are added to the service intent along with the
                                        // settings; the service reads the extras below.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                                        intent.putExtra("inputPath", play_file_path);
                                        intent.putExtra("outputPath", con_output_path);
                                        // The stored bitrate is a bare number, so "128" is sent as
                                        // "128k".
                                        intent.putExtra("cAudioBitrate", cAudioBitrate + "k");
                                        intent.putExtra("cAudioChannel", cAudioChannel);
                                        intent.putExtra("cAudioCodec", cAudioCodec);
                                        intent.putExtra("cAudioFrequency", cAudioFrequency);
                                        // Duration comes from the probe done in getAudioInfo.
                                        intent.putExtra("duration", clip.duration);
                                        startService(intent);
                                        Toasty.info(getApplicationContext(), "Your Audio in progress. Please check notification.", Toast.LENGTH_LONG, true).show();
                                        // The conversion continues in the service while this
                                        // screen opens the file viewer and closes itself.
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
                                            new File(con_output_path).delete();
                                        }
                                        dialog.dismiss();
                                    }
                                });
                        try {
                            // Building and showing are wrapped so that an exception here is logged
                            // instead of crashing the click handler.
                            dialog = builder.build();
                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }else {
                    Toasty.warning(getApplicationContext(),"Please select convert format.", Toast.LENGTH_SHORT,true).show();
                }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without converting; the player is released in onDestroy.
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Up navigation behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.help:
                // Help opens its own screen and triggers a full-screen ad.
                startActivity(new Intent(getApplicationContext(), HelpActivity.class));
                AppUtils.viewNowFullScreenAd(getApplicationContext());
                AppUtils.showFullScreenAd(getApplicationContext());
                break;
        }
        // Returns true for every item, including ones not handled above.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the help entry handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.help, menu);
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current source path; onCreate reads it back under the same key, and a null
        // here makes a recreated screen wait for the pick still in progress.
        outState.putString("path", play_file_path);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The banner is destroyed and the player killed so neither outlives the activity.
        if (adView != null) {
            adView.destroy();
        }
        player.kill();
        super.onDestroy();
    }

    public void CompleteList() {
        //DEFAULT CodecList
        aCodecTitles = new String[]{"AAC", "MP3", "AC3", "MP2", "OGG", "WMA-V2", "WAV", "M4A"};
        aCodecs = new String[]{"aac", "libmp3lame", "ac3", "mp2", "libvorbis", "wmav2", "pcm_s16le", "aac"};
        aOutputFormat = new String[]{".aac", ".mp3", ".ac3", ".mp2", ".ogg", ".wma", ".wav", ".m4a"};

    }

    public void initAudioCodecSpinner() {
        List<String> codecsTitleList = Arrays.asList(aCodecTitles);

        Spinner spinnerCodec = findViewById(R.id.spinner_audio_codec);

        // Shows the titles, while the listener maps each position back to the encoder and
        // extension arrays.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, codecsTitleList);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCodec.setAdapter(dataAdapter);
        spinnerCodec.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {

                // Position is the index into all three arrays, for example position 1 gives
                // "libmp3lame" and ".mp3".
                cAudioCodec = aCodecs[position];
                // selectedFormat keeps its leading dot, so it is appended straight to the output file
                // name.
                selectedFormat = aOutputFormat[position];
                TextView outExt = findViewById(R.id.extension);
                outExt.setText(selectedFormat);
                // The libvorbis entry gets a bitrate list that starts at 56; every other codec
                // uses the default list that starts at 32.
                if (cAudioCodec.equals("libvorbis")) {
                    bitrateList.clear();
                    bitrateList.add("56");
                    bitrateList.add("64");
                    bitrateList.add("80");
                    bitrateList.add("96");
                    bitrateList.add("112");
                    bitrateList.add("128");
                    bitrateList.add("160");
                    bitrateList.add("192");
                    bitrateList.add("224");
                    bitrateList.add("256");
                    bitrateList.add("320");
                    setBitrateAdapter();
                } else {
                    // The default list is rebuilt only when the current one does not start with
                    // "32", that is after the libvorbis list was shown, so switching between other
                    // codecs keeps the adapter and the chosen bitrate.
                    if (!bitrateList.get(0).equals("32")) {
                        bitrateList.clear();
                        bitrateList.add("32");
                        bitrateList.add("48");
                        bitrateList.add("56");
                        bitrateList.add("64");
                        bitrateList.add("80");
                        bitrateList.add("96");
                        bitrateList.add("112");
                        bitrateList.add("128");
                        bitrateList.add("160");
                        bitrateList.add("192");
                        bitrateList.add("224");
                        bitrateList.add("256");
                        bitrateList.add("320");
                        // Replacing the adapter puts the bitrate spinner back to its first entry,
                        // and its listener then updates cAudioBitrate.
                        setBitrateAdapter();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    public void initFrequencySpinner() {
        Spinner spinnerFrequency = findViewById(R.id.spinner_audio_freq);


        // Entry 0 stands for the source rate; the others are sample rates in Hz passed on as text.
        List<String> list = new ArrayList<String>();
        list.add("Same as original");
        list.add("11025");
        list.add("12000");
        list.add("16000");
        list.add("22050");
        list.add("24000");
        list.add("32000");
        list.add("44100");
        list.add("48000");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerFrequency.setAdapter(dataAdapter);
        spinnerFrequency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {

                // A numbered entry is used as it stands, for example position 7 gives "44100".
                cAudioFrequency = parent.getItemAtPosition(position).toString();
                // "Same as original" takes the probed rate from clip.audioQuality; if the probe
                // gave none it falls back to the next entry, "11025".
                if (position == 0) {
                    if (clip.audioQuality != null) {
                        cAudioFrequency = clip.audioQuality;
                    } else {
                        cAudioFrequency = parent.getItemAtPosition(position + 1).toString();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    public void initAudioChannelSpinner() {
        Spinner spinnerChannel = findViewById(R.id.spinner_audio_channel);
        List<String> listChannel = new ArrayList<String>();
        listChannel.add("Same as original");
        listChannel.add("Mono");
        listChannel.add("Stereo");
        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listChannel);
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerChannel.setAdapter(dataAdapter2);
        spinnerChannel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // "Same as original" sends the probed channel count as text, for example 2 becomes
                // "2".
                if (position == 0) {
                    cAudioChannel = "" + clip.audioChannels;
                } else {
                    cAudioChannel = parent.getItemAtPosition(position).toString();
                    // The other entries map to counts: Mono gives "1", and Stereo, the only other
                    // choice, gives "2".
                    if (cAudioChannel.equals("Mono")) {
                        cAudioChannel = "1";
                    } else {
                        cAudioChannel = "2";
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

    }

    public void initAudioBitrateSpinner() {
        spinnerBitrate = findViewById(R.id.spinner_audio_bitrate);
        // Creates the list that the codec listener later reads and refills; it has to exist before
        // initAudioCodecSpinner runs.
        bitrateList = new ArrayList<String>();
        bitrateList.add("32");
        bitrateList.add("48");
        bitrateList.add("56");
        bitrateList.add("64");
        bitrateList.add("80");
        bitrateList.add("96");
        bitrateList.add("112");
        bitrateList.add("128");
        bitrateList.add("160");
        bitrateList.add("192");
        bitrateList.add("224");
        bitrateList.add("256");
        bitrateList.add("320");
        setBitrateAdapter();
        spinnerBitrate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // Stores the bare number, such as "128"; the unit suffix is added when the service
                // intent is built.
                cAudioBitrate = parent.getItemAtPosition(position).toString();
                Log.v("select", cAudioBitrate);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    private void setBitrateAdapter() {
        // A new adapter is built over the shared bitrateList each time, so the spinner shows
        // whatever the list holds at that moment.
        bitrateAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, bitrateList);
        bitrateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerBitrate.setAdapter(bitrateAdapter);
    }

}
