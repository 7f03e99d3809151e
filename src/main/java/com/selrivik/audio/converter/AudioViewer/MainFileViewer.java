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
import android.view.MenuInflater;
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

public class MainFileViewer extends AppCompatActivity {

    //  ads
    private AdView adViewG;
    private ProgressDialog pd;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    RecyclerView recyclerView;
    List<File> audioList;
    List<FileInfoModel> sRecycleList;
    RecyclerviewFileInfoAdapter adapter;
    LinearLayoutManager linearLayoutManager;
    private MyReceiver myReceiver;
    TextView txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_fragment_audio_viewer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Saved Audio");
        adViewG = findViewById(R.id.bannerad_view);
        AppUtils.showBannerAd(adViewG, MainFileViewer.this);


        myReceiver = new MyReceiver();
        txt = (TextView) findViewById(R.id.no_file_msg);
        pd = new ProgressDialog(this);
        pd.setMessage("Please wait...");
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

    private void initView() {

        audioList = new ArrayList<>();

        sRecycleList = new ArrayList<>();


        audioList.clear();
        sRecycleList.clear();

        // adapter stuff
        recyclerView = (RecyclerView) findViewById(R.id.audio_recycler_view);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new RecyclerviewFileInfoAdapter(MainFileViewer.this, sRecycleList);
        recyclerView.setAdapter(adapter);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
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

    public void backgroundTasks() {
        audioList.clear();
        sRecycleList.clear();

        CommonUtils.listFilesAudio(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.APP_FOLDER_NAME) + "/", audioList);

        // Sort by latest
        Collections.sort(audioList, new Comparator<File>() {
            public int compare(File f1, File f2) {
                return new Long(f2.lastModified()).compareTo(new Long(f1.lastModified()));
            }
        });

        for (File f : audioList) {
            FileInfoModel list = new FileInfoModel("AUDIO", f.getName(), f.getAbsolutePath(), CommonUtils.getFileSize(f.getAbsolutePath()), CommonUtils.getVideoDurationFileInfo(this, f.getAbsolutePath()), CommonUtils.getFileCreatedDate(f.getAbsolutePath()));
            sRecycleList.add(list);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (sRecycleList.size() == 0) {
                    recyclerView.setVisibility(View.GONE);

                    txt.setVisibility(View.VISIBLE);
                } else {
                    txt.setVisibility(View.INVISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                Collections.sort(sRecycleList, new Comparator<FileInfoModel>() {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm a");

                    @Override
                    public int compare(FileInfoModel chap1, FileInfoModel chap2) {
                        try {

                            return dateFormat.parse(chap2.getFileCreatedDate()).compareTo(dateFormat.parse(chap1.getFileCreatedDate()));
                        } catch (ParseException e) {
                            throw new IllegalArgumentException(e);
                        } catch (NullPointerException ne) {
                            throw new NullPointerException();
                        }
                    }
                });
                adapter.notifyDataSetChanged();
                mSwipeRefreshLayout.setRefreshing(false);

            }
        });


    }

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
        unregisterReceiver(myReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);

                backgroundTasks();
            }
        });

        IntentFilter intentFilter = new IntentFilter("com.videocompress.progress.data");
        registerReceiver(myReceiver, intentFilter);

    }

    private void showRateDialog() {

        final SharedPreferences settings;

        settings = getSharedPreferences("apprater", 0);
        final SharedPreferences.Editor editor;
        editor = settings.edit();

        boolean moredialog = false;
        moredialog = settings.getBoolean("dontshowagain", false);
        if (moredialog == true) {
            return;
        }

        new AlertDialog.Builder(this, R.style.MyAlertDialogStyle1)
                .setTitle("Rate")
                .setMessage("If you enjoy using " + getResources().getString(R.string.app_name) + ", please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try {
                            startActivity(myAppLinkToMarket);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                        }
                    }
                })
                .setNeutralButton("No, thanks", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {


                        if (editor != null) {
                            editor.putBoolean("dontshowagain", true);
                            editor.commit();
                        }

                    }
                })


                .create()
                .show();

    }

    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String path = intent.getStringExtra("outputPath");
            int progress = intent.getIntExtra("progress", 0);
            int max = intent.getIntExtra("max", 0);
            Log.v("MyReceiver", progress + " " + max);


            if (adapter != null)
                for (int i = 0; i < sRecycleList.size(); i++) {
                    if (sRecycleList.get(i).getFilePath().equals(path)) {
                        Log.v("MyReceiver", progress + " find " + max);
                        sRecycleList.get(i).setFileSize(CommonUtils.getFileSize(path));
                        sRecycleList.get(i).setDuration(CommonUtils.getVideoDurationFileInfo(getApplicationContext(), path));
                        if (intent.getBooleanExtra("isError", false)) {
                            onErrorProcessingVideo(intent.getStringExtra("msg"), path, intent.getIntExtra("nid", 0));
                        } else {
                            if (intent.getBooleanExtra("isComplete", false)) {
                                sRecycleList.get(i).setComplete(true);
                                showRateDialog();
                            } else {
                                sRecycleList.get(i).setMax(max);
                                sRecycleList.get(i).setProgress(progress);
                                sRecycleList.get(i).setComplete(false);
                            }

                            adapter.notifyItemChanged(i);
                        }
                    }
                }


        }
    }


    public class RecyclerviewFileInfoAdapter extends RecyclerView.Adapter<RecyclerviewFileInfoAdapter.FileInfoViewHolder> {
        Context ctx;
        String fname;

        public RecyclerviewFileInfoAdapter(Context ctx, List<FileInfoModel> sCheckoutModel) {
            this.ctx = ctx;
        }

        @Override
        public int getItemCount() {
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

            final FileInfoModel modelhere = sRecycleList.get(position);
            holder.fileName.setText(modelhere.getFileName());
            holder.filesize.setText(modelhere.getFileSize());
            holder.fileDuration.setText(modelhere.getDuration());
            if (!modelhere.isComplete()) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setMax(modelhere.getMax());
                holder.progressBar.setProgress(modelhere.getProgress());
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }

            holder.rel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    Intent i = new Intent();
                    i.setAction(android.content.Intent.ACTION_VIEW);
                    Intent isi = new Intent(getApplicationContext(), Player.class);

                    isi.putExtra("songIndex", position);
                    startActivity(isi);
                    AppUtils.viewNowFullScreenAd(getApplicationContext());
                    AppUtils.showFullScreenAd(getApplicationContext());

                }
            });

            holder.img_opt_btn.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("RestrictedApi")
                @Override
                public void onClick(View v) {
                    if (!modelhere.isComplete()) {
                        Toasty.success(ctx, "Please wait untill audio processing is complete!", Toast.LENGTH_SHORT, true).show();
                        return;
                    }
                    Context wrapper = new ContextThemeWrapper(ctx, R.style.PopupMenu);
                    PopupMenu popup = new PopupMenu(wrapper, v);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.popup_menu, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.menu_moreinfo:
                                    moreInfo(modelhere, position);
                                    break;

                                case R.id.menu_delete:
                                    confirmDelete(modelhere, position);
                                    break;
                                case R.id.menu_share:
                                    share(modelhere, position);
                                    break;
                                case R.id.menu_rename:
                                    rename(modelhere, position);
                                    break;
                                case R.id.menu_convert:

                                    Intent i = new Intent(ctx, ConverterActivity.class);
                                    i.putExtra("path", modelhere.getFilePath());

                                    startActivity(i);


                                    break;
                                case R.id.menu_play:
                                    doExternalPlay(modelhere, position);
                                    break;
                                case R.id.menu_reverse:

                                    Intent j = new Intent(ctx, ReverseActivity.class);
                                    j.putExtra("path", modelhere.getFilePath());

                                    startActivity(j);
                                    break;
                                case R.id.menu_chnagespeed:

                                    Intent k = new Intent(ctx, SpeedActivity.class);
                                    k.putExtra("path", modelhere.getFilePath());

                                    startActivity(k);
                                    break;
                            }
                            return true;
                        }
                    });
                    // Force icons to show
                    MenuPopupHelper imelpopup = new MenuPopupHelper(wrapper, (MenuBuilder) popup.getMenu(), v);
                    imelpopup.setForceShowIcon(true);
                    imelpopup.setGravity(Gravity.END);
                    imelpopup.show();
                }
            });


        }

        private void doExternalPlay(FileInfoModel modelhere, int position) {
            File selectedFile = new File(modelhere.getFilePath());
            Intent chooserIntent = new Intent(Intent.ACTION_VIEW);

            Uri contentUri;
            if (Build.VERSION.SDK_INT >= 24) {
                chooserIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                contentUri = FileProvider.getUriForFile(getApplicationContext(),
                        getPackageName() + ".provider",
                        selectedFile);
            } else {
                contentUri = Uri.parse("file://" + selectedFile.getPath());
            }

            chooserIntent.setDataAndType(contentUri, "audio/*");
            if (Util.detectIntent(ctx, chooserIntent)) {
                ctx.startActivity(chooserIntent);
            } else
                ToastUtil.getInstance(ctx).showToast("No App exists for sending audio!");
        }

        private void rename(FileInfoModel modelhere, int position) {

            fname = FilenameUtils.removeExtension(modelhere.getFileName());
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
                            if (fname.isEmpty()) {
                                Toasty.success(ctx, "Can't be empty", Toast.LENGTH_SHORT, true).show();
                                return;
                            }

                            String ext = FilenameUtils.getExtension(modelhere.getFileName());

                            File from = new File(modelhere.getFilePath());
                            File to = new File(from.getParent(), fname + "." + ext);

                            Log.v("parent", from.getParent());
                            Log.v("parent old", to.getAbsolutePath());
                            Log.v("parent new", from.getAbsolutePath());

                            // An existing file of that name is kept, so the rename fails.
                            if (!to.exists() && from.renameTo(to)) {
                                Toasty.success(ctx, "Renamed", Toast.LENGTH_SHORT, true).show();
                                modelhere.setFilePath(to.getAbsolutePath());
                                modelhere.setFileName(to.getName());

                                notifyItemChanged(position);
                            } else {
                                Toasty.success(ctx, "Error in renamed", Toast.LENGTH_SHORT, true).show();

                            }

                        }


                    })

                    .positiveText("Rename")
                    .negativeText("Cancel")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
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

        private void confirmDelete(final FileInfoModel modelhere, final int position) {
            new MaterialDialog.Builder(ctx)
                    .title("Confirm Delete")
                    .content("Are you sure you want to delete this audio?")
                    .positiveText("Yes,delete it!")
                    .negativeText("Cancel")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                            File file = new File(modelhere.getFilePath());
                            Uri contentUri = FileProvider.getUriForFile(ctx,
                                    ctx.getResources().getString(R.string.file_provider_authority),
                                    file);

                            ctx.getContentResolver().delete(contentUri, null, null);
                            sRecycleList.remove(modelhere);
                            notifyDataSetChanged();
                            refreshStorageAfterDelete(ctx, file.getAbsolutePath());
                            file.delete();
                            MediaScannerConnection.scanFile(ctx, new String[]{modelhere.getFilePath()}, null, null);
                            Toasty.success(ctx, "File Deleted!", Toast.LENGTH_SHORT, true).show();
                            dialog.dismiss();
                            if (sRecycleList.size() == 0) {
                                recyclerView.setVisibility(View.GONE);
                                txt.setVisibility(View.VISIBLE);
                            } else {
                                txt.setVisibility(View.INVISIBLE);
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

        private void share(FileInfoModel modelhere, int position) {
            File selectedFile = new File(modelhere.getFilePath());
            Intent chooserIntent = new Intent(Intent.ACTION_SEND);

            Uri contentUri;
            if (Build.VERSION.SDK_INT >= 24) {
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
            String[] selectionArgs = new String[]{path};

            // Query for the ID of the media matching the file path
            Uri queryUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            ContentResolver contentResolver = ctx.getContentResolver();
            Cursor c = contentResolver.query(queryUri, projection, selection, selectionArgs, null);
            if (c.moveToFirst()) {
                // Found the media entry: announce it and remove it from the media store
                long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                Uri deleteUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);

                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(deleteUri);
                ctx.sendBroadcast(intent);

                contentResolver.delete(deleteUri, null, null);
            }
            c.close();
        }

        private void moreInfo(FileInfoModel modelhere, int position) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            final View customLayout = LayoutInflater.from(ctx).inflate(R.layout.moreinfo_layout, null);
            builder.setView(customLayout);
            builder.setTitle("Details");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });


            builder.create().show();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        ((TextView) customLayout.findViewById(R.id.tv_name)).setText(modelhere.getFileName());
                        ((TextView) customLayout.findViewById(R.id.tv_size)).setText(modelhere.getFileSize());
                        ((TextView) customLayout.findViewById(R.id.tv_duration)).setText(modelhere.getDuration());
                        ((TextView) customLayout.findViewById(R.id.tv_location)).setText(modelhere.getFilePath());
                        ((TextView) customLayout.findViewById(R.id.tv_date)).setText(modelhere.fileCreatedDate);

                        FfmpegController ffmpeg = new FfmpegController(ctx, ctx.getCacheDir());
                        Clip inCtx = ffmpeg.getInfo(new Clip(modelhere.getFilePath()));
                        ((TextView) customLayout.findViewById(R.id.tv_codec)).setText(inCtx.audioCodec);
                        ((TextView) customLayout.findViewById(R.id.tv_bitrate)).setText(inCtx.stringaudioBitrate);
                        ((TextView) customLayout.findViewById(R.id.tv_channel)).setText(inCtx.stringChannels);


                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            });


        }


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

    private void onErrorProcessingVideo(String message, String pos, final int nid) {


        new MaterialDialog.Builder(MainFileViewer.this)
                .title("Error")
                .content(message)
                .positiveText("Try Again!")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        for (int i = 0; i < sRecycleList.size(); i++) {
                            if (sRecycleList.get(i).getFilePath().equals(pos)) {
                                File f = new File(pos);
                                if (f.delete()) {
                                    sRecycleList.remove(i);
                                    adapter.notifyItemRemoved(i);
                                }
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
