/*
 * Lists the audio files saved in the app's folder on external storage, newest first, and shows
 * each one's name, size, duration and processing progress in a swipe-to-refresh list. Each time
 * the activity resumes, backgroundTasks rebuilds the shared sRecycleList from disk, and MyReceiver
 * then updates matching rows from progress broadcasts while the activity is in the foreground. The
 * inner adapter reads that same list directly and offers play, rename, delete, share, details and
 * hand-off actions through a popup menu. A processing error arrives in the broadcast, and
 * onErrorProcessingAudio turns it into a dialog that can delete the failed output.
 */
package com.selrivik.audio.converter.AudioViewer;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.example.mylibrary.Clip;
import com.example.mylibrary.FfmpegController;
import com.google.android.gms.ads.AdView;
import com.selrivik.audio.converter.AudioConverter.ConverterActivity;
import com.selrivik.audio.converter.AudioConverter.ReverseActivity;
import com.selrivik.audio.converter.AudioConverter.SpeedActivity;
import com.selrivik.audio.converter.AudioPlayer.Player;
import com.selrivik.audio.converter.Other.CommonUtils;
import com.selrivik.audio.converter.R;
import com.selrivik.audio.converter.admanage.AppUtils;
import com.selrivik.audio.converter.filepicker.ToastUtil;
import com.selrivik.audio.converter.filepicker.Util;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

/**
 * Owns the list state used by the refresh, the receiver and the adapter, so all of them must run
 * on the main thread to keep rows and positions in step.
 */
public class MainFileViewer extends AppCompatActivity {

    //  ads
    private AdView adViewG;
    private ProgressDialog pd;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    RecyclerView recyclerView;
    /**
     * Raw files collected from the app folder on each refresh; cleared and refilled before
     * sRecycleList is rebuilt from it.
     */
    List<File> audioList;
    /**
     * Backing data for the adapter: one FileInfoModel per file, in display order; positions in
     * this list are the adapter positions used by notifyItemChanged and the click handlers.
     */
    List<FileInfoModel> sRecycleList;
    RecyclerviewFileInfoAdapter adapter;
    LinearLayoutManager linearLayoutManager;
    /**
     * Registered in onResume and unregistered in onPause, so progress updates only reach rows
     * while the activity is visible.
     */
    private MyReceiver myReceiver;
    TextView noFileMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_fragment_audio_viewer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Saved Audio");
        adViewG = findViewById(R.id.bannerad_view);
        AppUtils.showBannerAd(adViewG, MainFileViewer.this);


        // The receiver object is created once here and reused for every resume/pause registration
        // pair.
        myReceiver = new MyReceiver();
        noFileMessage = findViewById(R.id.no_file_msg);
        pd = new ProgressDialog(this);
        pd.setMessage("Please wait...");
        // Builds the list and refresh wiring only; the first data load happens in onResume, not
        // here.
        initView();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets up empty lists, the adapter and the pull-to-refresh handler; nothing is read from disk
     * yet.
     */
    private void initView() {

        audioList = new ArrayList<>();

        sRecycleList = new ArrayList<>();


        audioList.clear();
        sRecycleList.clear();

        // adapter stuff
        recyclerView = findViewById(R.id.audio_recycler_view);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter is handed the same list instance that backgroundTasks clears and refills, so
        // a notifyDataSetChanged is enough to show new data.
        adapter = new RecyclerviewFileInfoAdapter(MainFileViewer.this, sRecycleList);
        recyclerView.setAdapter(adapter);

        mSwipeRefreshLayout = findViewById(R.id.swipe_container);
        // A manual pull runs the same full rescan as onResume.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // swipe container refresh
                mSwipeRefreshLayout.setRefreshing(true);
                backgroundTasks();
            }
        });

        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);
    }

    /**
     * Rebuilds the whole list from disk: collects audio files from the app folder, orders them by
     * modification time, builds a model per file with size, duration and created date, then
     * updates visibility and the adapter on the main thread and stops the refresh spinner.
     */
    public void backgroundTasks() {
        audioList.clear();
        sRecycleList.clear();

        // The folder path is external storage root + "/" + the APP_FOLDER_NAME string resource +
        // "/"; CommonUtils.listFilesAudio appends matches to audioList.
        CommonUtils.listFilesAudio(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.APP_FOLDER_NAME) + "/", audioList);

        // Sort by latest
        Collections.sort(audioList, new Comparator<File>() {
            // Descending by lastModified: comparing f2 to f1 puts the most recently changed file
            // first, e.g. times 2000 and 1000 give order 2000, 1000.
            public int compare(File f1, File f2) {
                return Long.compare(f2.lastModified(), f1.lastModified());
            }
        });

        for (File f : audioList) {
            // Each row starts with the model's own defaults for progress and completion; live
            // progress is only applied later by MyReceiver for paths that match.
            FileInfoModel model = new FileInfoModel("AUDIO", f.getName(), f.getAbsolutePath(), CommonUtils.getFileSize(f.getAbsolutePath()), CommonUtils.getAudioDurationFileInfo(this, f.getAbsolutePath()), CommonUtils.getFileCreatedDate(f.getAbsolutePath()));
            sRecycleList.add(model);
        }

        // Visibility toggling, the second sort and the adapter notification all touch views, so
        // they are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // With no files the list is hidden and the "no file" message shown instead;
                // otherwise the message is made invisible.
                if (sRecycleList.size() == 0) {
                    recyclerView.setVisibility(View.GONE);

                    noFileMessage.setVisibility(View.VISIBLE);
                } else {
                    noFileMessage.setVisibility(View.INVISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                // Re-sorts by the parsed created-date string, newest first. Collections.sort is
                // stable, so files whose dates match to the minute keep the lastModified order
                // from the first sort.
                Collections.sort(sRecycleList, new Comparator<FileInfoModel>() {
                    // One formatter per sort call; its minute-level pattern is why ties within the
                    // same minute fall back to the earlier ordering.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm a");

                    @Override
                    public int compare(FileInfoModel me, FileInfoModel other) {
                        try {

                            // Comparing other to me reverses the natural date order, e.g.
                            // 02/01/2020 sorts before 01/01/2020. A string that does not fit the
                            // pattern aborts the whole sort with IllegalArgumentException.
                            return dateFormat.parse(other.getFileCreatedDate()).compareTo(dateFormat.parse(me.getFileCreatedDate()));
                        } catch (ParseException e) {
                            throw new IllegalArgumentException(e);
                        } catch (NullPointerException ne) {
                            throw new NullPointerException();
                        }
                    }
                });
                adapter.notifyDataSetChanged();
                // Stops the spinner started by onRefresh or onResume once the new data is shown.
                mSwipeRefreshLayout.setRefreshing(false);

            }
        });


    }

    /**
     * Releases the banner ad view before the activity is torn down.
     */
    @Override
    public void onDestroy() {
        //ad
        if (adViewG != null)
            adViewG.destroy();
        super.onDestroy();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; unregistering a receiver that was never
        // registered throws, so these two callbacks must stay balanced.
        unregisterReceiver(myReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Posting to the refresh layout lets the spinner appear after layout, then loads the list
        // on the main thread.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);

                backgroundTasks();
            }
        });

        // Listens for progress broadcasts carrying outputPath, progress, max, isComplete, isError,
        // msg and nid extras.
        IntentFilter intentFilter = new IntentFilter("com.videocompress.progress.data");
        registerReceiver(myReceiver, intentFilter);

    }

    /**
     * Asks the user to rate the app unless they previously chose "No, thanks"; called each time a
     * processing job reports completion.
     */
    private void showRateDialog() {

        final SharedPreferences settings = getSharedPreferences("apprater", MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();

        // The "dontshowagain" flag in the "apprater" preferences is only ever set by the neutral
        // button, so choosing Rate leaves the dialog to appear again on the next completion.
        if (settings.getBoolean("dontshowagain", false)) {
            return;
        }

        new AlertDialog.Builder(this, R.style.MyAlertDialogStyle1)
                .setTitle("Rate")
                .setMessage("If you enjoy using " + getResources().getString(R.string.app_name) + ", please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Tries the store app's market scheme first; the flags open it as a
                        // separate document task that is not kept in history.
                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try {
                            startActivity(myAppLinkToMarket);
                        } catch (ActivityNotFoundException e) {
                            // When no app handles the market scheme, the store's web page is
                            // opened in a browser instead.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                        }
                    }
                })
                .setNeutralButton("No, thanks", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {


                        if (editor != null) {
                            editor.putBoolean("dontshowagain", true);
                            // commit writes synchronously so the flag is saved before the dialog
                            // closes.
                            editor.commit();
                        }

                    }
                })


                .create()
                .show();

    }

    /**
     * Matches each broadcast to the row whose file path equals outputPath and updates that row's
     * size, duration, progress or completion, or raises the error dialog.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String path = intent.getStringExtra("outputPath");
            int progress = intent.getIntExtra("progress", 0);
            // Missing progress or max extras default to 0, which shows an empty bar.
            int max = intent.getIntExtra("max", 0);
            Log.v("MyReceiver", progress + " " + max);


            // Broadcasts arriving before the adapter exists are ignored; a path with no matching
            // row changes nothing.
            if (adapter != null)
                for (int i = 0; i < sRecycleList.size(); i++) {
                    if (sRecycleList.get(i).getFilePath().equals(path)) {
                        Log.v("MyReceiver", progress + " find " + max);
                        // Size and duration are re-read from disk on every update because the
                        // output file is still growing while it is processed.
                        sRecycleList.get(i).setFileSize(CommonUtils.getFileSize(path));
                        sRecycleList.get(i).setDuration(CommonUtils.getAudioDurationFileInfo(getApplicationContext(), path));
                        // On error the row itself is not redrawn; the dialog decides whether the
                        // file and row are removed.
                        if (intent.getBooleanExtra("isError", false)) {
                            onErrorProcessingAudio(intent.getStringExtra("msg"), path, intent.getIntExtra("nid", 0));
                        } else {
                            if (intent.getBooleanExtra("isComplete", false)) {
                                // Completion hides the progress bar on the next bind and unlocks
                                // the popup menu for this row.
                                sRecycleList.get(i).setComplete(true);
                                showRateDialog();
                            } else {
                                sRecycleList.get(i).setMax(max);
                                sRecycleList.get(i).setProgress(progress);
                                sRecycleList.get(i).setComplete(false);
                            }

                            // Only the changed row is rebound, so its progress bar redraws without
                            // resetting the rest of the list.
                            adapter.notifyItemChanged(i);
                        }
                    }
                }


        }
    }


    /**
     * Binds rows straight from the activity's sRecycleList and routes popup menu choices to file
     * actions and to the converter, reverse and speed screens.
     */
    public class RecyclerviewFileInfoAdapter extends RecyclerView.Adapter<RecyclerviewFileInfoAdapter.FileInfoViewHolder> {
        Context ctx;
        String fname;

        /**
         * Keeps the context used for dialogs, toasts, the popup theme and content resolver calls.
         */
        public RecyclerviewFileInfoAdapter(Context ctx, List<FileInfoModel> list) {
            this.ctx = ctx;
        }

        @Override
        public int getItemCount() {
            // Count comes from the activity's shared list, so it always matches the data that
            // backgroundTasks and MyReceiver mutate.
            return sRecycleList.size();
        }

        @NonNull
        @Override
        public FileInfoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_info_recyclerview_layout, parent, false);
            return new FileInfoViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull FileInfoViewHolder holder, int position) {

            // The model and position are captured here and used by the click handlers below, so
            // they refer to the row as it was at bind time.
            final FileInfoModel model = sRecycleList.get(position);
            holder.fileName.setText(model.getFileName());
            holder.filesize.setText(model.getFileSize());
            holder.fileDuration.setText(model.getDuration());
            // Rows still being processed show a bar scaled by the broadcast max, e.g. max 200 and
            // progress 50 fill a quarter of it.
            if (!model.isComplete()) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setMax(model.getMax());
                holder.progressBar.setProgress(model.getProgress());
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }

            holder.rel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    Intent playIntent = new Intent(getApplicationContext(), Player.class);

                    // The list position is passed as the song index for the Player screen.
                    playIntent.putExtra("songIndex", position);
                    startActivity(playIntent);
                    // A full-screen ad is triggered alongside opening the player.
                    AppUtils.viewNowFullScreenAd(getApplicationContext());
                    AppUtils.showFullScreenAd(getApplicationContext());

                }
            });

            holder.img_opt_btn.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("RestrictedApi")
                @Override
                public void onClick(View v) {
                    // The menu is blocked until the row is marked complete, so no action runs on a
                    // file that is still being written.
                    if (!model.isComplete()) {
                        Toasty.success(ctx, "Please wait untill audio processing is complete!", Toast.LENGTH_SHORT, true).show();
                        return;
                    }
                    // The theme wrapper styles the popup; the same wrapper is reused for the
                    // helper that actually shows it.
                    Context wrapper = new ContextThemeWrapper(ctx, R.style.PopupMenu);
                    PopupMenu popup = new PopupMenu(wrapper, v);
                    popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Each menu id maps to one action; the converter, reverse and speed
                            // screens receive only the file path under the "path" extra.
                            switch (item.getItemId()) {
                                case R.id.menu_moreinfo:
                                    moreInfo(model, position);
                                    break;

                                case R.id.menu_delete:
                                    confirmDelete(model, position);
                                    break;
                                case R.id.menu_share:
                                    share(model, position);
                                    break;
                                case R.id.menu_rename:
                                    rename(model, position);
                                    break;
                                case R.id.menu_convert:

                                    Intent i = new Intent(ctx, ConverterActivity.class);
                                    i.putExtra("path", model.getFilePath());

                                    startActivity(i);


                                    break;
                                case R.id.menu_play:
                                    doExternalPlay(model, position);
                                    break;
                                case R.id.menu_reverse:

                                    Intent j = new Intent(ctx, ReverseActivity.class);
                                    j.putExtra("path", model.getFilePath());

                                    startActivity(j);
                                    break;
                                case R.id.menu_chnagespeed:

                                    Intent k = new Intent(ctx, SpeedActivity.class);
                                    k.putExtra("path", model.getFilePath());

                                    startActivity(k);
                                    break;
                            }
                            return true;
                        }
                    });
                    // Force icons to show
                    MenuPopupHelper menuHelper = new MenuPopupHelper(wrapper, (MenuBuilder) popup.getMenu(), v);
                    // Shows the menu through MenuPopupHelper so item icons appear and the menu
                    // aligns to the end edge of the button.
                    menuHelper.setForceShowIcon(true);
                    menuHelper.setGravity(Gravity.END);
                    menuHelper.show();
                }
            });


        }

        /**
         * Opens the file in an external player chosen by the system. On Android N and above it
         * shares a FileProvider content URI with a read grant; below that it uses a plain file
         * URI.
         */
        private void doExternalPlay(FileInfoModel model, int position) {
            File selectedFile = new File(model.getFilePath());
            Intent chooserIntent = new Intent(Intent.ACTION_VIEW);

            Uri contentUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                chooserIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The provider authority is the package name plus ".provider", which must match
                // the authority declared for the app's FileProvider.
                contentUri = FileProvider.getUriForFile(getApplicationContext(),
                        getPackageName() + ".provider",
                        selectedFile);
            } else {
                contentUri = Uri.parse("file://" + selectedFile.getPath());
            }

            chooserIntent.setDataAndType(contentUri, "audio/*");
            // The viewer is started only when Util.detectIntent returns true; otherwise a toast is
            // shown.
            if (Util.detectIntent(ctx, chooserIntent)) {
                ctx.startActivity(chooserIntent);
            } else
                ToastUtil.getInstance(ctx).showToast("No App exists for sending audio!");
        }

        /**
         * Prompts for a new base name and renames the file in place while keeping its extension,
         * then updates the row's path and name.
         */
        private void rename(FileInfoModel model, int position) {

            // The dialog is pre-filled with the current name minus its extension, e.g. "song.mp3"
            // shows "song".
            fname = FilenameUtils.removeExtension(model.getFileName());
            new MaterialDialog.Builder(ctx)
                    .title("Rename")
                    .inputType(InputType.TYPE_CLASS_TEXT)
                    .input("File Name", fname, new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                            Log.v("parent onInput", input.toString());
                            fname = input.toString();
                            if (fname == null)
                                return;
                            // An empty entry is rejected before any file operation.
                            if (fname.isEmpty()) {
                                Toasty.success(ctx, "Can't be empty", Toast.LENGTH_SHORT, true).show();
                                return;
                            }

                            // The original extension is reattached, so entering "track" for
                            // "song.mp3" yields "track.mp3" in the same folder.
                            String ext = FilenameUtils.getExtension(model.getFileName());

                            File from = new File(model.getFilePath());
                            File to = new File(from.getParent(), fname + "." + ext);

                            Log.v("parent", from.getParent());
                            Log.v("parent old", to.getAbsolutePath());
                            Log.v("parent new", from.getAbsolutePath());

                            // An existing file of that name is kept, so the rename fails.
                            if (!to.exists() && from.renameTo(to)) {
                                Toasty.success(ctx, "Renamed", Toast.LENGTH_SHORT, true).show();
                                // The model is only updated after renameTo succeeds, so a failed
                                // rename leaves the row pointing at the old file.
                                model.setFilePath(to.getAbsolutePath());
                                model.setFileName(to.getName());

                                notifyItemChanged(position);
                            } else {
                                Toasty.success(ctx, "Error in renamed", Toast.LENGTH_SHORT, true).show();

                            }

                        }


                    })

                    .positiveText("Rename")
                    .negativeText("Cancel")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        // The rename itself runs in the input callback; this positive handler has
                        // nothing more to do.
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {


                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })


                    .show();


        }

        /**
         * Asks for confirmation, then removes the file from the content provider, the list, the
         * media store and the disk, and finally updates the empty-list message.
         */
        private void confirmDelete(final FileInfoModel model, final int position) {
            new MaterialDialog.Builder(ctx)
                    .title("Confirm Delete")
                    .content("Are you sure you want to delete this audio?")
                    .positiveText("Yes,delete it!")
                    .negativeText("Cancel")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                            File file = new File(model.getFilePath());
                            // The content URI here uses the file_provider_authority string
                            // resource, not the package-name authority used by play and share.
                            Uri contentUri = FileProvider.getUriForFile(ctx,
                                    ctx.getResources().getString(R.string.file_provider_authority),
                                    file);

                            ctx.getContentResolver().delete(contentUri, null, null);
                            // Removal is by model identity, so the row is dropped even if its
                            // position has shifted since bind.
                            sRecycleList.remove(model);
                            notifyDataSetChanged();
                            // The media store entry is looked up by path before the file is
                            // deleted from disk.
                            refreshStorageAfterDelete(ctx, file.getAbsolutePath());
                            file.delete();
                            // A scan of the now-missing path lets the media scanner drop any
                            // remaining index entry.
                            MediaScannerConnection.scanFile(ctx, new String[]{model.getFilePath()}, null, null);
                            Toasty.success(ctx, "File Deleted!", Toast.LENGTH_SHORT, true).show();
                            dialog.dismiss();
                            // Deleting the last row switches to the "no file" message, as
                            // backgroundTasks does after an empty scan.
                            if (sRecycleList.size() == 0) {
                                recyclerView.setVisibility(View.GONE);
                                noFileMessage.setVisibility(View.VISIBLE);
                            } else {
                                noFileMessage.setVisibility(View.INVISIBLE);
                                recyclerView.setVisibility(View.VISIBLE);
                            }


                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                            dialog.dismiss();
                        }
                    })
                    .show();
        }

        /**
         * Sends the file to another app, choosing the URI the same way as doExternalPlay; the URI
         * is set both as data and as EXTRA_STREAM.
         */
        private void share(FileInfoModel model, int position) {
            File selectedFile = new File(model.getFilePath());
            Intent chooserIntent = new Intent(Intent.ACTION_SEND);

            Uri contentUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                chooserIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                contentUri = FileProvider.getUriForFile(getApplicationContext(),
                        getPackageName() + ".provider",
                        selectedFile);
            } else {
                contentUri = Uri.parse("file://" + selectedFile.getPath());
            }

            chooserIntent.setDataAndType(contentUri, "audio/*");
            chooserIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            if (Util.detectIntent(ctx, chooserIntent)) {
                ctx.startActivity(chooserIntent);

            } else
                ToastUtil.getInstance(ctx).showToast("No App exists for sending audio!");
        }

        // this function will refresh the phone memory after deleteing a file
        private void refreshStorageAfterDelete(Context ctx, String path) {
            String[] projection = {MediaStore.Audio.Media._ID};

            // Match on the file path
            String selection = MediaStore.Audio.Media.DATA + " = ?";
            // The full absolute path is the only selection argument, so only an exact path match
            // is found.
            String[] selectionArgs = new String[]{path};

            // Query for the ID of the media matching the file path
            Uri queryUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            ContentResolver contentResolver = ctx.getContentResolver();
            Cursor cursor = contentResolver.query(queryUri, projection, selection, selectionArgs, null);
            // Only the first matching row is handled; when the path is not in the media store
            // nothing is broadcast or deleted.
            if (cursor.moveToFirst()) {
                // Found the media entry: announce it and remove it from the media store
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                Uri deleteUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);

                // The scan broadcast carries the media store URI of the entry being removed.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(deleteUri);
                ctx.sendBroadcast(intent);

                contentResolver.delete(deleteUri, null, null);
            }
            // The cursor is closed whether or not a match was found.
            cursor.close();
        }

        /**
         * Shows a details dialog with the model's name, size, duration, path and date, plus codec,
         * bitrate and channel count read from the file through FfmpegController.
         */
        private void moreInfo(FileInfoModel model, int position) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            final View customLayout = LayoutInflater.from(ctx).inflate(R.layout.moreinfo_layout, null);
            builder.setView(customLayout);
            builder.setTitle("Details");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });


            // The dialog is shown first and its text views are filled afterwards in the posted
            // runnable.
            builder.create().show();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        ((TextView) customLayout.findViewById(R.id.tv_name)).setText(model.getFileName());
                        ((TextView) customLayout.findViewById(R.id.tv_size)).setText(model.getFileSize());
                        ((TextView) customLayout.findViewById(R.id.tv_duration)).setText(model.getDuration());
                        ((TextView) customLayout.findViewById(R.id.tv_location)).setText(model.getFilePath());
                        ((TextView) customLayout.findViewById(R.id.tv_date)).setText(model.fileCreatedDate);

                        FfmpegController ffmpeg = new FfmpegController(ctx, ctx.getCacheDir());
                        // getInfo inspects the file and returns a Clip whose codec, bitrate and
                        // channel fields fill the last three rows.
                        Clip clip = ffmpeg.getInfo(new Clip(model.getFilePath()));
                        ((TextView) customLayout.findViewById(R.id.tv_codec)).setText(clip.audioCodec);
                        ((TextView) customLayout.findViewById(R.id.tv_bitrate)).setText(clip.stringaudioBitrate);
                        ((TextView) customLayout.findViewById(R.id.tv_channel)).setText(clip.stringChannels);


                    } catch (IOException e) {
                        // On an I/O or interrupt failure the basic fields are already filled, and
                        // only the codec, bitrate and channel views keep their layout defaults.
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            });


        }


        /**
         * Holds the row views looked up once per inflated item.
         */
        public class FileInfoViewHolder extends RecyclerView.ViewHolder {
            TextView fileName;
            TextView filesize;
            TextView fileDuration;
            ImageButton img_opt_btn;
            RelativeLayout rel;
            ProgressBar progressBar;

            private FileInfoViewHolder(View itemView) {
                super(itemView);
                fileName = itemView.findViewById(R.id.audioTitleView);
                filesize = itemView.findViewById(R.id.audioSizeNew);
                fileDuration = itemView.findViewById(R.id.audioDuration);
                img_opt_btn = itemView.findViewById(R.id.popup_menu);
                rel = itemView.findViewById(R.id.audio_main_layout);
                progressBar = itemView.findViewById(R.id.pb);


            }
        }


    }

    /**
     * Shows the processing error message for one output path and, on "Try Again!", deletes that
     * output file, removes its row and cancels its notification by id.
     */
    private void onErrorProcessingAudio(String message, String path, final int nid) {


        new MaterialDialog.Builder(MainFileViewer.this)
                .title("Error")
                .content(message)
                .positiveText("Try Again!")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Scans the whole list for rows whose path equals the failed output.
                        for (int i = 0; i < sRecycleList.size(); i++) {
                            if (sRecycleList.get(i).getFilePath().equals(path)) {
                                File f = new File(path);
                                // The row is removed only if the file was actually deleted;
                                // otherwise it stays listed.
                                if (f.delete()) {
                                    sRecycleList.remove(i);
                                    adapter.notifyItemRemoved(i);
                                }
                                // The notification is cancelled for a matching row even when the
                                // file could not be deleted.
                                NotificationManagerCompat.from(getApplicationContext()).cancel(nid);
                            }
                        }

                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })

                .show();
    }


}
