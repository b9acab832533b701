package com.zenmeno.bracelet.bluetoothlegatt;

import com.weltezo.ble.service.WeltezoBandAttributes;

/**
 * GATT attributes BluetoothLeService looks for: the bracelet's notify (read) and write
 * characteristics, the same ones the band offers to BLEService, and the client configuration
 * descriptor that turns its notifications on.
 */
public class SampleGattAttributes {
    public static final String BRACELETUUIDREAD = WeltezoBandAttributes.WELTEZO_BAND_READ_UUID;
    public static final String BRACELETWRITEDATE = WeltezoBandAttributes.WELTEZO_BAND_WRITE_UUID;
    public static final String CLIENT_CHARACTERISTIC_CONFIG = WeltezoBandAttributes.CLIENT_CHARACTERISTIC_CONFIG;
}
