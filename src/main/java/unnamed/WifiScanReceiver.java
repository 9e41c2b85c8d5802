/*
 * A one-shot receiver for a Wi-Fi scan. When scan results arrive it joins every SSID with "|" and
 * unregisters itself. If a callback name is set, it then calls that function through the event
 * sink, passing the list as Base64 inside atob.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.util.Base64;
import android.util.Log;

import com.smartphoneremote.ioioscript.IEvent;

import java.util.List;

final class WifiScanReceiver extends BroadcastReceiver
{
    private WifiManager wifiManager;
    private Context context;
    private String callbackName;
    private IEvent eventSink;

    WifiScanReceiver(WifiManager wifiManager, Context iContext, String callbackName, IEvent eventSink)
    {
        this.wifiManager = wifiManager;
        this.context = iContext;
        this.callbackName = callbackName;
        this.eventSink = eventSink;
    }

    public final void onReceive(Context c, Intent intent)
    {
        String action = intent.getAction();
        // Other broadcasts are ignored, and the receiver stays registered.
        if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
        {
            List <ScanResult> scanResultsList = this.wifiManager.getScanResults();
            StringBuilder resultsStr = new StringBuilder("");

            for (ScanResult scanResult : scanResultsList)
            {
                if (DebugFlags.enabled)
                {
                    Log.d("Nxt", "  ssid:" + scanResult.SSID + " level:" + scanResult.level);
                }

                // The separator goes before every entry but the first, found by identity with
                // element 0. Results A, B, C give "A|B|C", and an empty list gives "". An empty
                // SSID still adds a field, as in "A||C".
                if (scanResult != scanResultsList.get(0))
                {
                    resultsStr.append("|");
                }
                resultsStr.append(scanResult.SSID);
            }

            // The receiver must have been registered on this same context, or unregisterReceiver
            // throws IllegalArgumentException.
            this.context.unregisterReceiver(this);
            if (this.callbackName != null)
            {
                String resultsBase64 = Base64.encodeToString(resultsStr.toString().getBytes(), Base64.NO_WRAP);
                this.eventSink.OnEvent(this.callbackName + "(atob(\\\"" + resultsBase64 + "\\\"))");
            }
        }
    }
}
