/*
 * Forwards the custom finder_activities_killed broadcast to a listener given at construction and
 * ignores all other actions.
 */
package com.zenlevex.ftfinder.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ActivitiesKilledReceiver extends BroadcastReceiver {
    private OnActivitiesKilledListener listener;

    public ActivitiesKilledReceiver(OnActivitiesKilledListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("finder_activities_killed")) {
            // The listener may be null; the broadcast is then simply dropped.
            if (listener != null) {
                listener.onActivitiesKilled();
            }
        }
    }

    public interface OnActivitiesKilledListener {
        void onActivitiesKilled();
    }
}
