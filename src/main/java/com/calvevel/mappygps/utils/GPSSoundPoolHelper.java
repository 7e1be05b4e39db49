/*
 * Plays a short bip through one shared SoundPool. The first playBipSound builds the pool and
 * starts loading the sound, and the load-complete listener plays it. Later calls play at once once
 * loading has finished; calls made while loading is pending are dropped, not queued. release
 * discards the pool, so the next play rebuilds it and reloads the sound.
 */
package com.calvevel.mappygps.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import androidx.annotation.NonNull;

import com.calvevel.mappygps.R;

public class GPSSoundPoolHelper {

    public interface PlayCallback {
        void play(SoundPool soundPool, int soundId);
    }

    /**
     * Caps how many bips the pool plays at the same time.
     */
    public static final int MAX_STREAMS = 2;

    public SoundPool soundPool = null;

    public boolean loaded = false;
    public int loadedSoundId;
    /**
     * Holds only the most recent stream, so stop halts the last bip started and no earlier one.
     */
    public int streamId;

    public static GPSSoundPoolHelper instance;

    public static GPSSoundPoolHelper getInstance() {
        if (instance == null) {
            instance = new GPSSoundPoolHelper();
        }

        return instance;
    }

    public void pause() {
        if (soundPool != null) {
            soundPool.autoPause();
        }
    }

    /**
     * Delegates to playWhenLoaded with playSound as the action, so the bip plays either now or
     * from the load listener.
     */
    public synchronized void playBipSound(Context context) {
        playWhenLoaded(context, this::playSound);
    }

    public synchronized void release() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    public void resume() {
        if (soundPool != null) {
            soundPool.autoResume();
        }
    }

    public void stop() {
        if (soundPool != null) {
            soundPool.stop(streamId);
        }
    }

    private synchronized void playWhenLoaded(@NonNull Context context, PlayCallback playCallback) {
        if (soundPool == null) {
            final AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            this.soundPool = new SoundPool.Builder()
                    .setAudioAttributes(audioAttributes)
                    .setMaxStreams(MAX_STREAMS)
                    .build();

            // A pool rebuilt after release must load the sound again, so play requests stay
            // ignored until the new load completes.
            loaded = false;
            soundPool.setOnLoadCompleteListener((soundPool, soundId, status) ->
                    onLoadComplete(playCallback, soundPool, soundId, status)
            );
            // The returned id is the one the listener later receives; playback only starts after
            // loading ends.
            loadedSoundId = soundPool.load(context, R.raw.gps_bip_gps, 1);
        } else {
            // Loading still in progress: the request is dropped, since the listener will play only
            // the bip of the first call.
            if (loaded) {
                playCallback.play(soundPool, loadedSoundId);
            }
        }
    }

    private void playSound(SoundPool soundPool, int soundId) {
        if (soundPool != null) {
            // Full volume on both channels, priority 0, no looping, normal rate; SoundPool returns
            // 0 when it cannot start a stream.
            streamId = soundPool.play(soundId, 1, 1, 0, 0, 1f);
        }
    }

    private void onLoadComplete(PlayCallback playCallback, SoundPool soundPool, int soundId, int status) {
        // Setting the flag here lets later calls play directly instead of waiting for a listener.
        loaded = true;
        playCallback.play(soundPool, soundId);
    }
}
