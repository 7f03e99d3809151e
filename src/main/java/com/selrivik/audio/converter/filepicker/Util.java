/*
 * Asks the package manager whether an intent has a matching activity, counting only matches in the
 * default category.
 */
package com.selrivik.audio.converter.filepicker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class Util {

    /** Whether any activity can take the intent. */
    public static boolean detectIntent(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
