/*
 * Stand-in for the usb-serial-for-android library, which no registry here serves: a CDC-ACM style
 * driver written for this project, doing the transfers through Android's USB API. See README.md.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Drives a device through the first interface that has a bulk IN and a bulk OUT endpoint.
 */
public class CdcAcmSerialDriver implements UsbSerialDriver
{
    private static final int REQUEST_TYPE_CLASS_INTERFACE_OUT = 0x21;
    private static final int SET_LINE_CODING = 0x20;
    private static final int SET_CONTROL_LINE_STATE = 0x22;
    private static final int CONTROL_TIMEOUT_MS = 5000;

    private final UsbDevice device;
    private final UsbSerialPort port = new CdcAcmSerialPort();

    public CdcAcmSerialDriver(UsbDevice device)
    {
        this.device = device;
    }

    static UsbInterface findDataInterface(UsbDevice device)
    {
        for (int i = 0; i < device.getInterfaceCount(); i++)
        {
            UsbInterface usbInterface = device.getInterface(i);
            if (findBulkEndpoint(usbInterface, UsbConstants.USB_DIR_IN) != null && findBulkEndpoint(usbInterface, UsbConstants.USB_DIR_OUT) != null)
            {
                return usbInterface;
            }
        }
        return null;
    }

    private static UsbEndpoint findBulkEndpoint(UsbInterface usbInterface, int direction)
    {
        for (int i = 0; i < usbInterface.getEndpointCount(); i++)
        {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && endpoint.getDirection() == direction)
            {
                return endpoint;
            }
        }
        return null;
    }

    @Override
    public UsbDevice getDevice()
    {
        return this.device;
    }

    @Override
    public List<UsbSerialPort> getPorts()
    {
        return Collections.singletonList(this.port);
    }

    private final class CdcAcmSerialPort implements UsbSerialPort
    {
        private UsbDeviceConnection connection;
        private UsbInterface dataInterface;
        private UsbEndpoint inEndpoint;
        private UsbEndpoint outEndpoint;
        private UsbRequest readRequest;
        private int controlLineState = 0;

        @Override
        public void open(UsbDeviceConnection connection) throws IOException
        {
            if (connection == null)
            {
                throw new IOException("No connection to the device");
            }
            // Only the interface with both bulk endpoints is claimed here, whereas the library's
            // CDC-ACM driver also finds and claims the communication control interface by its
            // class.
            this.dataInterface = findDataInterface(device);
            if (!connection.claimInterface(this.dataInterface, true))
            {
                throw new IOException("Could not claim the data interface");
            }
            this.connection = connection;
            this.inEndpoint = findBulkEndpoint(this.dataInterface, UsbConstants.USB_DIR_IN);
            this.outEndpoint = findBulkEndpoint(this.dataInterface, UsbConstants.USB_DIR_OUT);
            this.readRequest = new UsbRequest();
            this.readRequest.initialize(connection, this.inEndpoint);
        }

        /**
         * Stop bits 1, 2 or 3 (for 1.5); parity 0 none, 1 odd, 2 even, 3 mark, 4 space.
         */
        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException
        {
            // Any stop-bits value other than 1 or 2 becomes code 1 (1.5 bits) here, and parity and
            // data bits are sent unchecked, whereas the library's driver throws
            // IllegalArgumentException for values outside its ranges.
            int stopBitsCode = stopBits == 1 ? 0 : stopBits == 2 ? 2 : 1;
            byte[] lineCoding = ByteBuffer.allocate(7).order(ByteOrder.LITTLE_ENDIAN)
                    .putInt(baudRate).put((byte) stopBitsCode).put((byte) parity).put((byte) dataBits).array();
            sendControl(SET_LINE_CODING, 0, lineCoding);
        }

        @Override
        public void setDTR(boolean value) throws IOException
        {
            setControlLine(0x01, value);
        }

        @Override
        public void setRTS(boolean value) throws IOException
        {
            setControlLine(0x02, value);
        }

        private void setControlLine(int bit, boolean value) throws IOException
        {
            this.controlLineState = value ? this.controlLineState | bit : this.controlLineState & ~bit;
            sendControl(SET_CONTROL_LINE_STATE, this.controlLineState, null);
        }

        private void sendControl(int request, int value, byte[] data) throws IOException
        {
            int length = data == null ? 0 : data.length;
            if (this.connection.controlTransfer(REQUEST_TYPE_CLASS_INTERFACE_OUT, request, value, this.dataInterface.getId(), data, length, CONTROL_TIMEOUT_MS) < 0)
            {
                throw new IOException("Control transfer " + request + " failed");
            }
        }

        @Override
        public int read(byte[] dest, int timeout) throws IOException
        {
            ByteBuffer buffer = ByteBuffer.wrap(dest, 0, Math.min(dest.length, this.inEndpoint.getMaxPacketSize()));
            if (!this.readRequest.queue(buffer))
            {
                throw new IOException("Read failed");
            }
            try
            {
                UsbRequest done = timeout > 0 ? this.connection.requestWait(timeout) : this.connection.requestWait();
                if (done != this.readRequest)
                {
                    throw new IOException("Read failed");
                }
            } catch (TimeoutException e)
            {
                this.readRequest.cancel();
                return 0;
            }
            return buffer.position();
        }

        @Override
        public void write(byte[] src, int timeout) throws IOException
        {
            if (this.connection.bulkTransfer(this.outEndpoint, src, src.length, timeout) != src.length)
            {
                throw new IOException("Write failed");
            }
        }

        @Override
        public void close() throws IOException
        {
            this.readRequest.close();
            this.connection.releaseInterface(this.dataInterface);
            this.connection.close();
        }
    }
}
