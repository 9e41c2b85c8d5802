/*
 * Stand-in for the usb-serial-for-android library, which no registry here serves: only the
 * members that this project calls, written for it. See README.md.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Finds the attached devices that a serial driver can serve.
 */
public class UsbSerialProber
{
    public static UsbSerialProber getDefaultProber()
    {
        return new UsbSerialProber();
    }

    /**
     * One CDC-ACM driver for each device with a bulk IN and a bulk OUT endpoint, ordered by device
     * name.
     */
    public List<UsbSerialDriver> findAllDrivers(UsbManager usbManager)
    {
        List<UsbSerialDriver> drivers = new ArrayList<>();
        // Any device with bulk IN and OUT gets CDC-ACM here; the library matches known vendor and
        // product ids.
        for (UsbDevice device : new TreeMap<>(usbManager.getDeviceList()).values())
        {
            if (CdcAcmSerialDriver.findDataInterface(device) != null)
            {
                drivers.add(new CdcAcmSerialDriver(device));
            }
        }
        return drivers;
    }
}
