package cn.alvarel.alvarel2bv3.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * The one player for voice clips (chat voice messages and recorded attachments), a local path or
 * a URL: AudioPlayer.getInstance().load(context, path, speakerOn).setCallback(callback).play().
 * Loading a new clip stops the one playing. The callback hears onStart when sound begins,
 * onComplete when the clip ends or is stopped, and onError when it cannot be played. setSpeakerOn
 * sends the sound to the loudspeaker or, for the ear near the phone, the earpiece.
 */
public class AudioPlayer {

    public interface AudioPlayCallback {
        void onComplete();

        void onStart();

        void onError(String errorMsg);
    }

    private static AudioPlayer instance;

    private Context appContext;
    private MediaPlayer mediaPlayer;
    private String path;
    private boolean speakerOn = true;
    private AudioPlayCallback callback;

    private AudioPlayer() {
    }

    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    /**
     * Makes path the clip for the next play, with the output on the loudspeaker when speakerOn is
     * true and on the earpiece otherwise. A clip still playing is stopped first (its callback
     * hears onComplete) and the callback is cleared.
     */
    public AudioPlayer load(Context context, String path, boolean speakerOn) {
        stop();
        this.appContext = context.getApplicationContext();
        this.path = path;
        this.callback = null;
        setSpeakerOn(speakerOn);
        return this;
    }

    public AudioPlayer setCallback(AudioPlayCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Prepares the loaded clip in the background and starts it when ready.
     */
    public void play() {
        releasePlayer();
        if (path == null || path.length() == 0) {
            notifyError("no audio to play");
            return;
        }
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setAudioStreamType(speakerOn ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != mediaPlayer) {
                    return;
                }
                mp.start();
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp != mediaPlayer) {
                    return;
                }
                releasePlayer();
                notifyComplete();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp == mediaPlayer) {
                    releasePlayer();
                    notifyError("playback error " + what + "/" + extra);
                }
                return true;
            }
        });
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (Exception e) {
            releasePlayer();
            notifyError(String.valueOf(e.getMessage()));
        }
    }

    public boolean isPlaying() {
        try {
            return mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * Holds the clip where it is; the player keeps it until stop, release or the next load.
     */
    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Ends the clip, if one is loaded in the player, and tells its callback onComplete.
     */
    public void stop() {
        if (mediaPlayer != null) {
            releasePlayer();
            notifyComplete();
        }
    }

    /**
     * Stops playback and puts the audio output back to normal, for a screen that is closing.
     */
    public void release() {
        stop();
        callback = null;
        if (appContext != null) {
            AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(false);
        }
    }

    /**
     * true plays through the loudspeaker, false through the earpiece (for the phone held to the
     * ear). It applies to the clip played next.
     */
    public void setSpeakerOn(boolean on) {
        this.speakerOn = on;
        if (appContext == null) {
            return;
        }
        AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        if (on) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
        } else {
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
    }

    private void releasePlayer() {
        MediaPlayer player = mediaPlayer;
        mediaPlayer = null;
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
                // Not started yet: release below is enough.
            }
            player.release();
        }
    }

    private void notifyComplete() {
        AudioPlayCallback current = callback;
        if (current != null) {
            current.onComplete();
        }
    }

    private void notifyError(String msg) {
        AudioPlayCallback current = callback;
        if (current != null) {
            current.onError(msg);
        }
    }
}
