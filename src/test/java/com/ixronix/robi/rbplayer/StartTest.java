/*
 * Checks what the main screen does at launch, depending on the param file and the voice folder. It
 * covers the defaults with no param file, offering FlashAir or Bluetooth when no voice files are
 * found, and how the third param byte is read. start() is called again within a test to relaunch
 * after the param file or storage state has changed.
 */
package com.ixronix.robi.rbplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

/** JOBS 1: 起動 */
public class StartTest extends AppTestBase {
    @Test
    public void startsWithDefaultsWhenThereIsNoParamFile() {
        start();
        // With no param file, the caption is 送信 and the first row of the あいさつ/呼びかけ list is
        // selected. The stream volume is max × 48 / 100, so a maximum of 15 gives 7.
        assertEquals("送信", caption(R.id.buttonPlay));
        assertEquals("設定…", caption(R.id.buttonStop));
        assertEquals("あいさつ/呼びかけ", text(R.id.radio3));
        assertTrue(((RadioButton) m_Main.findViewById(R.id.radio3)).isChecked());
        assertEquals("あいさつして", rows().get(0));
        assertEquals(0, checkedRow());
        assertTrue((m_Main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        AudioManager audio = (AudioManager) m_Main.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 48 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // 設定画面には既定値 (Bluetooth、ロビ2、画面常時点灯、音量48) が出る
        click(R.id.buttonStop);
        settings(param -> {
            assertTrue(((CheckBox) param.findViewById(R.id.checkBluetooth)).isChecked());
            assertTrue(((RadioButton) param.findViewById(R.id.radioRobi2)).isChecked());
            assertTrue(((CheckBox) param.findViewById(R.id.checkKeepScreen)).isChecked());
            assertEquals(48, ((VerticalSeekBar) param.findViewById(R.id.volumeBar)).getProgress());
        });

        // 使えないストレージがあっても既定のフォルダーで起動する
        ShadowEnvironment.setExternalStorageState("unknown");
        start();
        assertEquals("送信", caption(R.id.buttonPlay));
    }

    @Test
    public void missingVoiceFolderOffersToSendInstead() throws Exception {
        param(0, 0x30, 0);
        start();
        // Answering yes to the FlashAir question sets bit 0x80 of byte 0.
        assertTrue(dialog().startsWith("音声ファイルが見つかりません。\n音声ファイルを使わずFlashAirで通信しますか？"));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0x80, paramFile()[0] & 0x80);

        // With RB2_VOICE the question offers Bluetooth instead. Yes sets bit 0x80 of byte 1 and
        // leaves the FlashAir bit in byte 0 clear.
        param(0, 0x30, MainActivity.RB2_VOICE);
        start();
        assertTrue(dialog().contains("Bletoothで通信しますか？"));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0x80, paramFile()[1] & 0x80);
        assertEquals(0, paramFile()[0] & 0x80);
    }

    @Test
    public void voiceFolderInPlaceStartsWithoutAsking() throws Exception {
        param(0, 0x30, 0);
        // One file under voice/Ninshiki is enough for the folder to be found, so no dialog opens
        // and the button plays locally.
        file("voice/Ninshiki/NF01.wav", new byte[0]);
        start();
        assertNull(dialog());
        assertEquals("再生", caption(R.id.buttonPlay));
    }

    @Test
    public void syncOptionIsNotReadAsAVoiceVersion() throws Exception {
        file("voice/Ninshiki/NF01.wav", new byte[0]);
        param(0, 0x30, 0);
        start();
        radio(R.id.radio11);
        java.util.List<String> firstRobot = rows();
        // 0x20 in the third byte gives the 同期 caption but leaves radio11 showing the same rows as
        // with 0, and radio12 stays disabled.
        param(0, 0x30, 0x20);
        start();
        assertEquals("同期", caption(R.id.buttonStop));
        radio(R.id.radio11);
        assertEquals(firstRobot, rows());
        click(R.id.radio2);
        assertFalse(m_Main.findViewById(R.id.radio12).isEnabled());
    }
}
