/*
 * Stand-in for the usb-serial-for-android library, which no registry here serves: only the
 * members that this project calls, written for it. See README.md.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

/**
 * One serial port of a USB device. Timeouts are in ms; 0 waits.
 */
public interface UsbSerialPort
{
    void open(UsbDeviceConnection connection) throws IOException;

    void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;

    void setDTR(boolean value) throws IOException;

    void setRTS(boolean value) throws IOException;

    /**
     * Reads one packet into dest and returns its length, 0 when the timeout passes first.
     */
    int read(byte[] dest, int timeout) throws IOException;

    void write(byte[] src, int timeout) throws IOException;

    /**
     * Also ends a read that is waiting.
     */
    void close() throws IOException;
}
