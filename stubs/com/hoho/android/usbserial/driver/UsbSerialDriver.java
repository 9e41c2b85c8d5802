/*
 * Stand-in for the usb-serial-for-android library, which no registry here serves: only the
 * members that this project calls, written for it. See README.md.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.List;

/**
 * A driver for one attached USB device.
 */
public interface UsbSerialDriver
{
    UsbDevice getDevice();

    List<UsbSerialPort> getPorts();
}
