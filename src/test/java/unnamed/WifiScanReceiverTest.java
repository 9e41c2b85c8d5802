/*
 * Checks that a WifiScanReceiver passes the SSIDs of a scan to the script host in a single
 * callback and then stops listening. The scan helper loads fake results into the shadow
 * WifiManager and registers a new receiver for SCAN_RESULTS_AVAILABLE_ACTION. It then broadcasts
 * twice, idling the main looper after each broadcast so that the broadcast is delivered before the
 * next step.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WifiScanReceiverTest
{
    private final Context context = RuntimeEnvironment.getApplication();
    private final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    private final ScriptHost host = new ScriptHost();
    private final Intent scanResults = new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

    private void scan(String callback, String... ssids)
    {
        List<ScanResult> results = new ArrayList<>();
        for (String ssid : ssids)
        {
            ScanResult result = new ScanResult();
            result.SSID = ssid;
            results.add(result);
        }
        shadowOf(wifiManager).setScanResults(results);
        // Every call registers its own receiver with its own callback name, so the second scan in
        // a test does not reuse the first receiver.
        context.registerReceiver(new WifiScanReceiver(wifiManager, context, callback, host), new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Broadcasting twice lets the tests show that each receiver calls back only once.
        for (int i = 0; i < 2; i++)
        {
            context.sendBroadcast(scanResults);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void scanResultsGoToTheCallbackOnce()
    {
        scan("onScan", "a", "b", "c");
        // The three SSIDs are expected to be joined with '|' inside the callback's parentheses.
        assertEquals(Collections.singletonList("onScan(a|b|c)"), host.decoded());
    }

    @Test
    public void emptyScanOrNoCallbackStillUnregisters()
    {
        // An empty scan is still expected to call back, with empty parentheses, while a null
        // callback name adds no entry; the final check expects no receiver to remain registered
        // after either scan.
        scan("onScan");
        scan(null, "a");
        assertEquals(Arrays.asList("onScan()"), host.decoded());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(scanResults));
    }
}
