/*
 * Holds one device's state for ConnectionManager: its connector, last battery reading, keep-alive
 * runnable and the two flags that group presses into single or double clicks.
 */
package com.zenlevex.bluetooth.connection;

public class DeviceSession {
    private Runnable keepAliveTask;
    private String name;
    /**
     * Set by a second press inside an open click window and cleared when that window closes.
     */
    private boolean doublePressed;
    private boolean clickPending;
    private DeviceConnector connection;
    /**
     * getBattery reports this value until the first keep-alive read stores the device's own
     * reading.
     */
    private int battery = 100;

    public DeviceSession(String name, DeviceConnector connection) {
        this.name = name;
        this.connection = connection;
    }

    public DeviceConnector getConnection() {
        return connection;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public void setKeepAliveTask(Runnable keepAliveTask) {
        this.keepAliveTask = keepAliveTask;
    }

    public void setClickPending(boolean clickPending) {
        this.clickPending = clickPending;
    }

    public void setDoublePressed(boolean doublePressed) {
        this.doublePressed = doublePressed;
    }

    public boolean isClickPending() {
        return clickPending;
    }

    public boolean isDoublePressed() {
        return doublePressed;
    }

    public int getBattery() {
        return battery;
    }

    public Runnable getKeepAliveTask() {
        return keepAliveTask;
    }
}
