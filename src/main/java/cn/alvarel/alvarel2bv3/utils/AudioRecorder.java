package cn.alvarel.alvarel2bv3.utils;

import android.app.Application;
import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Records one voice clip at a time from the microphone into an AAC (.m4a) file. start returns
 * the file's path, stop returns the length in whole seconds, cancel throws the clip away.
 * Recorder errors are sent to the handler given at construction as MSG_ERROR.
 */
public class AudioRecorder {

    /**
     * Sent to the handler when the recorder reports an error while recording; arg1 is the
     * MediaRecorder error code.
     */
    public static final int MSG_ERROR = 1;

    private final Handler handler;
    private MediaRecorder mediaRecorder;
    private File outputFile;

    /**
     * Time the current recording started, in milliseconds as System.currentTimeMillis (and
     * Date.getTime) give them; 0 when nothing is recording.
     */
    public long startTime;

    public AudioRecorder(Handler handler) {
        this.handler = handler;
    }

    /**
     * Starts a new recording in dir (a null dir means the app's own "audio" folder) under the
     * name prefix + "_" + yyyyMMdd_HHmmss + ".m4a", and returns that file's absolute path. A
     * recording still running is cancelled first. Throws when the microphone cannot be opened;
     * the caller then calls cancel.
     */
    public String start(String dir, String prefix, Application application) throws IOException {
        cancel();
        File folder;
        if (dir != null) {
            folder = new File(dir);
        } else {
            folder = application.getExternalFilesDir("audio");
            if (folder == null) {
                folder = new File(application.getFilesDir(), "audio");
            }
        }
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String name = (prefix == null ? "" : prefix) + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".m4a";
        outputFile = new File(folder, name);

        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setAudioSamplingRate(22050);
        mediaRecorder.setAudioEncodingBitRate(32000);
        mediaRecorder.setOutputFile(outputFile.getAbsolutePath());
        mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                if (handler != null) {
                    handler.obtainMessage(MSG_ERROR, what, extra).sendToTarget();
                }
            }
        });
        mediaRecorder.prepare();
        mediaRecorder.start();
        startTime = System.currentTimeMillis();
        return outputFile.getAbsolutePath();
    }

    /**
     * Ends the recording and keeps the file. Returns its length in whole seconds (1.8 s gives
     * 1). A recording too short for the recorder to write anything is deleted and gives 0, as
     * does a call with nothing recording.
     */
    public int stop() {
        if (mediaRecorder == null) {
            return 0;
        }
        int seconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // stop right after start has no data to write; nothing usable was recorded.
            seconds = 0;
            deleteOutput();
        } finally {
            mediaRecorder.release();
            mediaRecorder = null;
            startTime = 0;
        }
        return seconds;
    }

    /**
     * Ends the recording, if any, and deletes its file. Safe to call at any time.
     */
    public void cancel() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // Not started or nothing recorded yet: the file is deleted below anyway.
            }
            mediaRecorder.release();
            mediaRecorder = null;
            deleteOutput();
        }
        startTime = 0;
    }

    private void deleteOutput() {
        if (outputFile != null && outputFile.exists()) {
            outputFile.delete();
        }
        outputFile = null;
    }
}
