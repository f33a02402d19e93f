/*
 * Checks what MainActivity advertises over BLE. The tests cover the keep-alive at start, command
 * packets for sent phrases, the sync button, and the human voice played before a command. They
 * also check that advertising follows the Bluetooth switch, the advertise permission and whether
 * the activity is visible. Each test sets the shadow adapter and the permission first, then writes
 * param.dat and starts the activity. Packets are read back from the shadow advertiser.
 */
package com.ixronix.robi.rbplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothManager;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** JOBS 13 (Bluetooth)、14 (同期ボタン)、17 (ヒューマンの声) */
public class BluetoothTest extends AppTestBase {
    /**
     * Seven zero bytes, the same packet sendKeepAlive builds.
     */
    private static final byte[] KEEP_ALIVE = new byte[7];

    private void bluetooth(boolean on, boolean granted) {
        BluetoothManager manager = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class);
        // Only switches the shadow adapter; startBluetooth reads it when the activity starts.
        shadowOf(manager.getAdapter()).setEnabled(on);
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_ADVERTISE);
        }
    }

    // 最後にアドバタイズしたメーカー固有データ
    private byte[] advertised() {
        // Reads the field that startBluetooth sets, so it needs a started activity with Bluetooth
        // on.
        return shadowOf(BluetoothRequest.m_BluetoothLeAdvertiser).getLastAdvertisingData()
                .getManufacturerSpecificData().get(0xffff);
    }

    private int advertising() {
        // Number of advertisements currently registered. Stop-then-start keeps it at 1, and
        // stopping the screen brings it to 0.
        return shadowOf(BluetoothRequest.m_BluetoothLeAdvertiser).getAdvertisementRequestCount();
    }

    private static byte[] packet(int... bytes) {
        byte[] packet = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // Takes ints so values above 0x7f can be written without casts.
            packet[i] = (byte) bytes[i];
        }
        return packet;
    }

    @Test
    public void sentRowsAreAdvertisedThenKeptAlive() throws Exception {
        bluetooth(true, true);
        param(0x10, 0x80 | 0x30, MainActivity.RB2_VOICE);
        start();
        assertNull(dialog());
        // The keep-alive goes out as soon as startBluetooth finds the adapter switched on.
        assertArrayEquals(KEEP_ALIVE, advertised());
        click(R.id.buttonPlay);
        // 23 + 0x481 = 0x498
        assertArrayEquals(packet(0x20, 0x98, 0x04, 0, 0, 0xff, 0xff), advertised());
        // The command stays on air at nine seconds after the send and is replaced by the
        // keep-alive at ten.
        wait(9);
        assertArrayEquals(packet(0x20, 0x98, 0x04, 0, 0, 0xff, 0xff), advertised());
        wait(1);
        assertArrayEquals(KEEP_ALIVE, advertised());
        // Still one advertisement: each packet replaces the previous one instead of adding
        // another.
        assertEquals(1, advertising());
        // 生存情報のあとタイマーは止まる
        wait(10);
        // ZERO means nothing is left scheduled on the main looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        // 1000を超えるID: コマンド0x21、下3桁 + 0x481、パラメータ ID/1000-1
        click(R.id.radio2);
        radio(R.id.radio9);
        tap("早口言葉(ロビデアゴ)");
        tap("早口言葉(ロビデアゴ)");
        assertArrayEquals(packet(0x21, 0x31, 0x06, 1, 0, 0, 0), advertised());

        // ロビの声: ID + 0x681、時間(0.5秒単位)、音量段階
        click(R.id.radio1);
        click(R.id.buttonPlay);
        assertArrayEquals(packet(0x20, 0x86, 0x06, 4, 0, 2, 0), advertised());
    }

    @Test
    public void syncButtonAdvertisesIdOne() throws Exception {
        bluetooth(true, true);
        param(0, 0x80 | 0x30, MainActivity.RB2_VOICE | 0x20);
        start();
        assertEquals("同期", caption(R.id.buttonStop));
        click(R.id.buttonStop);
        // ID 1 plus the 0x481 offset gives 0x482, sent low byte first.
        assertArrayEquals(packet(0x20, 0x82, 0x04, 0, 0, 0xff, 0xff), advertised());
    }

    @Test
    public void bluetoothOffGivesTheCannotStartDialog() throws Exception {
        bluetooth(false, true);
        param(0, 0x80 | 0x30, MainActivity.RB2_VOICE);
        start();
        // With Bluetooth off the advertiser stays null, and MainActivity shows this dialog
        // instead.
        assertEquals("Bluetoothが開始できません。\nBluetoothの設定がONになっている事を確認してください。", dialog());
        assertNull(BluetoothRequest.m_BluetoothLeAdvertiser);
    }

    @Test
    public void advertisingFollowsTheScreenAndThePermission() throws Exception {
        bluetooth(true, false);
        param(0, 0x80 | 0x30, MainActivity.RB2_VOICE);
        start();
        // Without the permission, starting the activity asks for BLUETOOTH_ADVERTISE.
        String[] asked = shadowOf(m_Main).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.BLUETOOTH_ADVERTISE, asked[0]);
        bluetooth(true, true);
        // The grant comes back under request code 3 after the permission is given, and
        // MainActivity then starts advertising.
        m_Main.onRequestPermissionsResult(3, asked, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(1, advertising());

        // Stopping the screen removes the advertisement, and restarting it puts the advertisement
        // back.
        m_Controller.pause().stop();
        assertEquals(0, advertising());
        m_Controller.restart().resume();
        assertEquals(1, advertising());
    }

    @Test
    public void humanVoicePlaysBeforeTheCommand() throws Exception {
        bluetooth(true, true);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects each MediaPlayer shadow in creation order, so index 0 is the first voice
        // played.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        String voice = m_Data.getPath() + "/voice/NF/NF222.wav";
        param(0, 0x80 | 0x30, MainActivity.RB2_VOICE | 0x40);
        start();
        click(R.id.radio2);
        radio(R.id.radio5);
        tap("あいこ");
        tap("あいこ");
        // The expected voice path is built from the data folder, the NF subfolder and ID 222.
        assertEquals(DataSource.toDataSource(voice), players.get(0).getDataSource());
        // 再生中だった音声は、送信後のタイマーの最初の処理で止まる
        assertEquals(ShadowMediaPlayer.State.STOPPED, players.get(0).getState());
        // 222 + 0x481 = 0x55f
        assertArrayEquals(packet(0x20, 0x5f, 0x05, 0, 0, 0xff, 0xff), advertised());
    }
}
