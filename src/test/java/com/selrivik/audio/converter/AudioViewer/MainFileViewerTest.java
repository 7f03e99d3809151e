/*
 * Checks the saved-audio screen MainFileViewer under Robolectric. setUp uses Host to make a
 * 2-second and a 3-second WAV in the app folder, moves the first one an hour back so the order of
 * the two rows is fixed, and adds a text file. It then starts the activity and keeps its recycler
 * view. The tests drive rows through Host.row and Host.chooseMenuItem and send the progress
 * broadcasts the screen listens for. They then read back row views, toasts, dialogs and the
 * intents the activity started. Host.setUp has to run before any file is made, because it clears
 * the media store list that Host.audio fills.
 */
package com.selrivik.audio.converter.AudioViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selrivik.audio.converter.AudioConverter.ConverterActivity;
import com.selrivik.audio.converter.AudioConverter.ReverseActivity;
import com.selrivik.audio.converter.AudioConverter.SpeedActivity;
import com.selrivik.audio.converter.AudioPlayer.Player;
import com.selrivik.audio.converter.Host;
import com.selrivik.audio.converter.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainFileViewerTest {
    /**
     * The application context, used to send the progress broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private File older;
    private File newer;
    private MainFileViewer viewer;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        older = Host.audio(new File(Host.appFolder(), "older.wav"), 2);
        // 3,600,000 ms is one hour, so older.wav is always the older file and sorts below
        // newer.wav.
        older.setLastModified(System.currentTimeMillis() - 3_600_000);
        newer = Host.audio(new File(Host.appFolder(), "newer.wav"), 3);
        // This text file is never added to Host's media store list, and the count of 2 in the
        // first test shows it gets no row.
        new File(Host.appFolder(), "notes.txt").createNewFile();
        // setup() takes the activity through create, start and resume, so the list is built before
        // any test reads it.
        viewer = Robolectric.buildActivity(MainFileViewer.class).setup().get();
        list = viewer.findViewById(R.id.audio_recycler_view);
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * A progress broadcast in the form the screen receives it; outputPath names the file whose row
     * should react.
     */
    private Intent progress(File file) {
        return new Intent("com.videocompress.progress.data").putExtra("outputPath", file.getPath());
    }

    @Test
    public void listsTheFolderNewestFirstWithSizeAndDurationOrTheEmptyMessage() throws Exception {
        // Two rows, one for each WAV; the text file is left out.
        assertEquals(2, list.getAdapter().getItemCount());
        View first = Host.row(list, 0);
        assertEquals("newer.wav", text(first, R.id.audioTitleView));
        // The size is compared in whole KiB. Splitting on "." keeps only the integer part of the
        // shown text; for example, 3 s of 16-bit mono audio at 44.1 kHz is 264,600 data bytes,
        // which is 258 KiB.
        assertEquals(newer.length() / 1024 + "", text(first, R.id.audioSizeNew).split("\\.")[0]);
        // The duration comes from the 3000 ms that Host.audio registered as metadata, shown as
        // minutes:seconds.
        assertEquals("00:03", text(first, R.id.audioDuration));
        // The row's progress bar stays hidden while no job is writing to that file.
        assertEquals(View.GONE, first.findViewById(R.id.pb).getVisibility());
        assertEquals("older.wav", text(Host.row(list, 1), R.id.audioTitleView));

        // Both files are removed from disk but stay in Host's media store list, so a fresh screen
        // is built to show the empty state.
        older.delete();
        newer.delete();
        MainFileViewer empty = Robolectric.buildActivity(MainFileViewer.class).setup().get();
        // The empty state is set by work that is posted, so the looper is drained before checking
        // it.
        Host.idle();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.no_file_msg).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.audio_recycler_view).getVisibility());
    }

    @Test
    public void progressBroadcastsDriveTheRowAndAnErrorOffersToDeleteTheOutput() {
        // Progress 500 of max 1000 for newer.wav should show its bar half full.
        app.sendBroadcast(progress(newer).putExtra("progress", 500).putExtra("max", 1000));
        Host.idle();
        ProgressBar bar = Host.row(list, 0).findViewById(R.id.pb);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(500, bar.getProgress());
        assertEquals(1000, bar.getMax());
        // While the row is processing, its menu button shows a toast instead of opening the menu.
        Host.row(list, 0).findViewById(R.id.popup_menu).performClick();
        assertEquals("Please wait untill audio processing is complete!", ShadowToast.getTextOfLatestToast());

        // The completion flag hides the bar and then offers a rating dialog.
        app.sendBroadcast(progress(newer).putExtra("isComplete", true));
        Host.idle();
        assertEquals(View.GONE, Host.row(list, 0).findViewById(R.id.pb).getVisibility());
        assertEquals("Rate", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());

        // An error for older.wav shows its message in a dialog whose positive button deletes that
        // output.
        app.sendBroadcast(progress(older).putExtra("isError", true).putExtra("msg", "Conversion failed!"));
        Host.idle();
        MaterialDialog error = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Conversion failed!", error.getContentView().getText().toString());
        assertEquals("Try Again!", error.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).getText().toString());
        // Pressing the positive button deletes the file and its row, which leaves one row.
        Host.confirm();
        assertFalse(older.exists());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void rowMenuRenamesButRefusesAnEmptyName() {
        // Row 1 is older.wav, since rows are newest first.
        Host.chooseMenuItem(Host.row(list, 1), R.id.menu_rename);
        MaterialDialog rename = (MaterialDialog) ShadowDialog.getLatestDialog();
        rename.getInputEditText().setText("");
        // An empty name is refused with a toast, and the file stays under its old name.
        Host.confirm();
        assertEquals("Can't be empty", ShadowToast.getTextOfLatestToast());
        assertTrue(older.exists());

        Host.chooseMenuItem(Host.row(list, 1), R.id.menu_rename);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getInputEditText().setText("renamed");
        Host.confirm();
        // The new name keeps the .wav extension, and the row stays at index 1 below newer.wav.
        assertFalse(older.exists());
        assertTrue(new File(Host.appFolder(), "renamed.wav").exists());
        assertEquals("renamed.wav", text(Host.row(list, 1), R.id.audioTitleView));

        // Renaming to "newer" collides with newer.wav, so the rename fails, a toast names the
        // current file, and that file is kept.
        Host.chooseMenuItem(Host.row(list, 1), R.id.menu_rename);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getInputEditText().setText("newer");
        Host.confirm();
        assertEquals("Error in renamed", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(Host.appFolder(), "renamed.wav").exists());
    }

    @Test
    public void rowMenuDeletesTheFileAndItsRow() {
        // Deletes newer.wav through row 0, which leaves older.wav as the only row.
        Host.chooseMenuItem(Host.row(list, 0), R.id.menu_delete);
        Host.confirm();
        assertFalse(newer.exists());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("older.wav", text(Host.row(list, 0), R.id.audioTitleView));
    }

    @Test
    public void rowMenuShowsCodecBitrateAndChannelsOfTheFile() {
        // The details come from ffprobe through FfmpegController. For a 44.1 kHz mono 16-bit sine,
        // the bitrate is 44100 × 16 × 1 = 705,600 b/s, which is 705 after integer division by
        // 1000, and a channel count of 1 maps to "Mono".
        Host.chooseMenuItem(Host.row(list, 0), R.id.menu_moreinfo);
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("pcm_s16le", text(details.getWindow().getDecorView(), R.id.tv_codec));
        assertEquals("705 kb/s", text(details.getWindow().getDecorView(), R.id.tv_bitrate));
        assertEquals("Mono", text(details.getWindow().getDecorView(), R.id.tv_channel));
    }

    @Test
    public void rowMenuSharesAndPlaysElsewhereOnlyWhenAnAppTakesIt() throws Exception {
        // No activity takes ACTION_SEND yet, so sharing only shows a toast.
        Host.chooseMenuItem(Host.row(list, 0), R.id.menu_share);
        assertEquals("No App exists for sending audio!", ShadowToast.getTextOfLatestToast());

        // With handlers installed for both actions, the share and play intents can resolve and are
        // started.
        Host.installAppFor(Intent.ACTION_SEND);
        Host.installAppFor(Intent.ACTION_VIEW);
        Host.chooseMenuItem(Host.row(list, 0), R.id.menu_share);
        Intent share = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The file goes out as a FileProvider content URI, set both as the data and as
        // EXTRA_STREAM.
        assertEquals("com.selrivik.audio.converter.provider", share.getData().getAuthority());
        assertEquals(share.getData(), share.getParcelableExtra(Intent.EXTRA_STREAM));
        Host.chooseMenuItem(Host.row(list, 0), R.id.menu_play);
        Intent play = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("audio/*", play.getType());
    }

    @Test
    public void tappingARowPlaysThatFileInTheApp() {
        // Tapping row 1 opens the in-app Player for older.wav.
        Host.row(list, 1).performClick();
        Intent play = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Player.class.getName(), play.getComponent().getClassName());
        // The Player is built from the intent that was started, so it gets the same extras.
        Player player = Robolectric.buildActivity(Player.class, play).setup().get();
        ViewGroup playerView = player.findViewById(R.id.jcplayer);
        // The first child of the JcPlayerView is its title text, which shows the name of the file
        // being played.
        assertEquals("older.wav", ((TextView) playerView.getChildAt(0)).getText().toString());
    }

    @Test
    public void rowMenuOpensEachToolWithTheFile() {
        // Items and screens are paired by index; each pick opens that tool with the path of row 0
        // (newer.wav).
        int[] items = {R.id.menu_convert, R.id.menu_reverse, R.id.menu_chnagespeed};
        Class<?>[] screens = {ConverterActivity.class, ReverseActivity.class, SpeedActivity.class};
        for (int i = 0; i < items.length; i++) {
            Host.chooseMenuItem(Host.row(list, 0), items[i]);
            Intent open = shadowOf(viewer).getNextStartedActivity();
            assertEquals(screens[i].getName(), open.getComponent().getClassName());
            assertEquals(newer.getPath(), open.getStringExtra("path"));
        }
    }
}
