package com.selrivik.audio.converter.AudioConverter;

import android.content.Intent;

import com.example.mylibrary.ShellUtils;

import java.io.IOException;

/**
 * Runs one conversion per intent and reports it like ReverseService. The codec, bitrate, channel
 * and frequency extras may be absent: ffmpeg then chooses by the output's extension.
 */
public class ConvertService extends ReverseService {

    @Override
    protected void runJob(Intent intent, ShellUtils.ShellCallback callback) throws IOException, InterruptedException {
        controller.convertAudio(inputPath, intent.getStringExtra("cAudioCodec"), intent.getStringExtra("cAudioBitrate"),
                intent.getStringExtra("cAudioChannel"), intent.getStringExtra("cAudioFrequency"), outputPath, callback);
    }

    @Override
    protected String getCompleteText() {
        return "Your Converted Audio is ready!";
    }
}
