package com.zenlevex.bluetooth.reader;

import java.util.UUID;

/**
 * The tag's GATT services. The battery level is read from the Bluetooth SIG's Battery Service
 * (0x180F, Battery Level 0x2A19, one byte in percent). The alert level is written to the SIG's
 * Immediate Alert service (0x1802, Alert Level 0x2A06): 0 stops the tag's sound, 2 rings it and
 * the tag's own value 3 tells it that it has been unbound. The button is the tag's own service
 * 0xFFE0, whose characteristic 0xFFE1 notifies the single byte 0x01 on each press; the tag also
 * advertises under 0xFFE0 (see BluetoothReader).
 */
public class GattUuids {
    public static final UUID READ_SERVICE = fromShort(0x180F);
    public static final UUID READ_CHARACTERISTIC = fromShort(0x2A19);
    public static final UUID NOTIFY_SERVICE = fromShort(0xFFE0);
    public static final UUID NOTIFY_CHARACTERISTIC = fromShort(0xFFE1);
    public static final UUID WRITE_SERVICE = fromShort(0x1802);
    public static final UUID WRITE_CHARACTERISTIC = fromShort(0x2A06);

    /**
     * A 16-bit UUID placed in the Bluetooth base UUID.
     */
    private static UUID fromShort(int uuid16) {
        // 0x2A19 becomes "00002a19-0000-1000-8000-00805f9b34fb"; UUID.fromString accepts the
        // lower-case hex from %08x. A value above 0xFFFF would fill all eight digits.
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", uuid16));
    }
}
