/*
 * Checks the home screen MainActivity under Robolectric. With no app folder, it makes one, shows
 * the empty message and opens each tool from its button. With saved audio, it lists files newest
 * first, shares one through a FileProvider URI and deletes one together with its row.
 */
package com.selrivik.audio.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selrivik.audio.converter.AudioConverter.ConverterActivity;
import com.selrivik.audio.converter.AudioConverter.MainAudioConverter;
import com.selrivik.audio.converter.AudioConverter.ReverseActivity;
import com.selrivik.audio.converter.AudioConverter.SpeedActivity;
import com.selrivik.audio.converter.AudioViewer.MainFileViewer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // Resets Host's process-wide state and makes the app folder before each test.
        Host.setUp();
    }

    @Test
    public void homeScreenMakesTheFolderListsSavedAudioAndOpensEachTool() throws Exception {
        // The folder is still empty here, so delete succeeds and the screen has to make the folder
        // again.
        Host.appFolder().delete();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Host.appFolder().isDirectory());
        assertEquals(View.VISIBLE, home.findViewById(R.id.no_file_msg).getVisibility());

        // Buttons and screens are paired by index; getNextStartedActivity takes each started
        // intent from the queue in order.
        int[] buttons = {R.id.btn_convert, R.id.btn_quick_convert, R.id.btn_reverse, R.id.btn_speed, R.id.btn_saved};
        Class<?>[] screens = {ConverterActivity.class, MainAudioConverter.class, ReverseActivity.class, SpeedActivity.class, MainFileViewer.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void savedAudioOnTheHomeScreenListsSharesAndDeletes() throws Exception {
        // Two 1-second files, the first moved an hour back so newer.wav is row 0.
        File older = Host.audio(new File(Host.appFolder(), "older.wav"), 1);
        older.setLastModified(System.currentTimeMillis() - 3_600_000);
        File newer = Host.audio(new File(Host.appFolder(), "newer.wav"), 1);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.audio_recycler_view);
        assertEquals("newer.wav", ((TextView) Host.row(list, 0).findViewById(R.id.audioTitleView)).getText().toString());

        // Only a send handler is installed, which is all the share needs.
        Host.installAppFor(Intent.ACTION_SEND);
        Host.chooseMenuItem(Host.row(list, 0), R.id.menu_share);
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.selrivik.audio.converter.provider", share.getData().getAuthority());
        assertEquals(share.getData(), share.getParcelableExtra(Intent.EXTRA_STREAM));

        Host.chooseMenuItem(Host.row(list, 0), R.id.menu_delete);
        // Confirming the delete removes newer.wav, which leaves older.wav as the only row.
        Host.confirm();
        assertFalse(newer.exists());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("older.wav", ((TextView) Host.row(list, 0).findViewById(R.id.audioTitleView)).getText().toString());
    }
}
