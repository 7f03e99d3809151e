package com.selrivik.audio.converter.Other;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

public class CommonUtils {
    /** The formats this app writes. */
    private static final List<String> AUDIO_EXTENSIONS = Arrays.asList("aac", "mp3", "ac3", "mp2", "ogg", "wma", "wav", "m4a");

    /** Adds the audio files of the folder to the list; a missing folder adds none. */
    public static void listFilesAudio(String directoryName, List<File> files) {
        File[] list = new File(directoryName).listFiles();
        if (list == null) {
            return;
        }
        for (File file : list) {
            if (file.isFile() && AUDIO_EXTENSIONS.contains(FilenameUtils.getExtension(file.getName()).toLowerCase(Locale.US))) {
                files.add(file);
            }
        }
    }

    /** The file's size as text, for example "980 B", "12.5 KB" or "3.2 MB". */
    public static String getFileSize(String path) {
        long size = new File(path).length();
        if (size < 1024) {
            return size + " B";
        }
        if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB", size / 1024.0);
        }
        return String.format(Locale.US, "%.1f MB", size / (1024.0 * 1024));
    }

    /** The duration as "mm:ss", or "h:mm:ss" from an hour on; blank when it can't be read. */
    public static String getAudioDurationFileInfo(Context context, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            long seconds = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
            if (seconds >= 3600) {
                return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
            }
            return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
        } catch (Exception e) {
            return "";
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** The file's last change as "dd/MM/yyyy hh:mm a", the pattern the viewers sort by. */
    public static String getFileCreatedDate(String path) {
        return new SimpleDateFormat("dd/MM/yyyy hh:mm a").format(new Date(new File(path).lastModified()));
    }

    /** The file path of a file or content URI. */
    public static String getPathForLowerVersion(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return getDataColumn(context, uri);
    }

    /** Like getPathForLowerVersion, and also for document URIs of external storage and of media. */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getPathForHigherVersion(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // A document id is "<root or type>:<path or id>", for example "primary:Music/a.mp3" or
            // "audio:42".
            String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                return getDataColumn(context, ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Long.parseLong(split[1])));
            }
        }
        return getPathForLowerVersion(context, uri);
    }

    private static String getDataColumn(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)) : null;
        } finally {
            cursor.close();
        }
    }
}
