package com.example.mylibrary;

/**
 * Stand-in for the ffmpeg wrapper library's ShellUtils (no registry serves that library): the
 * callback through which FfmpegController reports one run of ffmpeg.
 */
public class ShellUtils {

    public interface ShellCallback {
        /** Each line ffmpeg prints, its progress lines ("... time=00:00:01.50 bitrate=...") too. */
        void shellOut(String shellLine);

        /** ffmpeg ended with exit value 0. */
        void processComplete(int exitValue);

        /** ffmpeg failed; msg is the last line it printed. */
        void error(String msg);
    }
}
