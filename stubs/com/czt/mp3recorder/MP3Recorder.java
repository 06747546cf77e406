package com.czt.mp3recorder;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the MP3 recorder library (com.czt.mp3recorder.MP3Recorder). It holds only the
 * members the app calls. It records the microphone into the given file through
 * android.media.MediaRecorder (AAC audio; Android players read it whatever the file's name).
 */
public class MP3Recorder {

    private static final int MAX_VOLUME = 2000;

    private final File recordFile;
    private MediaRecorder mediaRecorder;
    private boolean isRecording;

    public MP3Recorder(File recordFile) {
        this.recordFile = recordFile;
    }

    /**
     * Starts recording into the file; does nothing while already recording.
     */
    public void start() throws IOException {
        if (isRecording) {
            return;
        }
        File dir = recordFile.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        MediaRecorder recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setAudioSamplingRate(44100);
            recorder.setAudioEncodingBitRate(64000);
            recorder.setOutputFile(recordFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (RuntimeException e) {
            recorder.release();
            throw new IOException("cannot start recording: " + e.getMessage(), e);
        }
        mediaRecorder = recorder;
        isRecording = true;
    }

    /**
     * The loudness of the input since the last call, from 0 to 2000 (0 when not recording).
     */
    public int getVolume() {
        if (!isRecording || mediaRecorder == null) {
            return 0;
        }
        try {
            return mediaRecorder.getMaxAmplitude() * MAX_VOLUME / 32767;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * Stops and closes the file; does nothing when not recording, so it may be called again.
     */
    public void stop() {
        if (!isRecording) {
            return;
        }
        isRecording = false;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // Stopped before any audio arrived: the file holds no usable data.
        } finally {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    public boolean isRecording() {
        return isRecording;
    }
}
