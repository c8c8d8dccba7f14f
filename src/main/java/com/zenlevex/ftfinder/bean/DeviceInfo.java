/*
 * Holds one tracked device as the app and server describe it: identifiers, Bluetooth address,
 * position, owner binding, power and connection state. It is Serializable, so it can be passed
 * whole between components. Its equals method compares its fields one by one. Apart from that
 * method, every member is a plain accessor.
 */
package com.zenlevex.ftfinder.bean;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
    /**
     * A fixed id keeps older serialized copies readable after class changes that leave the fields
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Starting value for power, used until setPower stores a value that has been reported.
     */
    public static final int DEFAULT_POWER = 200;
    private String sn;// 设备序列号
    private String use_type;
    private String device_type;
    private String device_name;// 设备名
    private String device_status;
    private String bluetooth;// 蓝牙mac地址
    private String latitude;// 纬度信息
    private String longitude;// 经度信息
    private String weixin_id;
    private String imei;// 手机IMEI号
    /**
     * Starts at DEFAULT_POWER instead of 0, so a device with no report yet does not look empty.
     */
    private int power = DEFAULT_POWER;
    private boolean connected;
    private String bind_time;
    private String files;
    private String address;

    /**
     * Overloads, not overrides, Object.equals, so Java picks it only when the argument's static
     * type is DeviceInfo. Collections and equals(Object) calls still use identity. It compares
     * each field except address and returns false at the first difference.
     */
    public boolean equals(DeviceInfo deviceInfo) {
        // Each String check calls equals on this object's field, so all compared String fields
        // here must be set first; a null argument field just compares unequal.
        if (!this.device_type.equals(deviceInfo.getDevice_type())) {
            return false;
        }
        if (!this.use_type.equals(deviceInfo.getUse_type())) {
            return false;
        }
        if (!this.device_name.equals(deviceInfo.getDevice_name())) {
            return false;
        }
        if (!this.device_status.equals(deviceInfo.getDevice_status())) {
            return false;
        }
        if (!this.bluetooth.equals(deviceInfo.getBluetooth())) {
            return false;
        }
        if (!this.latitude.equals(deviceInfo.getLatitude())) {
            return false;
        }
        if (!this.longitude.equals(deviceInfo.getLongitude())) {
            return false;
        }
        if (!this.imei.equals(deviceInfo.getImei())) {
            return false;
        }
        if (!this.sn.equals(deviceInfo.getSn())) {
            return false;
        }
        if (!this.weixin_id.equals(deviceInfo.getWeixin_id())) {
            return false;
        }
        if (!this.bind_time.equals(deviceInfo.getBind_time())) {
            return false;
        }
        if (!this.files.equals(deviceInfo.getFiles())) {
            return false;
        }
        // Power and connected are primitives, so they are compared with == and need no null
        // handling.
        if (this.power != deviceInfo.getPower()) {
            return false;
        }
        return this.connected == deviceInfo.isConnected();
    }

    public String getBluetooth() {
        return bluetooth;
    }

    public String getDevice_name() {
        return device_name;
    }

    public String getDevice_status() {
        return device_status;
    }

    public String getDevice_type() {
        return device_type;
    }

    public String getImei() {
        return imei;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public int getPower() {
        return power;
    }

    public String getSn() {
        return sn;
    }

    public String getUse_type() {
        return use_type;
    }

    public String getWeixin_id() {
        return weixin_id;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setBluetooth(String bluetooth) {
        this.bluetooth = bluetooth;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public void setDevice_status(String device_status) {
        this.device_status = device_status;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setUse_type(String use_type) {
        this.use_type = use_type;
    }

    public void setWeixin_id(String weixin_id) {
        this.weixin_id = weixin_id;
    }

    public String getBind_time() {
        return bind_time;
    }

    public void setBind_time(String bind_time) {
        this.bind_time = bind_time;
    }

    public String getFiles() {
        return files;
    }

    public void setFiles(String files) {
        this.files = files;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
