/*
 * Carries one file path across an intent as a Parcelable. writeToParcel writes the path alone, and
 * CREATOR reads it back in the same order. Adding a field means changing both together.
 */
package com.selrivik.audio.converter.filepicker.filter.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An audio file that AudioPickActivity hands back in "ResultPickAudio".
 */
public class AudioFile implements Parcelable {
    private final String path;

    public AudioFile(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }

    public static final Creator<AudioFile> CREATOR = new Creator<AudioFile>() {
        @Override
        public AudioFile createFromParcel(Parcel in) {
            return new AudioFile(in.readString());
        }

        @Override
        public AudioFile[] newArray(int size) {
            return new AudioFile[size];
        }
    };
}
