/*
 * Runs BLE scanning as messages on the service's Looper. Message 2 opens a 2500 ms scan window, 1
 * closes it and hands the results to scanBeacons, and remainingScans chains further windows.
 * Message 3 refreshes the config, 4 stops scanning and quits the looper, 5 starts a long burst,
 * and 6 makes the next close start one more window.
 */
package com.cyrevik.androidsdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

final class ScanHandler extends Handler {
    private int remainingScans;
    final BeaconService service;

    public ScanHandler(BeaconService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    private void startScan() {
        if (this.service.bluetoothAdapter.isEnabled()) {
            // A pending start or stop means a window is already scheduled or running, so no second
            // scan is started.
            if (this.service.scanHandler.hasMessages(2) || this.service.scanHandler.hasMessages(1)) {
                Log.d("BeaconService", "ALREADY SCANNING");
            } else if (this.service.lastUpdateTime + 86400000L < System.currentTimeMillis()) {
                this.service.scanHandler.sendEmptyMessage(3);
            } else if (this.service.config != null) {
                this.service.lastLocationTime = System.currentTimeMillis();
                this.service.bluetoothAdapter.startLeScan(this.service.scanCallback);
                this.service.scanHandler.sendEmptyMessageDelayed(1, 2500);
            }
        } else {
            Log.d("BeaconService", "BLUETOOTH DISABLED");
        }
    }

    private void stopScan() {
        this.service.bluetoothAdapter.stopLeScan(this.service.scanCallback);
        this.service.scanBeacons();
        // Each window that closes while scans remain starts the next one at once. After message 5
        // sets 400, a burst runs up to 401 windows, about 1000 seconds.
        if (this.remainingScans > 0) {
            this.service.scanHandler.sendEmptyMessage(2);
            this.remainingScans--;
        }
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                stopScan();
                return;
            case 2:
                break;
            case 3:
                this.service.refreshConfig();
                if (this.service.updateReceiverState()) {
                    this.service.scanHandler.sendEmptyMessage(2);
                    return;
                } else {
                    this.service.stopSelf();
                    return;
                }
            case 4:
                this.service.bluetoothAdapter.stopLeScan(this.service.scanCallback);
                this.service.looper.quit();
                return;
            case 5:
                this.remainingScans = 400;
                break;
            case 6:
                this.remainingScans = 1;
                return;
            default:
                return;
        }
        startScan();
    }
}
