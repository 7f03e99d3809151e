/*
 * Runs one ffmpeg audio reversal per incoming intent on the IntentService worker thread, and turns
 * ffmpeg's progress output into a notification and broadcasts. onHandleIntent reads the two paths
 * and a progress maximum, falls back to getDuration when the intent has none, picks a notification
 * id, then hands a ShellCallback to runJob. The callback's shellOut parses each "time=" line into
 * elapsed milliseconds. Its processComplete swaps the progress notification for a finished one and
 * queues a media scan, and its error broadcasts the message. An "isRunTask" flag in shared
 * preferences is set while output arrives and cleared on completion and in onDestroy.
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

public class ReverseService extends IntentService {
    private final String TAG = "ServiceMain";
    /**
     * Created fresh for each job in onHandleIntent; runJob uses it, so it must be set before
     * runJob is called.
     */
    FfmpegController controller;
    String inputPath,outputPath;
    /**
     * Upper bound for the progress bar and the "max" broadcast extra; -1 when neither the intent
     * nor the file metadata gave a duration.
     */
    int max_progress;
    /**
     * Chosen at random from 0 to 999 for each job; the progress, cancel and completion calls all
     * use it, so they act on one notification.
     */
    int notificationId;
    SharedPreferences sharedpreferences;
    /**
     * Kept as a field so the callback and onDestroy write the "isRunTask" flag through the same
     * editor.
     */
    SharedPreferences.Editor editor;
    public ReverseService() {
        super(ReverseService.class.getName());
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        sharedpreferences = getSharedPreferences("TaskPrefernces", MODE_PRIVATE);
        editor = sharedpreferences.edit();
        inputPath = intent.getStringExtra("inputPath");
        outputPath = intent.getStringExtra("outputPath");
        // The "duration" extra arrives as a double and is cut to an int; a missing extra gives the
        // -1 default, which triggers the metadata lookup below.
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
                    // Every progress line writes the flag with commit, which saves synchronously,
                    // so readers of these preferences see the task as running while output flows.
                    editor.putBoolean("isRunTask",true);
                    editor.commit();
                    // For a line such as "size= 512kB time=00:00:12.34 bitrate=...", start lands
                    // on "time=" and the +5 below skips those five characters, so the substring is
                    // "00:00:12.34"; lines without both markers are ignored.
                    int start = msg.indexOf("time=");
                    int end = msg.indexOf(" bitrate");
                    String progressTime="";
                    if(start != -1 && end != -1){
                        start += 5;
                        progressTime = msg.substring(start,end);

                        if(progressTime != ""){
                            try {
                                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss.SSS");
                                // UTC keeps the parsed time from being shifted by the device zone,
                                // so "00:01:05.50" gives 65500 ms, matching the millisecond max.
                                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                                // ffmpeg gives hundredths, so a 0 makes them milliseconds.
                                long progress = sdf.parse(progressTime + "0").getTime();
                                int curr = (int) progress;
                                // The same id is used each time, so each update replaces the
                                // previous progress notification instead of adding one.
                                showNotification(max_progress,curr);
                                Log.e(TAG,"progress : "+curr);
                                // Listeners on this action tell jobs apart by outputPath; progress
                                // is in milliseconds, as is max when it came from the metadata.
                                Intent intent = new Intent("com.videocompress.progress.data");
                                intent.putExtra("isComplete",false);
                                intent.putExtra("outputPath",outputPath);
                                intent.putExtra("progress",curr);
                                intent.putExtra("max",max_progress);
                                sendBroadcast(intent);
                            } catch (ParseException e) {
                                Log.e(TAG,e.getMessage());
                            }
                        }
                    }
                }

                @Override
                public void processComplete(int exitValue) {
                    // Cleared before the broadcast, so a receiver reacting to completion already
                    // sees no task running.
                    editor.putBoolean("isRunTask",false);
                    editor.commit();
                    Log.i(TAG, "SUCCESS with output : " + exitValue);
                    Intent intent = new Intent("com.videocompress.progress.data");
                    intent.putExtra("isComplete",true);
                    intent.putExtra("outputPath",outputPath);
                    intent.putExtra("max",max_progress);
                    sendBroadcast(intent);

                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
                    // The progress notification is ongoing, so it is removed explicitly before the
                    // completion notice is posted under the same id.
                    notificationManager.cancel(notificationId);

                    onCompleteNotification();

                    // Registers the new file with the media store so other apps can find it; the
                    // listener only logs the result.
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
                    // An error broadcast carries the notification id and message instead of
                    // progress fields, and the ongoing notification is then cancelled so it
                    // doesn't stay on screen.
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
            runJob(intent, callback);
        } catch (IOException e) {
            e.printStackTrace();
            callback.error(e.getMessage());
        } catch (InterruptedException e) {
            e.printStackTrace();
            callback.error(e.getMessage());
        }
    }

    /**
     * Runs this service's ffmpeg job from inputPath to outputPath; ConvertService runs a conversion
     * here instead.
     */
    protected void runJob(Intent intent, ShellUtils.ShellCallback callback) throws IOException, InterruptedException {
        controller.reverseAudio(inputPath, outputPath, callback);
    }

    /**
     * Text for the completion notification; subclasses override it alongside runJob.
     */
    protected String getCompleteText() {
        return "Your Reverse Audio is ready!";
    }

    /**
     * Rebuilds the whole notification on every call; tapping it opens MainFileViewer with the
     * output path under "FileNameForConvertDialog". Request code 0 with FLAG_UPDATE_CURRENT means
     * an existing matching pending intent has its extras replaced, not duplicated.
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
     * Posted once after the job finishes; unlike the progress notice it can be dismissed and
     * cancels itself when tapped, and its intent carries no file name.
     */
    public void onCompleteNotification(){

        Intent resultIntent = new Intent(this, MainFileViewer.class);

        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(getCompleteText())
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent);
        // Gets an instance of the NotificationManager service
        NotificationManager mNotifyMgr =
                (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
// Builds the notification and issues it.
        mNotifyMgr.notify(notificationId,builder.build());
    }

    /**
     * Reads the duration metadata, which the platform gives in milliseconds as text, e.g. "65500";
     * any failure, such as a missing file or an absent key making parseLong throw, yields -1.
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
            // Released in its own try, so a failure here can't replace a duration already read.
            metaRetriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return duration;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the intent is handled, so the flag is cleared even when the job ended through
        // error, which does not clear it.
        editor.putBoolean("isRunTask",false);
        editor.commit();
    }
}
