/*
 * Keeps a single BLE advertisement on air and swaps its payload for each command. startBluetooth
 * must run first. It stores the adapter in MainActivity.bluetoothAdapter and the advertiser in
 * m_BluetoothLeAdvertiser, and every send does nothing while that field is null. One shared
 * callback ties each start to the stop that comes before the next packet.
 */
package com.ixronix.robi.rbplayer;

import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;

/**
 * Bluetooth LE のアドバタイズでロビ2にコマンドを送る。
 * パケットはメーカー固有データ(ID 0xffff)の7バイト: コマンド(1)、ID(2)、パラメータ(2)、音量(2)。
 * 2バイトの値は REMOTE.LOG と同じくリトルエンディアン。新しいパケットは前のものと置き換わる。
 */
public class BluetoothRequest {
    // nullの場合はBluetoothが開始できていない
    public static BluetoothLeAdvertiser m_BluetoothLeAdvertiser = null;

    private static final int MANUFACTURER_ID = 0xffff;
    // 生存情報 (コマンド0、他は0)
    private static final int KEEP_ALIVE_COMMAND = 0x00;

    /**
     * The same instance must be passed to every stop and start, because the advertiser identifies
     * an advertisement by its callback; the callback methods keep their defaults.
     */
    private static final AdvertiseCallback m_Callback = new AdvertiseCallback() {
    };

    // アダプターを取得し、BluetoothがONならアドバタイズを開始する
    public static void startBluetooth(BluetoothManager bluetoothManager) {
        MainActivity.bluetoothAdapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        if (MainActivity.bluetoothAdapter == null || !MainActivity.bluetoothAdapter.isEnabled()) {
            // A missing or switched-off adapter leaves the advertiser null, so every later send is
            // a no-op until startBluetooth runs again.
            m_BluetoothLeAdvertiser = null;
            return;
        }
        m_BluetoothLeAdvertiser = MainActivity.bluetoothAdapter.getBluetoothLeAdvertiser();
        // Puts the keep-alive packet on air as soon as the advertiser exists.
        sendKeepAlive();
    }

    // アドバタイズ停止
    public static void stopBluetooth() {
        if (m_BluetoothLeAdvertiser != null) {
            try {
                m_BluetoothLeAdvertiser.stopAdvertising(m_Callback);
            } catch (SecurityException e) {
            }
        }
    }

    public static void sendBluetooth(int command, int id, int parameter, short volume) {
        byte[] packet = {
            (byte) command,
            (byte) (id % 256), (byte) (id / 256),
            (byte) parameter, (byte) (parameter >> 8),
            (byte) volume, (byte) (volume >> 8)
        };
        advertise(packet);
    }

    public static void sendKeepAlive() {
        sendBluetooth(KEEP_ALIVE_COMMAND, 0, 0, (short) 0);
    }

    private static void advertise(byte[] packet) {
        if (m_BluetoothLeAdvertiser == null) {
            return;
        }
        // Low latency, high transmit power and no connections: the packet is only broadcast, and
        // no link is ever opened.
        AdvertiseSettings settings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                .setConnectable(false)
                .build();
        AdvertiseData data = new AdvertiseData.Builder()
                .addManufacturerData(MANUFACTURER_ID, packet)
                .build();
        try {
            // 前のパケットを止めてから新しいパケットを出す
            m_BluetoothLeAdvertiser.stopAdvertising(m_Callback);
            m_BluetoothLeAdvertiser.startAdvertising(settings, data, m_Callback);
        } catch (SecurityException e) {
            // BLUETOOTH_ADVERTISEが未許可 (許可されるとMainActivityが開始し直す)
        }
    }
}
