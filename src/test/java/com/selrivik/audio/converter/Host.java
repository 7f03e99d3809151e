/*
 * Shared helpers for the screen tests. setUp resets state that lives for the whole process and
 * registers a fake media store, so it runs in each test's @Before. audio makes a real file with
 * the ffmpeg program, registers its duration with Robolectric's metadata shadow and adds it to the
 * static list that MediaStoreProvider serves; a file made any other way is on disk but not in the
 * store. The row and menu helpers drain the main looper before and after each step, because
 * adapters, menus and dialogs post their work.
 */
package com.selrivik.audio.converter;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What a device gives the app, set up under Robolectric: audio files that ffmpeg makes, their
 * duration in the platform's metadata, a media store that lists them and a media player that
 * takes them.
 */
public class Host {

    /**
     * The order matters: caches and lists are reset before the provider is registered, and the
     * folder is made last under the fresh external storage.
     */
    public static void setUp() throws Exception {
        // FileProvider keeps its roots for the process; each test has a new external storage.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field of FileProvider, so it is reached by reflection.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The list is static, so files from an earlier test would otherwise stay in the store.
        MediaStoreProvider.files.clear();
        // Every data source reports a 1000 ms duration and no preparation delay, so the player can
        // prepare any path.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Registering under MediaStore.AUTHORITY sends the app's media store queries to
        // MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        appFolder().mkdirs();
    }

    public static File appFolder() {
        // The same external-storage folder in which the tests expect the app to keep its audio.
        return new File(Environment.getExternalStorageDirectory(), "Audio Converter");
    }

    /** A sine tone of the given seconds, in the format of the file's extension. */
    public static File audio(File file, int seconds) throws Exception {
        file.getParentFile().mkdirs();
        // -f lavfi with the sine source makes a 440 Hz tone of the given length; -y overwrites an
        // existing file, -v error keeps the log quiet, and the output extension picks the format.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                "sine=frequency=440:duration=" + seconds, file.getPath()).inheritIO().start();
        // A non-zero exit, for example when ffmpeg is not on the PATH, stops the test at once
        // instead of leaving a missing file.
        if (ffmpeg.waitFor() != 0) {
            throw new IllegalStateException("ffmpeg could not make " + file);
        }
        // The duration is stored in milliseconds as text: 2 seconds becomes "2000".
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, seconds * 1000 + "");
        MediaStoreProvider.files.add(file);
        return file;
    }

    public static void idle() {
        // Runs every task queued on the main looper, so posted UI work is done before the next
        // check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the positive button of the dialog on screen. */
    public static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    /** The view of a list's row. */
    public static View row(RecyclerView list, int position) {
        // Pending adapter updates are applied first, then a fixed 480×800 layout makes the list
        // create views for its visible rows. A row that is not laid out has no view holder, and
        // the call fails.
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens a row's menu with its button and taps the item, as a user does. */
    public static void chooseMenuItem(View row, int itemId) {
        row.findViewById(R.id.popup_menu).performClick();
        idle();
        // The menu opens as a popup window, and its items are found in the first ListView inside
        // it.
        ListView menu = listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < menu.getCount(); i++) {
            // Items are matched by id; if none matches, nothing is clicked and the test goes on.
            if (((MenuItem) menu.getItemAtPosition(i)).getItemId() == itemId) {
                menu.performItemClick(null, i, i);
            }
        }
        idle();
    }

    /**
     * Searches depth first and gives null when the tree has no ListView.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** Lets an app take intents of this action for audio. */
    public static void installAppFor(String action) throws Exception {
        // A made-up activity outside the app, registered only so that intents can resolve.
        ComponentName other = new ComponentName("org.example.other", "org.example.other.Main");
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("audio/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(other);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(other, filter);
    }

    /** The progress broadcasts sent so far that carry the given flag. */
    public static List<Intent> broadcasts(String flag, boolean value) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // The default of !value makes an intent without the flag never count as carrying it.
            if ("com.videocompress.progress.data".equals(intent.getAction()) && intent.getBooleanExtra(flag, !value) == value) {
                found.add(intent);
            }
        }
        return found;
    }

    /** The media store: one row a file, with the columns asked for, filtered by a path. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Filled only by audio(); the index of each file is its value for every column except the
         * path and the title.
         */
        static final List<File> files = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor has exactly the requested columns. The selection text is ignored, and
            // only selectionArgs[0] is compared with a file's path.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                if (selectionArgs != null && !file.getPath().equals(selectionArgs[0])) {
                    continue;
                }
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    row[c] = projection[c].equals(MediaStore.MediaColumns.DATA) ? file.getPath()
                            : projection[c].equals(MediaStore.MediaColumns.TITLE) ? file.getName() : i;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as started.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Inserts, deletes and updates change nothing, so files stay listed after they are
            // deleted on disk.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
