/*
 * Receives each BLE scan result, decodes it with Beacon.parse and passes only successfully parsed
 * beacons to the service's updateBeaconList.
 */
package com.cyrevik.androidsdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

class BeaconScanCallback implements BluetoothAdapter.LeScanCallback {
    final BeaconService service;

    BeaconScanCallback(BeaconService service) {
        this.service = service;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        Beacon beacon = Beacon.parse(scanRecord, rssi);
        if (beacon != null) {
            this.service.updateBeaconList(beacon);
        }
    }
}
