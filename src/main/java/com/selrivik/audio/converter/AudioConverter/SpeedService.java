/*
 * Same job flow as ReverseService, but runs an ffmpeg speed change and passes the speed text from
 * the intent to the controller. onHandleIntent reads the paths, the speed and a progress maximum,
 * falls back to the file's metadata duration when the intent has none, picks a random notification
 * id and starts the job with a ShellCallback. The callback turns each "time=" line into elapsed
 * milliseconds for the notification and a broadcast. On completion it replaces the progress
 * notice, broadcasts completion and queues a media scan. A shared-preferences "isRunTask" flag
 * tracks whether output is arriving and is cleared on completion and in onDestroy.
 */
package com.selrivik.audio.converter.AudioConverter;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.example.mylibrary.FfmpegController;
import com.example.mylibrary.ShellUtils;
import com.selrivik.audio.converter.AudioViewer.MainFileViewer;
import com.selrivik.audio.converter.R;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Random;
import java.util.TimeZone;

public class SpeedService extends IntentService {
    private final String TAG = "ServiceMain";
    FfmpegController controller;
    /**
     * speed is kept as received text, e.g. "1.25", and passed on unchanged to speedAudio.
     */
    String inputPath,outputPath, speed;
    /**
     * Progress bar maximum; -1 when neither the intent extra nor the metadata gave a length.
     */
    int max_progress;
    /**
     * One random id from 0 to 999 per job, shared by the progress, cancel and completion
     * notifications.
     */
    int notificationId;
    SharedPreferences sharedpreferences;
    /**
     * Shared between the callback and onDestroy so both write "isRunTask" the same way.
     */
    SharedPreferences.Editor editor;
    public SpeedService() {
        super(SpeedService.class.getName());
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        sharedpreferences = getSharedPreferences("TaskPrefernces", MODE_PRIVATE);
        editor = sharedpreferences.edit();
        inputPath = intent.getStringExtra("inputPath");
        outputPath = intent.getStringExtra("outputPath");
        speed = intent.getStringExtra("speed");
        // A missing extra yields the -1 default and so the metadata fallback; a present double is
        // truncated to an int.
        max_progress = (int) intent.getDoubleExtra("duration",-1);
        if(max_progress==-1){
            max_progress = getDuration(inputPath);
        }
        if(max_progress==-1){
            stopSelf();
        }

        Random rand = new Random();
        notificationId = rand.nextInt(1000);
        // Made first, so a controller or job that throws is reported through its error().
        ShellUtils.ShellCallback callback = null;
        try {
            callback = new ShellUtils.ShellCallback() {
                @Override
                public void shellOut(String msg) {
                    Log.e(TAG,"progress : "+msg);
                    // Committed synchronously on each line, so the running flag is saved while
                    // output continues.
                    editor.putBoolean("isRunTask",true);
                    editor.commit();
                    // Example: in "... time=00:01:05.50 bitrate=128.0kbits/s" the +5 moves past
                    // "time=", giving "00:01:05.50"; lines without both markers are skipped.
                    int start = msg.indexOf("time=");
                    int end = msg.indexOf(" bitrate");
                    String progressTime="";
                    if(start != -1 && end != -1){
                        start += 5;
                        progressTime = msg.substring(start,end);

                        if(progressTime != ""){
                            try {
                                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss.SSS");
                                // UTC stops the device time zone from offsetting the result, so
                                // "00:01:05.500" parses to 65500 ms.
                                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                                // ffmpeg gives hundredths, so a 0 makes them milliseconds.
                                long progress = sdf.parse(progressTime + "0").getTime();
                                int curr = (int) progress;
                                // Reusing notificationId replaces the earlier progress
                                // notification each time.
                                showNotification(max_progress,curr);
                                Log.e(TAG,"progress : "+curr);
                                Intent intent = new Intent("com.videocompress.progress.data");
                                intent.putExtra("isComplete",false);
                                intent.putExtra("outputPath",outputPath);
                                intent.putExtra("progress",curr);
                                intent.putExtra("max",max_progress);
                                sendBroadcast(intent);
                            } catch (ParseException e) {
                                // An unreadable time is only logged; the bar keeps its last value
                                // and the job goes on.
                                Log.e(TAG,e.getMessage());
                            }
                        }
                    }
                }

                @Override
                public void processComplete(int exitValue) {
                    // Cleared before the completion broadcast, so receivers already see no task
                    // running.
                    editor.putBoolean("isRunTask",false);
                    editor.commit();
                    Log.i(TAG, "SUCCESS with output : " + exitValue);
                    Intent intent = new Intent("com.videocompress.progress.data");
                    intent.putExtra("isComplete",true);
                    intent.putExtra("outputPath",outputPath);
                    intent.putExtra("max",max_progress);
                    sendBroadcast(intent);

                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
                    // The ongoing progress notice must be cancelled explicitly before the
                    // completion notice takes the same id.
                    notificationManager.cancel(notificationId);

                    onCompleteNotification();

                    // Adds the output to the media store; the listener only logs.
                    MediaScannerConnection.scanFile(getApplicationContext(),
                            new String[] { outputPath }, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                    Log.v("grokkingandroid",
                                            "file " + path + " was scanned seccessfully: " + uri);
                                }
                            });


                }

                @Override
                public void error(String msg) {
                    Log.e(TAG,"error : "+msg);
                    Intent intent = new Intent("com.videocompress.progress.data");
                    // Receivers get isError with the message and the notification id; the ongoing
                    // notification is then cancelled.
                    intent.putExtra("isError",true);
                    intent.putExtra("outputPath",outputPath);
                    intent.putExtra("nid",notificationId);
                    intent.putExtra("msg",msg);
                    sendBroadcast(intent);

                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
                    notificationManager.cancel(notificationId);

                }
            };
            controller = new FfmpegController(this, getCacheDir());
            // speedAudio takes the speed between the input and output paths; an IOException or
            // InterruptedException from it reaches the catches below and goes out through
            // callback.error.
            controller.speedAudio(inputPath, speed, outputPath, callback);
        } catch (IOException e) {
            e.printStackTrace();
            callback.error(e.getMessage());
        } catch (InterruptedException e) {
            e.printStackTrace();
            callback.error(e.getMessage());
        }
    }

    /**
     * Each call rebuilds and reposts the ongoing notification; a tap opens MainFileViewer with the
     * output path, and request code 0 with FLAG_UPDATE_CURRENT refreshes that pending intent's
     * extras.
     */
    public void showNotification(int max,int progress){

        Intent resultIntent = new Intent(this, MainFileViewer.class);

        resultIntent.putExtra("FileNameForConvertDialog",outputPath);
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(false)
                .setProgress(max,progress,false)
                .setContentText("Your audio is processing......")
                .setContentIntent(resultPendingIntent);

        // Gets an instance of the NotificationManager service
        NotificationManager mNotifyMgr =
                (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
// Builds the notification and issues it.
        mNotifyMgr.notify(notificationId, builder.build());
    }
    /**
     * A dismissable completion notice under the same id, cancelled on tap; its intent carries no
     * file name.
     */
    public void onCompleteNotification(){

        Intent resultIntent = new Intent(this, MainFileViewer.class);

        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText("Your Audio Speed chnaged and is ready!")
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent);
        // Gets an instance of the NotificationManager service
        NotificationManager mNotifyMgr =
                (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
// Builds the notification and issues it.
        mNotifyMgr.notify(notificationId,builder.build());
    }

    /**
     * Returns the metadata duration in milliseconds, or -1 on any exception, such as an unreadable
     * file or a missing key.
     */
    private int getDuration(String mediaPath) {
        int duration;
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        try {
            File file = new File(mediaPath);
            metaRetriever.setDataSource(file.getAbsolutePath());
            duration = Long.valueOf( Long.parseLong(metaRetriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_DURATION))).intValue();

        } catch (Exception e) {
             duration=-1;
        }
        try {
            // Its own try keeps a release failure from altering the result.
            metaRetriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return duration;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the intent is handled, so the flag is cleared even after error, which does
        // not clear it.
        editor.putBoolean("isRunTask",false);
        editor.commit();
    }
}
