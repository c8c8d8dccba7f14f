/*
 * A process-wide cache of paired devices, kept as one ordered list and looked up by SN. The entry
 * whose SN equals this phone's own ID from DeviceIdUtils is counted in localCount. updateDevice
 * either adds an entry or merges it with the live connection and battery state from
 * ConnectionManager, and syncDevices drops entries that a fresh list no longer contains.
 * getDevices hands out the live list itself, so holders such as DeviceConnector see every later
 * change.
 */
package com.zenlevex.ftfinder.device;

import android.content.Context;

import com.zenlevex.bluetooth.connection.ConnectionManager;
import com.zenlevex.ftfinder.bean.DeviceInfo;
import com.zenlevex.ftfinder.util.DeviceIdUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceCache {

    private static DeviceCache instance;

    /**
     * Assigned only in the constructor and afterwards only mutated, so a reference taken from
     * getDevices stays valid.
     */
    private List<DeviceInfo> devices;

    /**
     * Only ever 0 or 1: set to 1 when the phone's own entry is added, and back to 0 when it is
     * removed, pruned or cleared.
     */
    private int localCount = 0;

    private DeviceCache(){
        devices = new ArrayList<>();
    }

    public static DeviceCache getInstance(){
        if (instance == null){
            synchronized (DeviceCache.class){
                if (instance == null){
                    instance = new DeviceCache();
                }
            }
        }
        return instance;
    }


    /**
     * A new SN is stored as given, without connection or battery data. For a known SN, the
     * incoming object takes over the connection flag from ConnectionManager, plus the battery
     * level and the old address when connected, or the old battery level when not.
     */
    public void updateDevice(Context context, DeviceInfo device){
        String sn = device.getSn();
        DeviceInfo old = findDevice(sn);
        if (old == null){
            if (sn.equals(DeviceIdUtils.getDeviceId(context))){
                devices.add(device);
                localCount = 1;
            }
            else {
                // Remote devices go to the front and the phone's entry is appended, so the phone
                // stays last; for example, [A, Phone] plus B gives [B, A, Phone].
                devices.add(0, device);
            }
            return;
        }
        boolean connected = ConnectionManager.getInstance(context).isConnected(sn);
        device.setConnected(connected);
        if(connected) {
            device.setPower(ConnectionManager.getInstance(context).getBattery(sn));
            device.setAddress(old.getAddress());
        }
        else{
            device.setPower(old.getPower());
        }
        if(!old.equals(device)){
            // Only a changed entry is replaced, and it keeps the old entry's position in the list.
            devices.set(devices.indexOf(old), device);
        }
    }

    public void removeDevice(Context context,String sn){
        for(DeviceInfo device : devices){
            if(!sn.equals(device.getSn())){
                continue;
            }
            if(device.getSn().equals(DeviceIdUtils.getDeviceId(context))){
                localCount=0;
            }
            // The break right after remove ends the for-each loop before its iterator advances
            // over the changed list, which would otherwise throw ConcurrentModificationException.
            devices.remove(device);
            break;
        }
    }

    /**
     * A null list clears the cache. Otherwise each cached SN that is missing from deviceList is
     * removed and sendCode3 is called for it. Entries that appear only in deviceList are not
     * added.
     */
    public void syncDevices(Context context, List<DeviceInfo> deviceList){
        if(deviceList == null) {
            clearDevices();
            return;
        }
        boolean hit;
        for (int i = 0; i < devices.size(); i++) {
            DeviceInfo cached = devices.get(i);
            hit = false;
            for (int j = 0; j < deviceList.size(); j++) {
                DeviceInfo online = deviceList.get(j);
                if (cached.getSn().equals(online.getSn())) {
                    hit = true;
                    break;
                }
            }
            if (!hit) {
                if(devices.get(i).getSn().equals(DeviceIdUtils.getDeviceId(context))){
                    localCount = 0;
                }
                ConnectionManager.getInstance(context).sendCode3( devices.get(i).getSn());
                devices.remove(i);
                // Stepping back keeps the index on the element that slid into the freed slot; for
                // example, [A,B,C] checked against [C] removes A and then B, and keeps C.
                i--;
            }
        }
    }

    public boolean containsDevice(String sn){
        for(DeviceInfo device : devices){
            if(sn.equals(device.getSn())){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first entry with a matching SN, or null; sn must not be null, since equals is
     * called on it.
     */
    public DeviceInfo findDevice(String sn){
        for(DeviceInfo device : devices){
            if(sn.equals(device.getSn())){
                return device;
            }
        }
        return null;
    }

    public List<DeviceInfo> getDevices() {
        return devices;
    }

    public int getDeviceCount(){
        if(devices == null){
            return 0;
        }
        return devices.size();
    }

    /**
     * The total minus the phone's own entry; for example, four entries including the phone give 3.
     */
    public int getRemoteCount(){
        if(devices == null){
            return 0;
        }
        return devices.size() - getLocalCount();
    }

    public int getLocalCount(){
        return localCount;
    }


    public void clearDevices() {
        devices.clear();
        localCount = 0;
    }

}
