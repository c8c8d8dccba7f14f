/*
 * Plays the ring.mp3 asset as an alarm with a stop dialog and a notification. setContext must be
 * called first: it stores the context and builds the dialog, and startAlarm does nothing while the
 * context is null. startAlarm sets ringing and prepares the player, on the UI thread with the
 * dialog for an Activity, or directly with a notification for a Service. The prepared player
 * starts, raises the volume to the saved preference after 200 ms and replays on completion until
 * maxPlayCount plays, then stopAlarm restores the saved volume and releases the player on a worker
 * thread.
 */
package com.zenlevex.ftfinder.device;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import androidx.appcompat.app.AlertDialog;

import com.zenlevex.finder.R;
import com.zenlevex.ftfinder.ui.activity.DeviceCenterActivity;
import com.zenlevex.ftfinder.ui.fragment.CameraFragment;
import com.zenlevex.ftfinder.util.AppPrefs;
import com.zenlevex.ftfinder.util.AudioHelper;
import com.zenlevex.ftfinder.util.BitmapUtils;
import com.zenlevex.ftfinder.util.NotificationHelper;

import java.io.IOException;

public class RingPlayer {

    private static RingPlayer instance;

    /**
     * True from startAlarm until stopAlarm. setContext reads it to show the dialog again on a new
     * Activity, and the delayed volume raise reads it to skip a stopped alarm.
     */
    public static boolean ringing;

    private Context context;

    /**
     * One slot, where null means no player is active.
     */
    private MediaPlayer[] players;

    private AlertDialog dialog;

    /**
     * preparePlayer sets 1 for the first play, and each completion replays while the count is
     * below 5: plays 2 to 5 raise it from 1 to 5, and the next completion stops the alarm, for 5
     * plays in all.
     */
    private int playCount = 0;
    private int maxPlayCount = 5;

    /**
     * Read before the speaker and volume are changed; stopPlayer puts it back.
     */
    private int savedVolume;

    private RingPlayer() {

    }

    public static RingPlayer getInstance() {
        if (instance == null){
            synchronized (RingPlayer.class){
                if (instance == null){
                    instance = new RingPlayer();
                }
            }
        }
        return instance;
    }

    private void onStopClicked(DialogInterface dialog, int which) {
        stopAlarm();
    }

    /**
     * 播放结束后重新播放，累计播放maxPlayCount次后停止
     */
    private void onPlayCompleted(MediaPlayer mp) {
        if (playCount < maxPlayCount) {
            mp.start();
            playCount++;
        } else {
            stopAlarm();
        }
    }

    private void ringOnUiThread(final Context context, boolean showNotification) {
        ((Activity) context).runOnUiThread(() -> startRingtone(showNotification, context));
    }

    private void preparePlayer(Context context){
        try {
            // When a player already exists nothing happens, so repeated alarms do not restart or
            // stack the sound.
            if (players == null || players[0] == null) {
                playCount = 1;
                players = new MediaPlayer[1];
                players[0] = new MediaPlayer();
                savedVolume = AudioHelper.getVolume(this.context);
                AudioHelper.enableSpeakerphone(this.context);
                AssetFileDescriptor descriptor = context
                        .getAssets().openFd("ring.mp3");

                players[0].setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                descriptor.close();
                players[0].setOnPreparedListener(mp -> onPrepared(mp));
                players[0].setOnCompletionListener(mp -> onPlayCompleted(mp));
                // Preparation is asynchronous; playback begins in onPrepared.
                players[0].prepareAsync();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void onPrepared(MediaPlayer mp) {
        mp.start();
        new Thread(this::applyAlarmVolumeDelayed).start();
    }

    /**
     * Runs only while the dialog exists and is hidden, so an alarm whose dialog is already showing
     * starts no second player.
     */
    private void startRingtone(boolean showNotification, Context context) {
        if (dialog != null && !dialog.isShowing()) {
            BitmapUtils.showDialogCentered(this.context, dialog);
            if (showNotification) {
                NotificationHelper.showRingNotification(this.context);
            }

            preparePlayer(context);
        }
    }

    /**
     * Nothing to release when no player exists, which makes repeated stopAlarm calls harmless.
     * The slot is emptied here, so a second stop finds nothing and the next preparePlayer builds a
     * new player.
     */
    private void stopPlayerAsync() {
        if (players == null || players[0] == null)
            return;
        MediaPlayer player = players[0];
        players[0] = null;
        new Thread(() -> stopPlayer(player)).start();
    }

    /**
     * Runs on a worker thread. It restores the speaker and volume first, then stops and releases
     * the player.
     */
    private void stopPlayer(MediaPlayer player){
        AudioHelper.disableSpeakerphone(context);
        AudioHelper.setVolume(context, savedVolume);
        // Cleared here and set to 1 again by the next preparePlayer.
        playCount = 0;
        player.stop();
        player.release();
    }

    private void applyAlarmVolumeDelayed() {
        try {
            Thread.sleep(200);
            // An alarm stopped within these 200 ms keeps the level that stopping put back.
            if (ringing) {
                AudioHelper.setVolume(context, AppPrefs.getVolume(context));
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void setContext(Context context) {
        // A new dialog is built only for a different context, so the dialog always belongs to the
        // current context.
        if (context != this.context) {
            this.context = context;
            dialog = new AlertDialog.Builder(this.context)
                    .setMessage(context.getString(R.string.stop_music))
                    .setCancelable(false)
                    .setPositiveButton(context.getString(R.string.ok), (dialog, which) -> onStopClicked(dialog, which))
                    .create();
        }
        // An alarm that is still ringing shows its stop dialog again on the newly set Activity.
        if (ringing && context instanceof Activity) {
            ((Activity) context).runOnUiThread(this::showStopDialog);
        }
    }

    private void showStopDialog(){
        if (dialog != null && !dialog.isShowing()) {
            BitmapUtils.showDialogCentered(context, dialog);
        }
    }

    public void startAlarm(String sn, boolean showNotification) {
        if (context == null){
            return;
        }
        // 标志置位时忽略带SN的响铃请求
        if(CameraFragment.keepScreenOn && !sn.equals("")){
            return;
        }
        ringing = true;
        if (context instanceof Activity) {
            ringOnUiThread(context, showNotification);
            // DeviceCenterActivity is also told which SN started the alarm.
            if(context instanceof DeviceCenterActivity){
                ((DeviceCenterActivity)context).onAlarmStarted(sn);
            }
        } else if (context instanceof Service) {
            NotificationHelper.showRingNotification(context);
            preparePlayer(context);
        }
    }

    public void stopAlarm() {
        // The flag is cleared first, so a volume raise still waiting in applyAlarmVolumeDelayed
        // leaves the restored level alone.
        ringing = false;
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
        stopPlayerAsync();
    }

}
