/*
 * Binds the volume seek bar field of SetVolumeActivity and clears it on unbind; this class has no
 * click bindings.
 */
package com.zenlevex.ftfinder.ui.activity;

import android.view.View;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenlevex.finder.R;

public class SetVolumeActivity_ViewBinding implements Unbinder {
    private SetVolumeActivity target;

    // ================= Construct Method =================
    public SetVolumeActivity_ViewBinding(SetVolumeActivity target, View source) {
        this.target = target;

        // Throws if seek_volume is missing or is not a SeekBar.
        target.seekBarVolume = Utils.findRequiredViewAsType(source, R.id.seek_volume, "field 'seekBarVolume'", SeekBar.class);
    }

    // ================= Call Method =================
    // Implement method --- Unbinder
    @Override
    public void unbind() {
        SetVolumeActivity target = this.target;
        // A second unbind throws here instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.seekBarVolume = null;
    }
}
