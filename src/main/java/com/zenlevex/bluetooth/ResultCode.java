/*
 * Maps each Bluetooth/BLE operation outcome to a fixed integer code and a Chinese user-facing
 * message. Each constant overrides toString() to return that message, so printing a constant shows
 * the text rather than the name.
 */
package com.zenlevex.bluetooth;

public enum ResultCode {
    /**
     * Code 0 is the only success value; every other constant reports a failure or a not-ready
     * state such as FT_CONNECTING.
     */
    FT_SUCCESS(0) {
        @Override
        public String toString() {
            return "成功";
        }
    },
    FT_BT_NOT_SUPPORT(1) {
        @Override
        public String toString() {
            return "不支持蓝牙";
        }
    },
    FT_BLE_NOT_SUPPORT(2) {
        @Override
        public String toString() {
            return "不支持BLE";
        }
    },
    FT_BT_NOT_ENABLED(3) {
        @Override
        public String toString() {
            return "未开启蓝牙";
        }
    },
    FT_BT_DISCONNECTED(4) {
        @Override
        public String toString() {
            return "连接断开";
        }
    },
    FT_FIND_DEVICE_FAILED(5) {
        @Override
        public String toString() {
            return "未发现设备";
        }
    },
    FT_INVALID_PARAMETER(6) {
        @Override
        public String toString() {
            return "参数错误";
        }
    },
    FT_BOND_FAIL(7) {
        @Override
        public String toString() {
            return "配对失败";
        }
    },
    FT_OPEN_NOTIFY_FAIL(8) {
        @Override
        public String toString() {
            return "打开监听失败";
        }
    },
    FT_SEND_DATA_FAIL(9) {
        @Override
        public String toString() {
            return "数据发送失败";
        }
    },
    FT_CONNECTING(10) {
        @Override
        public String toString() {
            return "正在连接";
        }
    },
    FT_ENABLE_BT_FAIL(11) {
        @Override
        public String toString() {
            return "开启蓝牙失败";
        }
    },
    /**
     * Generic failure for cases that no more specific constant covers.
     */
    FT_FAILED(12) {
        @Override
        public String toString() {
            return "失败";
        }
    },
    FT_LOCATION_UNAUTHORIZED(13) {
        @Override
        public String toString() {
            return "您的定位服务未开启，安卓6.0系统使用蓝牙需要开启位置服务";
        }
    },
    FT_SCAN_FAILED(14) {
        @Override
        public String toString() {
            return "扫描失败";
        }
    },
    FT_NO_DEVICE(15) {
        @Override
        public String toString() {
            return "该设备未连接";
        }
    };

    /**
     * The constructor always overwrites this field. The codes 0 to 15 follow declaration order, so
     * getCode() currently equals ordinal(); inserting a constant mid-list keeps the explicit codes
     * but shifts ordinal().
     */
    private int code = 0;

    ResultCode(int code) {
        this.code = code;
    }

    /**
     * Returns the explicit numeric code rather than ordinal(), so stored or transmitted values
     * stay stable even if constants are reordered.
     */
    public int getCode() {
        return code;
    }
}
