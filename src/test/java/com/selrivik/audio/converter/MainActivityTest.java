package com.selrivik.audio.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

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
    public void setUp() {
        Host.setUp();
    }

    @Test
    public void homeScreenMakesTheFolderListsSavedAudioAndOpensEachTool() throws Exception {
        Host.appFolder().delete();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Host.appFolder().isDirectory());
        assertEquals(View.VISIBLE, home.findViewById(R.id.no_file_msg).getVisibility());

        int[] buttons = {R.id.btn_convert, R.id.btn_quick_convert, R.id.btn_reverse, R.id.btn_speed, R.id.btn_saved};
        Class<?>[] screens = {ConverterActivity.class, MainAudioConverter.class, ReverseActivity.class, SpeedActivity.class, MainFileViewer.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
