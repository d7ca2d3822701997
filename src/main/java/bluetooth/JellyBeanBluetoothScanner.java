package bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.ixveren.myav.MyAV;

/** BLE beacon scan for API 18 to 20. */
public class JellyBeanBluetoothScanner {
	@SuppressWarnings("deprecation")
	public void startScan(int mode) {
		BluetoothAdapter.getDefaultAdapter().startLeScan(new BluetoothAdapter.LeScanCallback() {
			@Override
			public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
				beaconFound(device.getAddress(), rssi);
			}
		});
		MyAV.beaconSwitching = true;
	}

	/**
	 * A beacon is a found device of model and type "BEACON" whose host is its address and whose
	 * xmlUrls entry is its signal strength.
	 */
	static void beaconFound(String address, int rssi) {
		synchronized (MyAV.deviceUuids) {
			int i = MyAV.deviceUuids.indexOf(address);
			if (i < 0) {
				MyAV.deviceUuids.add(address);
				i = MyAV.deviceUuids.size() - 1;
				MyAV.deviceHosts.set(i, address);
				MyAV.deviceNames.set(i, address);
				MyAV.modelNames.set(i, "BEACON");
				MyAV.deviceModels.set(i, "BEACON");
			}
			MyAV.xmlUrls.set(i, "" + rssi);
		}
	}
}
