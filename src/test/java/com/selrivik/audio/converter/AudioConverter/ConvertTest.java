/*
 * Exercises the converter, the quick converter and ConvertService together under Robolectric. The
 * tests drive a screen's widgets, answer its confirmation, take the service intent it started, and
 * run that job synchronously. They then inspect the written file with FfmpegController and the
 * broadcasts sent. setUp runs Host.setUp before each test and makes a two-second song.wav under
 * Music. Later tests also expect that file to be the first audio entry of the media store.
 */
package com.selrivik.audio.converter.AudioConverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.example.mylibrary.Clip;
import com.example.mylibrary.FfmpegController;
import com.selrivik.audio.converter.HelpActivity;
import com.selrivik.audio.converter.Host;
import com.selrivik.audio.converter.MainActivity;
import com.selrivik.audio.converter.R;
import com.selrivik.audio.converter.AudioViewer.MainFileViewer;
import com.selrivik.audio.converter.filepicker.activity.AudioPickActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ConvertTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Remade for each test by setUp.
     */
    private File song;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        song = Host.audio(new File(Environment.getExternalStorageDirectory(), "Music/song.wav"), 2);
    }

    /**
     * Probes a written file with FfmpegController, using the cache folder. The returned Clip
     * carries the codec, channel count and duration read back from the file.
     */
    private Clip info(String path) throws Exception {
        return new FfmpegController(app, app.getCacheDir()).getInfo(new Clip(path));
    }

    @Test
    public void converterFromHomePicksAFileAndFillsTheScreenWhileACancelledPickCloses() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_convert).performClick();
        // The home button's intent is reused unchanged, so the converter opens with exactly what
        // home sent.
        Intent open = shadowOf(home).getNextStartedActivity();

        ConverterActivity screen = Robolectric.buildActivity(ConverterActivity.class, open).setup().get();
        // Opened without a "path" extra, the converter starts the picker for a result itself. The
        // request code is pinned because the result must come back under it.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(768, pick.requestCode);
        AudioPickActivity picker = Robolectric.buildActivity(AudioPickActivity.class, pick.intent).setup().get();
        ListView list = picker.findViewById(R.id.audio_list);
        // Position 0 is expected to be the song, the first title in the picker's sorted list.
        list.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Hands the picker's result intent back to the converter under the original request, as
        // the system would when the picker finishes.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        Host.idle();

        // The suggested name is the picked file's name without its extension: song.wav gives
        // "song". The codec spinner is expected to offer eight entries, and the frequency and
        // channel fields to hold "44100" and "1".
        assertEquals("song", ((EditText) screen.findViewById(R.id.edt_rename_convert)).getText().toString());
        assertEquals(8, ((Spinner) screen.findViewById(R.id.spinner_audio_codec)).getCount());
        assertEquals("44100", screen.cAudioFrequency);
        assertEquals("1", screen.cAudioChannel);
        // The help menu item opens HelpActivity.
        shadowOf(screen).clickMenuItem(R.id.help);
        assertEquals(HelpActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // A second converter built from the same intent covers the other branch: a cancelled pick
        // with null data makes the screen finish.
        ConverterActivity cancelled = Robolectric.buildActivity(ConverterActivity.class, open).setup().get();
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void convertSendsTheChosenSettingsAndConvertServiceWritesThem() throws Exception {
        // Opened with a "path" extra, the screen works on that file.
        ConverterActivity screen = Robolectric.buildActivity(ConverterActivity.class, new Intent().putExtra("path", song.getPath())).setup().get();
        Host.idle();
        ((Spinner) screen.findViewById(R.id.spinner_audio_codec)).setSelection(1);
        // Idles after the codec choice so it lands before bitrate and channel are set. The second
        // codec, fourth bitrate and third channel entries are expected to give libmp3lame, 64k and
        // "2". The name "converted" then becomes converted.mp3.
        Host.idle();
        ((Spinner) screen.findViewById(R.id.spinner_audio_bitrate)).setSelection(3);
        ((Spinner) screen.findViewById(R.id.spinner_audio_channel)).setSelection(2);
        Host.idle();
        ((EditText) screen.findViewById(R.id.edt_rename_convert)).setText("converted");
        screen.findViewById(R.id.convert_button).performClick();
        // A valid name leads to a confirmation dialog, and the service starts only once it is
        // accepted. The empty-name test shows neither happens without a name.
        Host.confirm();

        // Robolectric records started services on the application instead of running them. The job
        // is taken from there and run by hand below.
        Intent job = shadowOf(app).getNextStartedService();
        String output = new File(Host.appFolder(), "converted.mp3").getPath();
        assertEquals(ConvertService.class.getName(), job.getComponent().getClassName());
        assertEquals(song.getPath(), job.getStringExtra("inputPath"));
        assertEquals(output, job.getStringExtra("outputPath"));
        assertEquals("libmp3lame", job.getStringExtra("cAudioCodec"));
        assertEquals("64k", job.getStringExtra("cAudioBitrate"));
        assertEquals("2", job.getStringExtra("cAudioChannel"));
        // The duration extra is in milliseconds: the two-second song gives about 2000, within 50.
        assertEquals(2000, job.getDoubleExtra("duration", 0), 50);
        // After starting the job, the screen moves on to the saved files list.
        assertEquals(MainFileViewer.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // onHandleIntent is called directly, so the conversion runs on the test thread and
        // finishes before the file is probed.
        Robolectric.buildIntentService(ConvertService.class, job).create().get().onHandleIntent(job);
        Clip converted = info(output);
        assertEquals("mp3", converted.audioCodec);
        assertEquals(2, converted.audioChannels);
        // The complete broadcast carries the output path, which is what ties it to a listed file's
        // row.
        assertEquals(output, Host.broadcasts("isComplete", true).get(0).getStringExtra("outputPath"));
    }

    @Test
    public void convertWithAnEmptyNameShowsTheErrorAndStartsNothing() {
        ConverterActivity screen = Robolectric.buildActivity(ConverterActivity.class, new Intent().putExtra("path", song.getPath())).setup().get();
        Host.idle();
        EditText name = screen.findViewById(R.id.edt_rename_convert);
        name.setText("");
        screen.findViewById(R.id.convert_button).performClick();
        // An empty name fails before any dialog. The field shows the error, and neither a dialog
        // nor a service is started.
        assertEquals("Please Enter File Name", name.getError().toString());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void quickConvertWritesThePickedFormatAndWarnsWithoutOne() throws Exception {
        MainAudioConverter screen = Robolectric.buildActivity(MainAudioConverter.class).setup().get();
        // The quick converter opens a system chooser for a file as soon as it is created.
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(356, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // Returns song.wav as a file URI.
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));
        // The picked file is already WAV, and the WAV target is expected to be hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.radio_wav).getVisibility());
        // The default name is expected to be the picked file's name plus " 1".
        assertEquals("song 1", ((TextInputLayout) screen.findViewById(R.id.edt_rename_convert)).getEditText().getText().toString());

        screen.findViewById(R.id.convert).performClick();
        // Without a format, only a toast appears and no job starts.
        assertEquals("Please select convert format.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        ((RadioButton) screen.findViewById(R.id.radio_mp3)).setChecked(true);
        screen.findViewById(R.id.convert).performClick();
        Host.confirm();
        Intent job = shadowOf(app).getNextStartedService();
        // The output keeps the suggested name and takes the chosen format's extension.
        String output = new File(Host.appFolder(), "song 1.mp3").getPath();
        assertEquals(song.getPath(), job.getStringExtra("inputPath"));
        assertEquals(output, job.getStringExtra("outputPath"));
        Robolectric.buildIntentService(ConvertService.class, job).create().get().onHandleIntent(job);
        assertEquals("mp3", info(output).audioCodec);
    }

    @Test
    public void quickConvertKeepsThePickedFileWhenRecreated() {
        ActivityController<MainAudioConverter> controller = Robolectric.buildActivity(MainAudioConverter.class).setup();
        shadowOf(controller.get()).receiveResult(shadowOf(controller.get()).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));
        // recreate() destroys the activity and rebuilds it from its saved state. The rebuilt
        // screen must not open the chooser again, and must still hold the path and hide the WAV
        // option.
        MainAudioConverter screen = controller.recreate().get();
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        assertEquals(song.getPath(), screen.play_file_path);
        assertEquals(View.GONE, screen.findViewById(R.id.radio_wav).getVisibility());
    }

    @Test
    public void quickConvertTakesTheFileOfAMediaStoreUri() {
        MainAudioConverter screen = Robolectric.buildActivity(MainAudioConverter.class).setup().get();
        // A media store content URI with id 0, expected to resolve through the store's data column
        // to the song's path.
        Uri picked = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "0");
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(song.getPath(), screen.play_file_path);
    }

    @Test
    public void aFileThatCannotBeReadClosesTheConverter() throws Exception {
        File broken = new File(Host.appFolder(), "broken.mp3");
        // An empty file holds no readable audio stream.
        broken.createNewFile();
        ConverterActivity screen = Robolectric.buildActivity(ConverterActivity.class, new Intent().putExtra("path", broken.getPath())).setup().get();
        // Reading it fails as the screen opens, which shows a toast and finishes the screen.
        assertEquals("Error in reading file!", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aConversionFfmpegRefusesEndsInTheErrorBroadcast() throws Exception {
        File broken = new File(Host.appFolder(), "broken.mp3");
        broken.createNewFile();
        String output = new File(Host.appFolder(), "out.wav").getPath();
        // Only input and output are set. ConvertService reads the codec, bitrate, channel and
        // frequency extras as null.
        Intent job = new Intent(app, ConvertService.class).putExtra("inputPath", broken.getPath()).putExtra("outputPath", output);
        Robolectric.buildIntentService(ConvertService.class, job).create().get().onHandleIntent(job);
        assertEquals(output, Host.broadcasts("isError", true).get(0).getStringExtra("outputPath"));
        // A failed job must send the error broadcast and no complete one.
        assertTrue(Host.broadcasts("isComplete", true).isEmpty());
    }
}
