/*
 * Covers writing to a robot's SD card over USB, where the app writes through document URIs chosen
 * in a picker instead of over HTTP. The third param byte 0x80 selects this mode. The chosen
 * REMOTE.LOG URI is kept in the app file remote.dat and the TEMP.wav URI in voice.dat, so a
 * relaunch reuses them without asking. pick() answers the picker with a file: URI, and the tests
 * read those local files back to see what was written.
 */
package com.ixronix.robi.rbplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** JOBS 12: USB接続したロビのSDカードへの書き込み (ドキュメントピッカーで選んだファイル) */
public class UsbTest extends AppTestBase {
    /**
     * The 16-byte greeting record for ID 23, as REMOTE.LOG should hold it after a send.
     */
    private static final byte[] GREETING = {(byte) 0xfe, (byte) 0xff, 23, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    // ピッカーで選ばれたファイルを返す
    private void pick(int requestCode, File chosen) {
        Intent intent = started(requestCode);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, intent.getAction());
        shadowOf(m_Main).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        idle();
    }

    // 前回選んだ REMOTE.LOG (remote.dat)
    private void remoteDat(File chosen) throws Exception {
        try (java.io.FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("remote.dat", 0)) {
            // Seeds the URI as plain text, the same form remote.dat holds after a pick, so the
            // test starts as if REMOTE.LOG had been chosen earlier.
            out.write(Uri.fromFile(chosen).toString().getBytes());
        }
    }

    private String saved(String name) throws Exception {
        return new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), name).toPath()));
    }

    @Test
    public void remoteLogIsChosenOnceThenWrittenThroughIt() throws Exception {
        file("voice/Ninshiki/NF01.wav", new byte[0]);
        File remote = file("sd/ADDON/REMOTE.LOG", new byte[16]);
        param(0, 0x30, 0x80);
        start();
        // Without remote.dat the app asks for REMOTE.LOG at launch. The picker is expected under
        // request code 12345.
        assertEquals("USB接続されたロビのSDカードからREMOTE.LOG(ADDON)を選択してください。", dialog());
        answer(DialogInterface.BUTTON_POSITIVE);
        pick(12345, remote);
        assertEquals(Uri.fromFile(remote).toString(), saved("remote.dat"));

        // The second launch finds remote.dat and asks nothing.
        start();
        assertNull(dialog());
        assertEquals("送信", caption(R.id.buttonPlay));
        tap("あいさつして");
        tap("あいさつして");
        assertArrayEquals(GREETING, Files.readAllBytes(remote.toPath()));
    }

    @Test
    public void failedWriteOffersToChooseAgain() throws Exception {
        // The saved URI points at a file that does not exist, so the first send fails.
        remoteDat(new File(m_Data, "removed/ADDON/REMOTE.LOG"));
        param(0, 0x30, 0x80);
        start();
        tap("あいさつして");
        tap("あいさつして");
        assertEquals("リモートファイルの書込みに失敗しました\nREMOTE.LOG(ADDON)の再設定を行いますか?", dialog());
        answer(DialogInterface.BUTTON_POSITIVE);
        File remote = file("sd/ADDON/REMOTE.LOG", new byte[16]);
        pick(12345, remote);
        // One more tap sends through the newly chosen file.
        tap("あいさつして");
        assertArrayEquals(GREETING, Files.readAllBytes(remote.toPath()));
    }

    @Test
    public void soundIsWrittenToTempWavThenStarted() throws Exception {
        File remote = file("sd/ADDON/REMOTE.LOG", new byte[16]);
        remoteDat(remote);
        byte[] wav = wav();
        file("voice/program/TEST.wav", wav);
        param(0, 0x30, 0x80);
        start();
        click(R.id.radio2);
        radio(R.id.radio13);
        // TEMP.wav is asked for separately, under request code 12347, when the program list is
        // opened.
        assertEquals("USB接続されたロビのSDカードからTEMP.wav(ADDON)を選択してください。", dialog());
        answer(DialogInterface.BUTTON_POSITIVE);
        File temp = file("sd/ADDON/TEMP.wav", new byte[0]);
        pick(12347, temp);
        assertEquals(Uri.fromFile(temp).toString(), saved("voice.dat"));
        click(R.id.buttonPlay);
        assertArrayEquals(wav, Files.readAllBytes(temp.toPath()));
        // The sound is written to TEMP.wav first. REMOTE.LOG then gets the voice record: ID 999 as
        // 0xe7, 3 (3 × 256 + 231), 6 half-seconds, 25 and volume step 2.
        assertArrayEquals(new byte[] {(byte) 0xff, (byte) 0xff, (byte) 0xe7, 3, 6, 0, 25, 0, 2, 0, 0, 0, 0, 0, 0, 0},
                Files.readAllBytes(remote.toPath()));
    }
}
