package bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import com.ixveren.myav.MyAV;

/** BLE beacon scan for API 21 and up: each beacon heard is kept in the found-device lists. */
@TargetApi(21)
public class LollipopBluetoothScanner {
	public void startScan(int mode) {
		BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
		if (scanner != null) {
			scanner.startScan(new ScanCallback() {
				@Override
				public void onScanResult(int callbackType, ScanResult result) {
					JellyBeanBluetoothScanner.beaconFound(result.getDevice().getAddress(), result.getRssi());
				}
			});
			// a running scan lets the discovery loop switch to the strongest beacon's room
			MyAV.beaconSwitching = true;
		}
	}
}
