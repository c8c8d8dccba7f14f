/* Stand-in for the JPush SDK's JCommonService: the service an app subclasses so the SDK can keep
 * its connection in the app's process. The stand-in has no connection, so it offers no binding. */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
