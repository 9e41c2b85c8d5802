/*
 * Receives byte chunks from the serial I/O runner on behalf of its UsbSerialComms. In text mode,
 * with no packet size and no end marker, a chunk is decoded with the port charset and sent whole
 * to the script callback. Otherwise each byte goes through processByte for framing. Runner errors
 * and failures while handling a chunk are only logged.
 */
package unnamed;

import android.util.Base64;
import android.util.Log;

final class UsbReadListener implements SerialIoListener
{
    private UsbSerialComms usbSerialComms;

    UsbReadListener(UsbSerialComms usbSerialComms)
    {
        this.usbSerialComms = usbSerialComms;
    }

    @Override
    public final void onError(Exception e)
    {
        Log.e(UsbSerialComms.logTag, "Runner stopped.", e);
    }

    @Override
    public final void onData(byte[] data)
    {
        try
        {
            if (this.usbSerialComms.textMode && this.usbSerialComms.expectedSize == 0 && this.usbSerialComms.endMarker == null)
            {
                String text = new String(data, this.usbSerialComms.charset);
                if (this.usbSerialComms.callbackName != null)
                {
                    // The decoded text is re-encoded with the platform default charset for Base64.
                    // With no callback name the chunk is dropped.
                    String dataBase64 = Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
                    this.usbSerialComms.eventHandler.OnEvent(this.usbSerialComms.callbackName + "(atob(\\\"" + dataBase64 + "\\\"))");
                }
            } else
            {
                for (int i = 0; i < data.length; ++i)
                {
                    this.usbSerialComms.processByte(data[i]);
                }
            }
        } catch (Exception e)
        {
            Log.e(UsbSerialComms.logTag, "USB read failed", e);
        }
    }
}
