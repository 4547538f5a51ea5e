/*
 * Starts and stops a BLE service by sending it explicit intents. Each intent carries an action
 * name, scan parameters as extras, and the serial key that was checked once in the constructor.
 * Auth and receive requests go through one helper that picks the start call by Android version,
 * while the stop request uses a plain start call.
 */
package com.zallania.alv2core.ble;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class Alv2ServiceStart {
	private String serialKey;
	private Context context;
	
	public Alv2ServiceStart(Context context, String serialKey)throws Exception {
		this.serialKey = serialKey;
		this.context = context;
		// Construction fails with IllegalArgumentException when Alv2Utility.checkSerial rejects
		// the key, so every instance holds a key that passed the check.
		if(!Alv2Utility.checkSerial(this.serialKey)) {
			throw new IllegalArgumentException("Invalid SerialKey");
		}
	}
	
	/**
	 * 認証開始
	 * @param keyId 鍵IDを指定する。
	 * @param rssiTh BLE認証信号強度しきい値を設定する。この値より小さい電波強度では受信しない。
	 * @param commonRssiTh 共通情報(NDEF)用信号強度しきい値を指定する。この値より小さい場合は１番目の共通情報しか受信しない。
	 * @param scanTimeout タイムアウト時間を指定する。内部での-thRssiを超える信号を受信できなくなってから、停止するまでの時間を指定する。
	 */
	public void startAuth(long keyId, int rssiTh, int commonRssiTh, int scanTimeout) {
		Intent intent = new Intent();
		// The target class is named by a string in the application's own package, so renaming the
		// service class breaks this without a compile error.
		intent.setClassName(context.getApplicationContext(), "com.zallania.alv2core.ble.Alv2Service");
		intent.setAction("action_auth");
		intent.putExtra("ext_key_id", keyId);
		intent.putExtra("ext_rssi_th", rssiTh);
		intent.putExtra("ext_common_rssi_th", commonRssiTh);
		intent.putExtra("ext_scan_timeout", scanTimeout);
		intent.putExtra("ext_serial", serialKey);
		_startService(intent);
	}

	/**
	 * 受信動作を行う
	 * @param roomId ルームIDを指定する。
	 * @param rssiTh BLE認証信号強度しきい値を設定する。この値より小さい電波強度では受信しない。
	 * @param scanTimeout タイムアウト時間を指定する。内部での-thRssiを超える信号を受信できなくなってから、停止するまでの時間を指定する。
	 */
	public void startRecv(long roomId, int rssiTh, int scanTimeout) {
		Intent intent = new Intent();
		intent.setClassName(context.getApplicationContext(), "com.zallania.alv2core.ble.Alv2Service");
		intent.setAction("action_recv");
		intent.putExtra("ext_rssi_th", rssiTh);
		intent.putExtra("ext_scan_timeout", scanTimeout);
		intent.putExtra("ext_recv_room", roomId);
		intent.putExtra("ext_serial", serialKey);
		_startService(intent);
	}
	
	@SuppressLint("NewApi")
	private void _startService(Intent intent) {
	    // From Android 8.0 (API 26), a service started while the app may be in the background must
	    // use startForegroundService, and the service then has to call startForeground promptly.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			context.startForegroundService(intent);
	    } else {
			context.startService(intent);
	    }
	}
	
	/**
	 * 動作を停止する
	 */
	public void stopService() {
		Intent intent = new Intent();
		intent.setClassName(context.getApplicationContext(), "com.zallania.alv2core.ble.Alv2Service");
		intent.setAction("action_scan_stop");
		intent.putExtra("ext_serial", serialKey);
		context.startService(intent);
	}
}
