package com.example.mylibrary;

/**
 * Stand-in for the ffmpeg wrapper library's Clip (no registry serves that library): one media
 * file and what FfmpegController.getInfo read of it.
 */
public class Clip {
    public String path;
    /** In milliseconds; -1 while the file has not been read or could not be read. */
    public double duration = -1;
    public String stringDuration;
    public String audioCodec;
    /** The sample rate in Hz, as text. */
    public String audioQuality;
    public int audioChannels;
    public String stringChannels;
    public String stringaudioBitrate;

    public Clip(String path) {
        this.path = path;
    }
}
