/*
 * Checks the reverse and speed tools from screen to written file. A screen is opened on an input,
 * its job intent is captured after confirmation, and the service is run synchronously on it.
 * Reverse uses a generated WAV whose samples rise steadily, so reading the output's data chunk
 * shows directly whether the order flipped. Speed uses a four-second WAV and compares the output
 * length.
 */
package com.selrivik.audio.converter.AudioConverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.mylibrary.Clip;
import com.example.mylibrary.FfmpegController;
import com.selrivik.audio.converter.Host;
import com.selrivik.audio.converter.R;
import com.selrivik.audio.converter.AudioViewer.MainFileViewer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ReverseSpeedTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /** Mono 16-bit WAV, 8000 Hz, one second whose samples rise from -16000 to 15996. */
    private static File risingWav(File file) throws Exception {
        // A 44-byte header plus 8000 samples of 2 bytes each.
        ByteBuffer wav = ByteBuffer.allocate(44 + 16000).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own 8 bytes: 36 header bytes plus 16000 data
        // bytes. Format 1 is PCM, followed by 1 channel, 8000 Hz, a byte rate of 16000 (8000 × 2),
        // a block align of 2 and 16 bits.
        wav.put("RIFF".getBytes()).putInt(36 + 16000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(16000);
        for (int i = 0; i < 8000; i++) {
            // Steps by 4 per sample: i = 0 gives -16000 and i = 7999 gives 15996, inside the short
            // range.
            wav.putShort((short) (i * 4 - 16000));
        }
        Files.write(file.toPath(), wav.array());
        return file;
    }

    /** The samples of a 16-bit PCM WAV's data chunk. */
    private static short[] samples(File file) throws Exception {
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // Offset 12 skips "RIFF", its size and "WAVE", landing on the first chunk header.
        int at = 12;
        // Chunk ids are compared as little-endian ints. Other chunks, such as fmt, are skipped by
        // their 8-byte header plus their stated size.
        while (wav.getInt(at) != ByteBuffer.wrap("data".getBytes()).order(ByteOrder.LITTLE_ENDIAN).getInt()) {
            at += 8 + wav.getInt(at + 4);
        }
        // Two bytes per 16-bit sample, so 16000 data bytes give 8000 samples.
        short[] samples = new short[wav.getInt(at + 4) / 2];
        wav.position(at + 8);
        // The short view keeps the little-endian order and starts at the current position, the
        // first sample.
        wav.asShortBuffer().get(samples);
        return samples;
    }

    /**
     * Sets the output name, presses convert, answers the confirmation and returns the service
     * intent the screen started. It returns null if none was started.
     */
    private Intent confirmAndGetJob(android.app.Activity screen, String name) {
        ((EditText) screen.findViewById(R.id.edt_rename_convert)).setText(name);
        screen.findViewById(R.id.convert_button).performClick();
        Host.confirm();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void reverseWritesTheSamplesBackwardsAndReportsProgress() throws Exception {
        File input = risingWav(new File(Host.appFolder(), "rising.wav"));
        ReverseActivity screen = Robolectric.buildActivity(ReverseActivity.class, new Intent().putExtra("path", input.getPath())).setup().get();
        // The extension label shows the input's format, and the output keeps it: rising.wav
        // reversed as "falling" becomes falling.wav.
        assertEquals("wav", ((TextView) screen.findViewById(R.id.extension)).getText().toString());
        Intent job = confirmAndGetJob(screen, "falling");
        String output = new File(Host.appFolder(), "falling.wav").getPath();
        assertEquals(input.getPath(), job.getStringExtra("inputPath"));
        assertEquals(output, job.getStringExtra("outputPath"));
        // 8000 samples at 8000 Hz is 1000 ms.
        assertEquals(1000, job.getDoubleExtra("duration", 0), 1);

        Robolectric.buildIntentService(ReverseService.class, job).create().get().onHandleIntent(job);
        short[] reversed = samples(new File(output));
        assertEquals(8000, reversed.length);
        // Reversed order puts the last input sample, 15996, first and the first input sample,
        // -16000, last.
        assertEquals(15996, reversed[0]);
        assertEquals(-16000, reversed[7999]);
        // At least one in-progress broadcast, with isComplete false, is expected besides the final
        // one.
        assertFalse(Host.broadcasts("isComplete", false).isEmpty());
        assertEquals(output, Host.broadcasts("isComplete", true).get(0).getStringExtra("outputPath"));
        // The finished job leaves a notification whose tap opens the saved files list.
        Notification done = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Your Reverse Audio is ready!", shadowOf(done).getContentText().toString());
        assertEquals(MainFileViewer.class.getName(), shadowOf(done.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aFileThatCannotBeReadClosesReverse() throws Exception {
        File broken = new File(Host.appFolder(), "broken.mp3");
        broken.createNewFile();
        ReverseActivity screen = Robolectric.buildActivity(ReverseActivity.class, new Intent().putExtra("path", broken.getPath())).setup().get();
        assertEquals("Error in reading file!", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void speedKeptAtTheShownSpeedIsOneAndTwoTimesHalvesTheLength() throws Exception {
        File input = Host.audio(new File(Host.appFolder(), "tone.wav"), 4);
        Intent open = new Intent().putExtra("path", input.getPath());
        SpeedActivity screen = Robolectric.buildActivity(SpeedActivity.class, open).setup().get();
        // The bar starts at the speed shown as "1.0 x", and confirming without moving it sends
        // "1.0".
        assertEquals("1.0 x", ((TextView) screen.findViewById(R.id.speed_display)).getText().toString());
        assertEquals("1.0", confirmAndGetJob(screen, "same").getStringExtra("speed"));

        screen = Robolectric.buildActivity(SpeedActivity.class, open).setup().get();
        SeekBar bar = screen.findViewById(R.id.speed_seek_bar);
        // Setting progress from code raises no touch events, so onStopTrackingTouch is called by
        // hand, as when the user lets go. Progress 150 is expected to mean "2.0".
        bar.setProgress(150);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        Intent job = confirmAndGetJob(screen, "fast");
        assertEquals("2.0", job.getStringExtra("speed"));

        Robolectric.buildIntentService(SpeedService.class, job).create().get().onHandleIntent(job);
        Clip fast = new FfmpegController(app, app.getCacheDir()).getInfo(new Clip(job.getStringExtra("outputPath")));
        // Twice the speed halves the 4000 ms input to about 2000, within 100.
        assertEquals(2000, fast.duration, 100);
        assertTrue(Host.broadcasts("isError", true).isEmpty());
    }
}
