/*
 * Both broadcasts end in DGMMainActivity.UpdateHeadSetState, so the game sees one headset state
 * whichever kind of headset changed.
 */
package com.tencent.tmgp.qqx5.receiver;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.tmgp.qqx5.DGMMainActivity;

/**
 * Tells Unity when a headset comes or goes: "1" for a wired headset plugged in or a Bluetooth
 * headset connected, "0" for one unplugged or disconnected.
 */
public class HeadsetPlugReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("android.intent.action.HEADSET_PLUG".equals(action)) {
			// Without a state extra nothing is sent; any state other than 1 counts as unplugged.
			if (intent.hasExtra("state")) {
				DGMMainActivity.UpdateHeadSetState(intent.getIntExtra("state", 0) == 1 ? "1" : "0");
			}
		} else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
			// A missing state extra defaults to disconnected and so sends "0".
			int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
			// The connecting and disconnecting steps in between change nothing.
			if (state == BluetoothProfile.STATE_CONNECTED) {
				DGMMainActivity.UpdateHeadSetState("1");
			} else if (state == BluetoothProfile.STATE_DISCONNECTED) {
				DGMMainActivity.UpdateHeadSetState("0");
			}
		}
	}
}
