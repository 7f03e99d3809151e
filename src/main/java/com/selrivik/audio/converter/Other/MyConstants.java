/*
 * Holds the SDK level, read once when the class loads, and storage locations under the external
 * storage root.
 */
package com.selrivik.audio.converter.Other;

import android.os.Build;
import android.os.Environment;

import java.io.File;

public class MyConstants {
    public static int currentapiVersion = Build.VERSION.SDK_INT;
    public static String MAIN_DIRECTORY_PATH = Environment.getExternalStorageDirectory() + "/Birthday Song Maker/";
    public static String CACHE_DIR = Environment.getExternalStorageDirectory() + "/Birthday Song Maker/.cache/";
    public static String IMAGE_CACHE_DIR = Environment.getExternalStorageDirectory() + "/Birthday Song Maker/.images/";
    /**
     * Unlike the string paths, this points under a different folder name and has no trailing
     * slash.
     */
    public static File FILE_IMAGE_CACHE_DIR = new File(Environment.getExternalStorageDirectory() + "/Birthday/.images");
}
