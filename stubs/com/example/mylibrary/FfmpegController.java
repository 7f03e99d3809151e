package com.example.mylibrary;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the ffmpeg wrapper library (no registry serves it): a small working replacement
 * that runs the ffmpeg and ffprobe programs on the PATH. Each job blocks until ffmpeg ends.
 */
public class FfmpegController {
    private final File cacheDir;

    public FfmpegController(Context context, File cacheDir) {
        this.cacheDir = cacheDir;
    }

    /** Fills the clip's duration, codec, sample rate, channels and bitrate from ffprobe. */
    public Clip getInfo(Clip clip) throws IOException, InterruptedException {
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "a:0",
                "-show_entries", "stream=codec_name,sample_rate,channels,bit_rate:format=duration,bit_rate",
                "-of", "default=noprint_wrappers=1", clip.path).directory(cacheDir).redirectErrorStream(true).start();
        List<String> lines = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        for (String line; (line = reader.readLine()) != null; ) {
            lines.add(line);
        }
        if (process.waitFor() != 0) {
            return clip;
        }
        for (String line : lines) {
            String[] pair = line.split("=", 2);
            if (pair.length < 2 || pair[1].equals("N/A")) {
                continue;
            }
            String value = pair[1];
            switch (pair[0]) {
                case "codec_name":
                    clip.audioCodec = value;
                    break;
                case "sample_rate":
                    clip.audioQuality = value;
                    break;
                case "channels":
                    clip.audioChannels = Integer.parseInt(value);
                    clip.stringChannels = value.equals("1") ? "Mono" : value.equals("2") ? "Stereo" : value;
                    break;
                case "bit_rate":
                    // The stream's own bitrate comes first; the container's is the fallback.
                    if (clip.stringaudioBitrate == null) {
                        clip.stringaudioBitrate = Long.parseLong(value) / 1000 + " kb/s";
                    }
                    break;
                case "duration":
                    clip.duration = Double.parseDouble(value) * 1000;
                    long seconds = (long) (clip.duration / 1000);
                    clip.stringDuration = String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
                    break;
            }
        }
        return clip;
    }

    /** Converts to the output's format; a null codec, bitrate, channels or frequency is ffmpeg's own choice. */
    public void convertAudio(String inputPath, String codec, String bitrate, String channels, String frequency,
                             String outputPath, ShellUtils.ShellCallback callback) throws IOException, InterruptedException {
        List<String> args = new ArrayList<>();
        option(args, "-c:a", codec);
        option(args, "-b:a", bitrate);
        option(args, "-ac", channels);
        option(args, "-ar", frequency);
        run(inputPath, args, outputPath, callback);
    }

    public void reverseAudio(String inputPath, String outputPath, ShellUtils.ShellCallback callback) throws IOException, InterruptedException {
        run(inputPath, Arrays.asList("-af", "areverse"), outputPath, callback);
    }

    /** Changes the tempo by the factor given as text, "2.0" for twice as fast. */
    public void speedAudio(String inputPath, String speed, String outputPath, ShellUtils.ShellCallback callback) throws IOException, InterruptedException {
        run(inputPath, Arrays.asList("-filter:a", "atempo=" + speed), outputPath, callback);
    }

    private static void option(List<String> args, String name, String value) {
        if (value != null) {
            args.add(name);
            args.add(value);
        }
    }

    private void run(String inputPath, List<String> args, String outputPath, ShellUtils.ShellCallback callback) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-hide_banner", "-y", "-i", inputPath, "-vn"));
        command.addAll(args);
        command.add(outputPath);
        Process process = new ProcessBuilder(command).directory(cacheDir).redirectErrorStream(true).start();
        Reader reader = new InputStreamReader(process.getInputStream());
        StringBuilder line = new StringBuilder();
        String last = "";
        // Progress lines end in a carriage return, the others in a newline.
        for (int c; (c = reader.read()) != -1; ) {
            if (c != '\r' && c != '\n') {
                line.append((char) c);
            } else if (line.length() > 0) {
                last = line.toString();
                line.setLength(0);
                callback.shellOut(last);
            }
        }
        int exitValue = process.waitFor();
        if (exitValue == 0) {
            callback.processComplete(exitValue);
        } else {
            callback.error(last);
        }
    }
}
