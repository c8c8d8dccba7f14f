/*
 * Keeps Bluetooth links to the devices held in DeviceCache. In the foreground, scanAndConnect
 * scans and connects to each found device whose SN is cached. In the background,
 * connectKnownDevices dials each eligible cached device at an address derived from its SN, and
 * onConnectAttemptEnd counts pendingCount down to start another round. Connect and disconnect
 * callbacks update the cache, broadcast an update and request a phone location fix; a disconnect
 * also uploads that fix as the device's last position. Binding is checked again at each step, and
 * connections are released when the phone is unbound.
 */
package com.zenlevex.ftfinder.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.baidu.location.BDLocation;
import com.zenlevex.bluetooth.ResultCode;
import com.zenlevex.bluetooth.connection.ConnectionApi;
import com.zenlevex.bluetooth.connection.ConnectionManager;
import com.zenlevex.bluetooth.scan.callback.ScanCallback;
import com.zenlevex.util.LogUtil;
import com.zenlevex.finder.R;
import com.zenlevex.ftfinder.MyApplication;
import com.zenlevex.ftfinder.bean.DeviceInfo;
import com.zenlevex.ftfinder.broadcast.DeviceUpdateReceiver;
import com.zenlevex.ftfinder.net.FinderApi;
import com.zenlevex.ftfinder.util.AppPrefs;
import com.zenlevex.ftfinder.util.DeviceBindingUtils;
import com.zenlevex.ftfinder.util.NotificationHelper;
import com.zenlevex.ftfinder.util.ToastUtils;

import java.util.List;

public class DeviceConnector {

    private ConnectionManager bleManager;

    private static DeviceConnector instance;

    /**
     * The same list object that DeviceCache holds, so additions and removals made through the
     * cache show up here.
     */
    private List<DeviceInfo> devices;

    private Context context;

    /**
     * The number of background direct connects still waiting for a callback: it rises by one per
     * dial, falls by one per finished attempt, and resetScan sets it to zero.
     */
    private int pendingCount = 0;

    /**
     * Starts false, so startMonitoring uses direct connects until setForeground(true) is called.
     */
    private boolean foreground;

    private boolean receiverRegistered = false;

    /**
     * STATE_ON restarts monitoring and STATE_OFF releases all links. The turning-on and
     * turning-off states, and a missing extra (read as 0), fall through and are ignored.
     */
    private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        startMonitoring();
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        disconnectAll();
                        break;
                }
            }
        }
    };

    private DeviceConnector() {
        bleManager = ConnectionManager.getInstance(MyApplication.appContext);
        devices = DeviceCache.getInstance().getDevices();
        context = MyApplication.appContext;
    }

    public static DeviceConnector getInstance() {
        if (instance == null){
            synchronized (DeviceConnector.class){
                if (instance == null){
                    instance = new DeviceConnector();
                }
            }
        }
        return instance;
    }

    /**
     * Used as the FinderApi result callback: code 0 shows nothing, and any other code toasts the
     * first message.
     */
    private void showRequestError(int code, String[] msgs) {
        if (code != 0) {
            ToastUtils.showToast(context, msgs[0]);
        }
    }

    /**
     * Set as the double-click action on connect; startAlarm is called with showNotification true.
     */
    private static void ringPhone(String sn) {
        RingPlayer.getInstance().startAlarm(sn, true);
    }


    /**
     * 在后台线程请求定位并更新设备位置
     *
     * @param device 设备
     */
    public void updateLocationAsync(DeviceInfo device) {
        // The thread only queues a callback; the fix arrives later through the LocationTracker
        // listener.
        new Thread(() -> requestLocation(device)).start();
    }

    /**
     * 请求定位
     *
     * @param device 设备
     */
    private void requestLocation(DeviceInfo device) {
        LocationTracker.getInstance().addCallback(location -> updateLocation(device, location));
    }

    /**
     * 更新定位信息
     *
     * @param device   设备
     * @param location 定位信息
     */
    private void updateLocation(DeviceInfo device, BDLocation location) {
        // Only GPS or network fixes are used, and any other fix is dropped silently. Coordinates
        // are stored as strings by concatenation.
        if (location.getLocType() == BDLocation.TypeGpsLocation
                || location.getLocType() == BDLocation.TypeNetWorkLocation) {
            device.setLongitude(location.getLongitude() + "");
            device.setLatitude(location.getLatitude() + "");
            device.setAddress(LocationTracker.formatAddress(location));
            DeviceCache.getInstance().updateDevice(context, device);
            DeviceUpdateReceiver.sendUpdateBroadcast(context);
        }
    }

    /**
     * 定位设备信息
     *
     * @param device 设备
     */
    private void uploadLocation(DeviceInfo device, BDLocation location) {
        // Differs from updateLocation in two ways: it also reports the position to the server as
        // offline (false), and a failed fix shows an error toast.
        if (location.getLocType() == BDLocation.TypeGpsLocation
                || location.getLocType() == BDLocation.TypeNetWorkLocation
        ) {
            //手机定位
            device.setLongitude(location.getLongitude() + "");
            device.setLatitude(location.getLatitude() + "");
            device.setAddress(LocationTracker.formatAddress(location));
            DeviceCache.getInstance().updateDevice(context, device);
            DeviceUpdateReceiver.sendUpdateBroadcast(context);
            FinderApi.getInstance(context).updateOnlineStatus(
                    device.getSn(),
                    false,
                    device.getLongitude(),
                    device.getLatitude(),
                    device.getAddress(),
                    this::showRequestError);
        } else {
            ToastUtils.showToast(context, context.getString(R.string.err_get_device_position));
        }
    }

    /**
     * 修改设备连接状态
     *
     * @param sn 设备SN
     */
    private void markDisconnected(String sn) {
        // Searches the shared list by SN, and returns when the SN is not there.
        DeviceInfo device = null;
        for (DeviceInfo info : devices) {
            if (sn.equals(info.getSn())) {
                device = info;
                break;
            }
        }
        if (device == null) {
            return;
        }
        // 获取定位
        device.setConnected(false);
        // For an entry already in the cache, updateDevice sets the connected flag again from
        // ConnectionManager.isConnected, so the stored value follows the manager.
        DeviceCache.getInstance().updateDevice(context, device);
        DeviceUpdateReceiver.sendUpdateBroadcast(context);
        // A separate variable is needed because device is assigned twice and so cannot be captured
        // by the lambda.
        DeviceInfo target = device;
        LocationTracker.getInstance().addCallback(location -> uploadLocation(target, location));
    }

    /**
     * 开始扫描,并连接已绑定设备
     */
    public void startMonitoring() {
        // The receiver is registered on the first call only.
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            context.registerReceiver(bluetoothStateReceiver, filter);
            receiverRegistered = true;
        }


        if (foreground){
            scanAndConnect();
        }
        else {
            connectKnownDevices();
        }
    }

    /**
     * Devices removed from the cache while linked are ignored. The disconnect notification is
     * built from two string resources around the device name and is shown only when the preference
     * allows it.
     */
    private void onDisconnected(DeviceInfo device) {
        if (!DeviceCache.getInstance().containsDevice(device.getSn())) {
            return;
        }
        markDisconnected(device.getSn());
        if (AppPrefs.isDisconnectRemind(context)) {
            String content = context.getString(R.string.notification_disconnect_front)
                    + device.getDevice_name()
                    + context.getString(R.string.notification_disconnect_behind);
            NotificationHelper.showDisconnectNotification(context, content);

        }
    }

    /**
     * When the phone is unbound, every link is released and the scan state reset. When the SN has
     * left the cache, only this link is dropped. Otherwise the double-click listener is set again
     * and the cache entry is refreshed with connection and battery data before the location
     * request.
     */
    private void onConnected(DeviceInfo device) {
        if (!DeviceBindingUtils.isBound(context)) {
            disconnectAll();
            resetScan();
            bleManager.disconnect(device.getSn());
            return;
        }
        if (!DeviceCache.getInstance().containsDevice(device.getSn())) {
            bleManager.disconnect(device.getSn());
            return;
        }
        bleManager.setDoubleClickListener(sn -> ringPhone(sn));
        DeviceCache.getInstance().updateDevice(context, device);
        DeviceUpdateReceiver.sendUpdateBroadcast(context);
        updateLocationAsync(device);
    }

    /**
     * In the foreground, every finished attempt starts a new scan. In the background, a new
     * direct-connect round starts once the count reaches zero; for example, 3 dials need 3
     * callbacks before 3→0 triggers connectKnownDevices, which skips devices already linked.
     */
    private void onConnectAttemptEnd() {
        if (!DeviceBindingUtils.isBound(MyApplication.appContext)) {
            disconnectAll();
            resetScan();
            return;
        }
        if(foreground) {
            pendingCount = 0;
            scanAndConnect();
        }
        else{
            pendingCount--;
            if (pendingCount <= 0) {
                connectKnownDevices();
            }
        }
    }

    private void showOpenBluetoothTip() {
        ToastUtils.showToast(context, context.getString(R.string.open_bluetooth_tip));
    }

    private void showBluetoothError() {
        ToastUtils.showToast(context, context.getString(R.string.err_bluetooth));
    }

    /**
     * 设置前台模式
     * */
    public void setForeground(boolean applicationForeground) {
        // Setting the same value again does nothing.
        if (foreground == applicationForeground){
            return;
        }
        foreground = applicationForeground;
        // Going to the background releases every link and blocks the calling thread for 200 ms
        // before dialing the cached devices directly.
        if (!foreground) {
            LogUtil.logBluetoothError("app go background");
            disconnectAll();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            connectKnownDevices();
        } else {
            LogUtil.logBluetoothError("app go foreground");
            scanAndConnect();
        }
    }

    /**
     * 扫描并自动连接新设备
     */
    public void scanAndConnect() {
        if (!DeviceBindingUtils.isBound(MyApplication.appContext)){
            return;
        }
        // Clears pendingCount and has the manager drop its disconnected entries before the new
        // scan.
        resetScan();
        // Device type 0 scans for every tag, with a scan callback.
        ResultCode code = bleManager.executeCommand(0, new ScanCallback() {
            @Override
            public void onScanStart() {
            }

            @Override
            public void onDeviceFound(BluetoothDevice device, String deviceSn, boolean registered) {
                // 附近设备
                if (!DeviceBindingUtils.isBound(MyApplication.appContext)) {
                    disconnectAll();
                    return;
                }
                // Found devices with no name, or whose SN is not in the cache, are ignored.
                if (device != null && device.getName() != null && devices!= null) {
                    if (!DeviceCache.getInstance().containsDevice(deviceSn)) {
                        //未绑定
                        return;
                    }
                    // The listeners below receive the cached entry rather than the scan result.
                    DeviceInfo dev = DeviceCache.getInstance().findDevice(deviceSn);

                    LogUtil.logBluetoothError(deviceSn + " connect after scan");
                    bleManager.connect(deviceSn, device.getAddress(), 30000, new ConnectionApi.ConnectionListener() {
                        @Override
                        public void onConnected() {
                            DeviceConnector.this.onConnected(dev);
                        }

                        @Override
                        public void onDisconnected() {
                            DeviceConnector.this.onDisconnected(dev);
                        }

                        // A failed scan-path connect is not retried here; it only releases links
                        // when the phone is unbound.
                        @Override
                        public void onFailed() {
                            if (!DeviceBindingUtils.isBound(MyApplication.appContext)) {
                                disconnectAll();
                            }
                        }
                    });
                }
            }
        });
        // The result is handled through the main looper, so toasts and retries run there whichever
        // thread called this method.
        if (code == ResultCode.FT_BT_NOT_SUPPORT) {
            new Handler(context.getMainLooper()).post(this::showBluetoothError);
        }
        if (code == ResultCode.FT_BT_NOT_ENABLED) {
            new Handler(context.getMainLooper()).post(this::showOpenBluetoothTip);
        }
        // Retries without limit while the scan keeps failing, each time from the main looper, so
        // the retries do not pile up on the stack.
        if (code == ResultCode.FT_SCAN_FAILED){
            new Handler(context.getMainLooper()).post(this::scanAndConnect);
        }
    }

    public void disconnectAll() {
        bleManager.release();
    }

    /**
     * 连接已配对的设备
     */
    public void connectKnownDevices() {
        // Nothing is dialed when the phone is unbound or Bluetooth is off.
        if(!DeviceBindingUtils.isBound(MyApplication.appContext)){
            return;
        }
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()){
            return;
        }
        resetScan();
        for (DeviceInfo device : devices) {
            //手机及已连接的跳过
            if (device.getUse_type().equals("手机") || device.getSn().length() != 18 || bleManager.isConnected(device.getSn())) {
                continue;
            }
            pendingCount++;
            // SN后12位即设备蓝牙地址
            String address = device.getSn().substring(6);
            StringBuilder builder = new StringBuilder();
            // Pairs the 12 characters taken from position 6 onward; for example, "AABBCCDDEEFF"
            // becomes "AA:BB:CC:DD:EE:FF:".
            for (int i = 0; i < address.length(); i += 2) {
                builder.append(address.substring(i, i + 2)).append(":");
            }
            // Drops the trailing colon.
            builder.delete(builder.length()-1,builder.length());
            LogUtil.logBluetoothError(device.getSn() + " connect directly");
            bleManager.connect(device.getSn(), builder.toString(), 15000, new ConnectionApi.ConnectionListener() {
                @Override
                public void onConnected() {
                    // The attempt is counted as finished before the connect is handled, so a new
                    // round can start from inside this callback.
                    DeviceConnector.this.onConnectAttemptEnd();
                    DeviceConnector.this.onConnected(device);
                }

                @Override
                public void onDisconnected() {
                    DeviceConnector.this.onDisconnected(device);

                }

                @Override
                public void onFailed() {
                    DeviceConnector.this.onConnectAttemptEnd();
                }
            });
        }
    }

    public void resetScan() {
        pendingCount = 0;
        bleManager.removeDisconnected();
    }
}
