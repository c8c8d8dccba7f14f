/*
 * Shows a seek bar for the stored volume, ranging from zero to AudioHelper's maximum, and saves
 * every user change through AppPrefs. Some user moves trigger a warning dialog instead: a move to
 * 20% of the range or below, when the new value is not above the saved one. In that case the bar
 * is disabled and set to 20% of the maximum, and that level is saved. OK marks the warning as
 * accepted for the life of this activity, so later low moves save directly. Cancel only re-enables
 * the bar.
 */
package com.zenlevex.ftfinder.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlevex.finder.R;
import com.zenlevex.ftfinder.util.AppPrefs;
import com.zenlevex.ftfinder.util.AudioHelper;
import com.zenlevex.ftfinder.util.BitmapUtils;

public class SetVolumeActivity extends BaseActivity {

    // ================= Field =================
    private boolean volumeWarningAccepted;

    @BindView(R.id.seek_volume)
    SeekBar seekBarVolume;

    // ================= Call Method =================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_volume);
        ButterKnife.bind(this);
        initVolumeSeekBar();
    }

    //==========================helper method==============================
    private void initVolumeSeekBar() {
        seekBarVolume.setMax(AudioHelper.getMaxVolume(context));
        seekBarVolume.setProgress(AppPrefs.getVolume(context));

        seekBarVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    boolean showAlert = false;
                    // The warning level is 20% of max, rounded down. With max 15 it is (int) 3.0 =
                    // 3.
                    int newVolume = (int) (seekBar.getMax() * 0.2);
                    // Example with max 15: progress 2 gives 0.133, which is at most 0.2, so the
                    // alert shows if the saved volume is 2 or more. A rise from a saved 1 to 2 is
                    // not warned and is simply saved.
                    if ((float) progress / (float) seekBar.getMax() <= 0.2) {
                        if (!volumeWarningAccepted
                                && progress <= AppPrefs.getVolume(context)) {
                            showAlert = true;
                        }
                    }

                    if (showAlert) {
                        AlertDialog dialog = new AlertDialog.Builder(context)
                                .setCancelable(false)
                                .setMessage(getString(R.string.volume_too_low_tip))
                                .setPositiveButton(getString(R.string.ok),
                                        (dialogInterface, which) -> acceptVolumeWarning(seekBar, dialogInterface, which))
                                .setNegativeButton(getString(R.string.cancel),
                                        (dialogInterface, which) -> enableSeekBar(seekBar, dialogInterface, which))
                                .create();

                        // The bar stays disabled until a dialog button re-enables it. setProgress
                        // from code reports fromUser as false, so this branch is not entered
                        // again.
                        seekBar.setEnabled(false);
                        seekBar.setProgress(newVolume);
                        // The 20% level is saved right away, so it stands even if the dialog is
                        // cancelled.
                        AppPrefs.saveVolume(context, newVolume);

                        BitmapUtils.showDialogCentered(context, dialog);
                    } else {
                        AppPrefs.saveVolume(context, progress);
                    }
                }
            }

            private void acceptVolumeWarning(SeekBar seekBar, DialogInterface dialog, int which) {
                volumeWarningAccepted = true;
                seekBar.setEnabled(true);
            }

            // Cancel keeps the saved 20% level and leaves the warning armed for the next low move.
            private void enableSeekBar(SeekBar seekBar, DialogInterface dialog, int which) {
                seekBar.setEnabled(true);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }
}
