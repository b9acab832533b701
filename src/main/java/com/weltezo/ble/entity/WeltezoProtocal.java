package com.weltezo.ble.entity;

import java.util.Arrays;

/**
 * A frame received from the band, already checked by WeltezoDataHelper: AA 55, a length byte that
 * counts the bytes from index 3 up to the check byte, the frame number, the command, the data and
 * the check byte.
 */
public class WeltezoProtocal {

    private final byte frameNo;
    private final byte command;
    private byte[] datas = null;

    public WeltezoProtocal(byte[] data) {
        frameNo = data[3];
        command = data[4];
        // The length byte also counts the frame number and the command. A frame without data
        // leaves datas null, which the callers read as the reply to a set command.
        int length = Math.min((data[2] & 0xff) - 2, data.length - 6);
        if (length > 0) {
            datas = Arrays.copyOfRange(data, 5, 5 + length);
        }
    }

    public byte getFrameNo() {
        return frameNo;
    }

    public byte getCommand() {
        return command;
    }

    public byte[] getDatas() {
        return datas;
    }
}
