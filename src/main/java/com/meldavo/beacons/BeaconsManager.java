/*
 * Switches beacon scanning on and off and stores the related flags. A single instance, built on
 * the application context, reads the event configuration from EventsManager to pick which of two
 * beacon SDKs to drive. It keeps the started state in memory and persists the user's choice, the
 * terminated flag and the start-screen flag in the event shared preferences. startScanning and
 * stopBeaconsScanning also switch the device's Bluetooth adapter on and off.
 */
package com.meldavo.beacons;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.cyrevik.androidsdk.BeaconService;
import com.meldavo.MultiEventsApplication;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.receiver.CyreVikNotificationReceiver;

public class BeaconsManager {
	/**
	 * Created lazily by getInstance; the null check is repeated inside the lock so that two
	 * threads cannot both build an instance.
	 */
	static BeaconsManager instance = null;
	Context context;
	boolean serviceStarted;
	/**
	 * Created and registered by startScanning on the CyreVik path, and unregistered by
	 * stopBeaconsScanning.
	 */
	CyreVikNotificationReceiver cyreVikReceiver;
	
	public BeaconsManager(Context context) {
		this.context = context;
	}
	
	public static BeaconsManager getInstance (Context context) {
		if (instance == null) {
			synchronized (BeaconsManager.class) {
				if (instance == null) {
					// Keeps the application context, so the instance holds no activity; any
					// context passed on later calls is ignored.
					instance = new BeaconsManager(context.getApplicationContext());
				}
			}
		}
		return instance;
	}
	
	public void startScanning(Context context) {
		try {
			if (!isBluetoothEnabled()) {
				enableBluetooth();
			}
			setBeaconEnabledByUser(true);
			setStartBeaconService();
			if (isDalronorServiceAvailable()) {
            	MultiEventsApplication.getInstance().initializeDalronorBeacons();
			}
			if (isCyreVikServiceAvailable()) {
            	BeaconService.init(context, EventsManager.getInstance().getBeaconApiKey());
	            cyreVikReceiver = new CyreVikNotificationReceiver(context);
	            BeaconService.registerReceiver(context, cyreVikReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    void stopBeaconsScanning(final Context context) {
    	setBeaconEnabledByUser(false);
		// Only one SDK is stopped, chosen by the same service name as in startScanning. The
		// in-memory flag, the terminated flag and Bluetooth are reset whichever SDK was used.
		if (isDalronorServiceAvailable()) {
			MultiEventsApplication.getInstance().getDalronorBootstrapper().disableServiceCompletely(context);
		} else if (isCyreVikServiceAvailable()) {
			BeaconService.unregisterReceiver(context, cyreVikReceiver);
			BeaconService.terminate(context);		
		}
		serviceStarted = false;
		terminateBeaconService();
		disableBluetooth();
    }

	
	public boolean isBeaconsEnabled() {
		// All four conditions must hold: beacons on for the event, Bluetooth LE on the device, a
		// non-empty API key, and the user not having turned beacons off.
		return((EventsManager.getInstance().isBeaconsEnabled() && isLEBluetoothAvailable() && isBeaconServiceAvailable() && isBeaconEnabledByUser()));
	}
	
	public boolean isBeaconServiceAvailable() {
		return((EventsManager.getInstance().isBeaconsEnabled() && isLEBluetoothAvailable()) && (!TextUtils.isEmpty(EventsManager.getInstance().getBeaconApiKey())));
	}
	
	public boolean isDalronorServiceAvailable() {
		// The name is compared ignoring case, so "Dalronor" also matches.
		return(EventsManager.getInstance().getBeaconService().equalsIgnoreCase("dalronor"));
	}

	public boolean isCyreVikServiceAvailable() {
		return(EventsManager.getInstance().getBeaconService().equalsIgnoreCase("cyrevik"));
	}
	
	public void setStartBeaconService() {
		serviceStarted = true;
	}	
	
	public boolean isBeaconServiceStarted() {
		// Started in this process: the SDKs' receivers and bootstrapper are gone after a restart.
		return(serviceStarted);
	}
	
	public void terminateBeaconService() {
		// Only ever writes true; nothing in this class sets the flag back to false.
		EventsManager.getEventSharedPreferences(context.getApplicationContext()).edit().putBoolean(BeaconsConstants.BEACONS_SERVICE_TERMINATED, true).commit();
	}
	
	public boolean isBeaconServiceTerminated() {
		boolean beaconsTerminated = EventsManager.getEventSharedPreferences(context.getApplicationContext()).getBoolean(BeaconsConstants.BEACONS_SERVICE_TERMINATED, false);
		return(beaconsTerminated);
	}

	public void setBeaconStartScreenDisplayed(boolean isBeaconStartScreenDisplayed) {
		EventsManager.getEventSharedPreferences(context).edit().putBoolean(BeaconsConstants.BEACONS_START_SCREEN_DISPLAYED, isBeaconStartScreenDisplayed).commit();
	}

	public boolean isBeaconStartScreenDisplayed() {
		boolean beaconsStartScreenDisplayed = EventsManager.getEventSharedPreferences(context.getApplicationContext()).getBoolean(BeaconsConstants.BEACONS_START_SCREEN_DISPLAYED, false);
		return(beaconsStartScreenDisplayed);
	}

	public void setBeaconEnabledByUser(boolean isBeaconEnabledByUser) {
		EventsManager.getEventSharedPreferences(context).edit().putBoolean(BeaconsConstants.BEACONS_ENABLED_BY_USER, isBeaconEnabledByUser).commit();
	}

	public boolean isBeaconEnabledByUser() {
		// Defaults to true, so a user who never changed the setting counts as opted in.
		boolean beaconEnabledByUser = EventsManager.getEventSharedPreferences(context.getApplicationContext()).getBoolean(BeaconsConstants.BEACONS_ENABLED_BY_USER, true);
		return(beaconEnabledByUser);
	}
	
    private boolean isBluetoothEnabled() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();        
        // A device with no Bluetooth adapter reports false, and in that case enableBluetooth and
        // disableBluetooth do nothing.
        if (mBluetoothAdapter != null) {return(mBluetoothAdapter.isEnabled());} else {return(false);}
    }
    
	private boolean isLEBluetoothAvailable() {
		return(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE));
	}
	
	private void enableBluetooth() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();        
        if (mBluetoothAdapter != null) {mBluetoothAdapter.enable();}
	}

	private void disableBluetooth() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();        
        if (mBluetoothAdapter != null) {mBluetoothAdapter.disable();}
	}
}
