/*
 * Stores one point on a track: coordinates, name, address, and the date and time strings that
 * setDateTime derives from a server timestamp.
 */
package com.zenlevex.ftfinder.bean;

import com.zenlevex.ftfinder.util.DeviceIdUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TrackPoint implements Serializable {
    private double x;
    private double y;
    private String name;
    private String time;
    private String date;
    private String address;

    public double getX() {
        return x;
    }

    /**
     * x receives the value passed in as latitude, and setY stores longitude in y.
     */
    public void setX(double latitude) {
        this.x = latitude;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getY() {
        return y;
    }

    public void setY(double longitude) {
        this.y = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Parses text of the form yyyy-MM-dd HH:mm:ss in the default time zone. It splits the result
     * into a month-day string and an HH:mm string. If parsing fails, date and time keep their
     * previous values, which are null if never set.
     */
    public void setDateTime(String date_time) {
        // The formatters are built on each call because SimpleDateFormat instances are not safe to
        // share between threads.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat simp_time = new SimpleDateFormat("HH:mm");
        try {
            Date date = simpleDateFormat.parse(date_time);
            SimpleDateFormat simp_date = null;
            // The app language picks the order: MM月dd日 for Chinese, otherwise day/month as dd/MM.
            if (DeviceIdUtils.isChineseLanguage()) {
                simp_date = new SimpleDateFormat("MM月dd日");
            } else {
                simp_date = new SimpleDateFormat("dd/MM");
            }

            this.date = simp_date.format(date);
            time = simp_time.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }
}
