/*
 * Lists the audio files in the app's folder on external storage, shows banner ads, and updates
 * rows from conversion progress broadcasts. onCreateView sets up the ads, the receiver and the
 * dialog, then initView creates the shared lists and the adapter. Each onResume rescans the folder
 * and then registers the receiver, and onPause unregisters it. The fragment, the adapter and
 * MyReceiver all read and change the same sRecycleList. Tapping a row opens the player, and its
 * menu button offers share or delete.
 */
package com.selrivik.audio.converter.AudioViewer;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.selrivik.audio.converter.AudioPlayer.Player;
import com.selrivik.audio.converter.Other.CommonUtils;
import com.selrivik.audio.converter.R;
import com.selrivik.audio.converter.admanage.AppUtils;
import com.selrivik.audio.converter.filepicker.ToastUtil;
import com.selrivik.audio.converter.filepicker.Util;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FragmentAudioViewer extends Fragment {
    private final String TAG = FragmentAudioViewer.class.getName();

    /**
     * Filled by CommonUtils.listFilesAudio with the files found in the scan, and rebuilt on each
     * call to backgroundTasks.
     */
    List<File> audioList;
    /**
     * Holds one FileInfoModel per scanned file. The adapter reads this field directly, so this
     * reference has to stay the one it was built with.
     */
    List<FileInfoModel> sRecycleList;
    RecyclerviewFileInfoAdapter adapter;
    LinearLayoutManager linearLayoutManager;
    RecyclerView recyclerView;
    TextView noFileMessage;
    private AdView adView;
    private com.google.android.gms.ads.AdView adViewG;
    /**
     * Shown while the list is rebuilt and cancelled once it has been sorted and redrawn.
     */
    private ProgressDialog pd;
    /**
     * Created in onCreateView so that it exists before onResume registers it.
     */
    private MyReceiver myReceiver;

    public FragmentAudioViewer() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_fragment_audio_viewer, container, false);

        //FB Banner ADs
        adView = new AdView(getActivity(), getString(R.string.fbbanner_ad_id), AdSize.BANNER_HEIGHT_50);
        // The layout must contain this container, since the banner view is added to it right away.
        LinearLayout adContainer = v.findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();

        //GoogleAds banner ADS
        adViewG = v.findViewById(R.id.bannerad_view);
        AppUtils.showBannerAd(adViewG, getActivity());

        // Must be set here, before onResume, which passes it to registerReceiver.
        myReceiver = new FragmentAudioViewer.MyReceiver();
        noFileMessage = v.findViewById(R.id.no_file_msg);
        pd = new ProgressDialog(getActivity());
        pd.setMessage("Please wait...");
        // Runs after noFileMessage and pd are set, so every view that backgroundTasks touches
        // exists by the first onResume.
        initView(v);
        return v;
    }

    private void initView(View v) {
        audioList = new ArrayList<File>();
        sRecycleList = new ArrayList<FileInfoModel>();
        audioList.clear();
        sRecycleList.clear();

        recyclerView = v.findViewById(R.id.audio_recycler_view);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter gets the same list instance that backgroundTasks refills in place.
        adapter = new RecyclerviewFileInfoAdapter(getActivity(), sRecycleList);
        recyclerView.setAdapter(adapter);

    }


    /**
     * Rebuilds the list by scanning the folder, reading each file's size, duration and creation
     * date on the calling thread, which is the main thread when called from onResume. It then
     * toggles the empty message, sorts newest first and redraws on the UI thread.
     */
    public void backgroundTasks() {
        audioList.clear();
        sRecycleList.clear();
        // The scan root is the external storage directory plus the APP_FOLDER_NAME string plus a
        // trailing slash.
        CommonUtils.listFilesAudio(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.APP_FOLDER_NAME) + "/", audioList);
        for (final File file : audioList) {
            final FileInfoModel fileInfoModel = new FileInfoModel("AUDIO", file.getName(), file.getAbsolutePath(), CommonUtils.getFileSize(file.getAbsolutePath()), CommonUtils.getAudioDurationFileInfo(getActivity(), file.getAbsolutePath()), CommonUtils.getFileCreatedDate(file.getAbsolutePath()));
            sRecycleList.add(fileInfoModel);

        }
        // If the fragment is detached, the lists are rebuilt but no view is touched.
        if (getActivity() == null)
            return;
        // runOnUiThread runs the action at once when already on the UI thread, so from onResume
        // the dialog is shown and cancelled in the same pass.
        pd.show();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With no files, the list is hidden and the message shown. Otherwise the message
                // is made INVISIBLE, so it still keeps its layout space.
                if (sRecycleList.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    noFileMessage.setVisibility(View.VISIBLE);

                } else {
                    noFileMessage.setVisibility(View.INVISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                // The comparator compares other to me, which gives descending order: a file
                // created later sorts before one created earlier.
                Collections.sort(sRecycleList, new Comparator<FileInfoModel>() {

                    // This pattern must match the text that getFileCreatedDate returns. It uses a
                    // 12-hour clock with an AM/PM marker and minute precision, so files made in
                    // the same minute compare equal and, because Collections.sort is stable, keep
                    // their scan order.
                    final SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy hh:mm a");

                    @Override
                    public int compare(FileInfoModel me, FileInfoModel other) {
                        try {
                            // A date that fails to parse aborts the sort with
                            // IllegalArgumentException, so notifyDataSetChanged and pd.cancel are
                            // never reached.
                            return f.parse(other.getFileCreatedDate()).compareTo(f.parse(me.getFileCreatedDate()));
                        } catch (ParseException e) {
                            throw new IllegalArgumentException(e);
                        } catch (NullPointerException e) {
                            throw new NullPointerException();
                        }
                    }
                });
                adapter.notifyDataSetChanged();
                pd.cancel();
            }
        });
        Thread t1 = new Thread(new Runnable() {
            @Override
            public void run() {


            }
        });
        t1.start();

    }

    /**
     * Releases both banner views before the fragment is torn down.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        if (adViewG != null)
            adViewG.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is registered whenever this
        // runs.
        getActivity().unregisterReceiver(myReceiver);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rescans first so that files added or removed while away show up, and progress broadcasts
        // are only received once the list has been rebuilt.
        backgroundTasks();
        // Only broadcasts with this action reach MyReceiver.
        getActivity().registerReceiver(myReceiver, new IntentFilter("com.videocompress.progress.data"));
    }

    /**
     * Binds rows from the fragment's sRecycleList and wires each row's tap and menu actions.
     */
    public class RecyclerviewFileInfoAdapter extends RecyclerView.Adapter<RecyclerviewFileInfoAdapter.FileInfoViewHolder> {

        private List<FileInfoModel> list;
        /**
         * Used to theme the popup menu, start the share intent, build the delete dialog and reach
         * the ContentResolver.
         */
        Context c;

        public RecyclerviewFileInfoAdapter(Context c, List<FileInfoModel> list) {
            this.c = c;
            this.list = list;
        }

        @Override
        public int getItemCount() {
            // The count comes from the shared list, so it matches what onBindViewHolder indexes.
            return sRecycleList.size();
        }

        @NonNull
        @Override
        public RecyclerviewFileInfoAdapter.FileInfoViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.audio_info_recyclerview_layout, viewGroup, false);
            return new RecyclerviewFileInfoAdapter.FileInfoViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerviewFileInfoAdapter.FileInfoViewHolder fileInfoViewHolder, final int position) {
            // The model and position captured here are used by the click handlers below. They stay
            // correct only until the list changes and the row is bound again.
            final FileInfoModel model = sRecycleList.get(position);
            fileInfoViewHolder.fileName.setText(model.getFileName());
            fileInfoViewHolder.filesize.setText(model.getFileSize());
            fileInfoViewHolder.fileDuration.setText(model.getDuration());
            // The progress bar shows while a conversion is running, using the max and progress
            // from the last broadcast.
            if (!model.isComplete()) {
                fileInfoViewHolder.progressBar.setVisibility(View.VISIBLE);
                fileInfoViewHolder.progressBar.setMax(model.getMax());
                fileInfoViewHolder.progressBar.setProgress(model.getProgress());
            } else {
                fileInfoViewHolder.progressBar.setVisibility(View.GONE);
            }
            fileInfoViewHolder.rel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent playIntent = new Intent(getActivity(), Player.class);
                    // The player gets this row's index in the sorted list.
                    playIntent.putExtra("songIndex", position);
                    startActivity(playIntent);
                    AppUtils.viewNowFullScreenAd(getActivity());
                    AppUtils.showFullScreenAd(getActivity());
                }
            });
            fileInfoViewHolder.img_opt_btn.setOnClickListener(new View.OnClickListener() {

                @SuppressLint("RestrictedApi")
                @Override
                public void onClick(View view) {
                    ContextThemeWrapper themeWrapper = new ContextThemeWrapper(c, R.style.PopupMenu);
                    PopupMenu popupMenu = new PopupMenu(themeWrapper, view);
                    popupMenu.getMenuInflater().inflate(R.menu.popup_menu, popupMenu.getMenu());
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            switch (menuItem.getItemId()) {
                                case R.id.menu_share:
                                    File mFile = new File(model.getFilePath());
                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    Uri uri;
                                    // On API 24 and above, a content URI from FileProvider with
                                    // the authority package name plus ".provider" is used, with a
                                    // read grant. Older versions get a plain file URI.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", mFile);
                                    } else {
                                        uri = Uri.parse("file://" + mFile.getPath());
                                    }
                                    intent.setDataAndType(uri, "audio/*");
                                    intent.putExtra(Intent.EXTRA_STREAM, uri);

                                    // The share chooser is started only when Util.detectIntent
                                    // accepts the intent. Otherwise a toast is shown.
                                    if (Util.detectIntent(c, intent)) {
                                        c.startActivity(intent);
                                    } else {
                                        ToastUtil.getInstance(c).showToast("No App exists for sending audio!");
                                    }
                                    return true;
                                case R.id.menu_delete:
                                    // Nothing is deleted until the user confirms. Cancel only
                                    // dismisses the dialog.
                                    MaterialDialog dialog = new MaterialDialog.Builder(c).title("Confirm Delete").content("Are you sure you want to delete this audio?").positiveText("Yes,delete it!").negativeText("Cancel").onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                            File aFile = new File(model.getFilePath());
                                            // This URI uses the authority from the
                                            // file_provider_authority string resource, not the
                                            // package-based one used for sharing.
                                            Uri uri = FileProvider.getUriForFile(c, c.getResources().getString(R.string.file_provider_authority), aFile);
                                            ContentResolver resolver = c.getContentResolver();
                                            resolver.delete(uri, null, null);
                                            // Removes the row by the position captured at bind
                                            // time. notifyDataSetChanged rebinds every row, so the
                                            // remaining handlers pick up their new positions.
                                            sRecycleList.remove(position);
                                            notifyDataSetChanged();

                                            // The media index entry is removed by path before the
                                            // file itself is deleted. The result of the file
                                            // delete is ignored.
                                            refreshStorageAfterDelete(c, aFile.getAbsolutePath());
                                            // delete the file itself
                                            aFile.delete();

                                            Toasty.success(c, "File Deleted!", Toast.LENGTH_SHORT, true).show();
                                            materialDialog.dismiss();
                                            // Applies the same empty-list rule as backgroundTasks
                                            // after the removal.
                                            if (sRecycleList.size() == 0) {
                                                recyclerView.setVisibility(View.GONE);
                                                noFileMessage.setVisibility(View.VISIBLE);
                                            } else {
                                                noFileMessage.setVisibility(View.INVISIBLE);
                                                recyclerView.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }).onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                            materialDialog.dismiss();
                                        }
                                    }).show();
                                    return true;

                                default:
                                    // Any other menu item is reported as not handled.
                                    return false;
                            }
                        }
                    });
                    // MenuPopupHelper is used to force icons to show in the popup. It is a
                    // restricted support API, which is why the click handler carries the
                    // RestrictedApi suppression. The popup is anchored to the button and aligned
                    // to its end.
                    MenuPopupHelper menuHelper = new MenuPopupHelper(themeWrapper, (MenuBuilder) popupMenu.getMenu(), view);
                    menuHelper.setForceShowIcon(true);
                    menuHelper.setGravity(Gravity.END);
                    menuHelper.show();
                }
            });
        }

        /**
         * Looks up the path in the audio table and, if found, sends a scan broadcast for that
         * entry and then deletes the entry. If no row matches, nothing happens.
         */
        private void refreshStorageAfterDelete(Context context, String path) {
            // Only the row ID is needed to build the delete URI.
            String[] projection = {MediaStore.Audio.Media._ID};

            // Match on the file path
            String selection = MediaStore.Audio.Media.DATA + " = ?";
            String[] selectionArgs = new String[]{path};

            // Query for the ID of the media matching the file path
            Uri queryUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            // Uses the adapter's context for the resolver.
            ContentResolver contentResolver = c.getContentResolver();
            // The query matches rows whose stored file path equals the given path exactly.
            Cursor cursor = contentResolver.query(queryUri, projection, selection, selectionArgs, null);
            if (cursor.moveToFirst()) {
                // We found the ID; notify the scanner and remove the media entry
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                // The content URI plus the ID gives, for example, the external audio URI ending in
                // "/42" for ID 42.
                Uri deleteUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(deleteUri);
                context.sendBroadcast(intent);
                // The scan broadcast is sent before the row is deleted.
                contentResolver.delete(deleteUri, null, null);
            }
            // The cursor is closed whether or not a row matched.
            cursor.close();
        }

        /**
         * Looks up each row's child views once, when the row is created, so binding does not
         * search the layout again.
         */
        public class FileInfoViewHolder extends RecyclerView.ViewHolder {

            TextView fileName, filesize, fileDuration;
            RelativeLayout rel;
            ImageButton img_opt_btn;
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
     * Reads the extras outputPath, progress, max and isComplete, and updates every row whose path
     * equals outputPath.
     */
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String outputPath = intent.getStringExtra("outputPath");
            int progress = intent.getIntExtra("progress", 0);
            int max = intent.getIntExtra("max", 0);
            Log.v("MyReceiver", progress + " " + max);
            // Broadcasts that arrive before the adapter exists are ignored.
            if (adapter == null)
                return;

            // The loop does not stop at the first match, so duplicate paths each get updated.
            for (int i = 0; i < sRecycleList.size(); i++) {
                if (sRecycleList.get(i).getFilePath().equals(outputPath)) {
                    Log.v("MyReceiver", progress + " find " + max);
                    // Size and duration are read from disk again on every broadcast, so they grow
                    // with the output file.
                    sRecycleList.get(i).setFileSize(CommonUtils.getFileSize(outputPath));
                    sRecycleList.get(i).setDuration(CommonUtils.getAudioDurationFileInfo(getActivity(), outputPath));
                    // A complete broadcast hides the bar on rebind. Otherwise, progress 40 with
                    // max 100, for example, shows the bar 40 percent full.
                    if (intent.getBooleanExtra("isComplete", false)) {
                        sRecycleList.get(i).setComplete(true);
                    } else {
                        sRecycleList.get(i).setMax(max);
                        sRecycleList.get(i).setProgress(progress);
                        sRecycleList.get(i).setComplete(false);
                    }
                    // Only the matched row is rebound, not the whole list.
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }
}
