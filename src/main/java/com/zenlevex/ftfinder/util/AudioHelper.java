/*
 * Wraps AudioManager for the music stream volume and for playing through the speakerphone in
 * communication mode. enableSpeakerphone takes transient audio focus before it switches mode, and
 * disableSpeakerphone releases focus before it returns to normal mode. The focus listener, and on
 * API 26 and above the focus request, live in static fields and are built once. This lets abandon
 * pass the same objects that request used. Focus change callbacks are received but do nothing.
 */
package com.zenlevex.ftfinder.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

public class AudioHelper {

    public static int getMaxVolume(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public static void setVolume(Context context, int volume) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Flag 0 shows no volume UI; the volume is handed to the system unchanged.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    public static int getVolume(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public static void enableSpeakerphone(Context context) {
        requestAudioFocus(context);
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        am.setMode(AudioManager.MODE_IN_COMMUNICATION);
        am.setSpeakerphoneOn(true);
    }

    public static void disableSpeakerphone(Context context) {
        abandonAudioFocus(context);
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        am.setMode(AudioManager.MODE_NORMAL);
        am.setSpeakerphoneOn(false);
    }

    /**
     * Built lazily on the first request and reused, because releasing focus needs the same
     * listener or request instance that acquired it.
     */
    private static AudioManager.OnAudioFocusChangeListener focusListener;
    private static AudioFocusRequest focusRequest;
    public static void requestAudioFocus(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (focusListener == null) {
            focusListener = focusChange -> onAudioFocusChange(focusChange);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (focusRequest == null) {
                // Transient gain with delayed focus accepted; the request result is not read, and
                // a later grant reaches only the no-op listener.
                focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                        .setAudioAttributes(new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .build())
                        .setAcceptsDelayedFocusGain(true)
                        .setOnAudioFocusChangeListener(focusListener)
                        .build();
            }
            am.requestAudioFocus(focusRequest);
        } else {
            am.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    private static void onAudioFocusChange(int focusChange) {
        // Focus changes are ignored.
    }


    public static void abandonAudioFocus(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and above, if focus was never requested there is no request object to
            // release.
            if (focusRequest == null) {
                return;
            }
            am.abandonAudioFocusRequest(focusRequest);
        } else {
            am.abandonAudioFocus(focusListener);
        }
    }
}
