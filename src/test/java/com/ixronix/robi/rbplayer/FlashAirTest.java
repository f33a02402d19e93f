/*
 * Drives the main screen against local HTTP card servers from FlashAirCard and checks the bytes
 * each server stores on disk. cards() starts the servers on free ports and records them in
 * m_Cards, so stopCards can shut them after every test. It also writes their comma-separated
 * localhost:port list to voice/flashair, and every test does this before start(). Each send is
 * verified by reading back the 16-byte ADDON/REMOTE.LOG record from the card's folder, and for
 * uploads the ADDON/TEMP file as well.
 */
package com.ixronix.robi.rbplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import flashair.FlashAirCard;

/** JOBS 10 (FlashAirへ送信) と 11 (プログラムのアップロード)。カードは stubs/ のスタンドイン */
public class FlashAirTest extends AppTestBase {
    @Rule
    public TemporaryFolder m_Temp = new TemporaryFolder();
    private final List<FlashAirCard> m_Cards = new ArrayList<>();

    /**
     * With the executor running tasks inline, the card already holds the upload when click() or
     * tap() returns, so the file checks that follow need no waiting.
     */
    @Before
    public void uploadInline() {
        // アップロードのバックグラウンド処理をその場で実行する
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopCards() {
        // Each server keeps a loopback port open, so stopping them all here keeps servers from
        // piling up from one test to the next.
        m_Cards.forEach(FlashAirCard::stop);
    }

    // カードを起動して voice/flashair に名前を書く
    private File[] cards(int count) throws IOException {
        File[] dirs = new File[count];
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < count; i++) {
            dirs[i] = m_Temp.newFolder();
            // Port 0 lets the system choose any free port, and getPort then reports the port
            // actually bound, which is what goes into the list.
            FlashAirCard card = new FlashAirCard(0, dirs[i]);
            m_Cards.add(card);
            // No separator goes before the first entry, so two cards give a list such as
            // localhost:41000,localhost:41001.
            names.append(i == 0 ? "" : ",").append("localhost:").append(card.getPort());
        }
        file("voice/flashair", names.toString().getBytes());
        return dirs;
    }

    private static byte[] read(File card, String path) throws IOException {
        File f = new File(card, path);
        // Gives null rather than an empty array when the card never received the file, so
        // assertNull can tell a missing send from an empty one.
        return f.exists() ? Files.readAllBytes(f.toPath()) : null;
    }

    private static byte[] record(int... head) {
        // Every record is 16 bytes, and only the leading bytes given are set. For example,
        // record(0xfe, 0xff, 23, 0) is fe ff 17 00 followed by twelve zeros.
        byte[] record = new byte[16];
        for (int i = 0; i < head.length; i++) {
            record[i] = (byte) head[i];
        }
        return record;
    }

    @Test
    public void chosenRowIsSentToTheCardAsRemoteLog() throws Exception {
        File card = cards(1)[0];
        // 0x80 in the first byte turns FlashAir sending on, the same bit StartTest sees set after
        // a yes answer. 0x30 is volume 48.
        param(0x80, 0x30, 0);
        start();
        // The first tap only selects the row, and the second tap on the same row sends it.
        tap("あいさつして");
        tap("あいさつして");
        // An ID record is fe ff followed by the ID in little-endian order, so 23 becomes 23, 0.
        assertArrayEquals(record(0xfe, 0xff, 23, 0), read(card, "ADDON/REMOTE.LOG"));
        assertEquals("23", text(R.id.textName));

        // ロビの声: 時間(0.5秒単位)、25、音量段階
        click(R.id.radio1);
        click(R.id.buttonPlay);
        // The record reads ff ff, then ID 5 little-endian, then the fields named above: 4
        // half-seconds (2 s), 25, and volume step 2.
        assertArrayEquals(record(0xff, 0xff, 5, 0, 4, 0, 25, 0, 2, 0), read(card, "ADDON/REMOTE.LOG"));
    }

    @Test
    public void severalCardsAreSentAllOrOneByOne() throws Exception {
        // 空のカード名ファイルは読めないときと同じくカード1枚
        file("voice/flashair", new byte[0]);
        param(0x80, 0x30, 0);
        start();
        assertEquals("送信", caption(R.id.buttonPlay));

        // Two cards without the individual bit 0x40 share one 全送信 button, which writes the same
        // record to both.
        File[] card = cards(2);
        param(0x80, 0x30, 0);
        start();
        assertEquals("全送信", caption(R.id.buttonPlay));
        click(R.id.buttonPlay);
        assertArrayEquals(record(0xfe, 0xff, 23, 0), read(card[0], "ADDON/REMOTE.LOG"));
        assertArrayEquals(record(0xfe, 0xff, 23, 0), read(card[1], "ADDON/REMOTE.LOG"));

        File[] card2 = cards(2);
        // 0x40 splits sending per card: buttonPlay sends to the first card, and buttonStop,
        // relabelled 送信2, sends to the second.
        param(0x80 | 0x40, 0x30, 0);
        start();
        assertEquals("送信1", caption(R.id.buttonPlay));
        assertEquals("送信2", caption(R.id.buttonStop));
        click(R.id.buttonPlay);
        assertArrayEquals(record(0xfe, 0xff, 23, 0), read(card2[0], "ADDON/REMOTE.LOG"));
        // The second card stays untouched until its own button is pressed.
        assertNull(read(card2[1], "ADDON/REMOTE.LOG"));
        click(R.id.buttonStop);
        assertArrayEquals(record(0xfe, 0xff, 23, 0), read(card2[1], "ADDON/REMOTE.LOG"));
    }

    @Test
    public void randomChangeWritesRndBinBeforeTheRecord() throws Exception {
        File card = cards(1)[0];
        // 0x10 is the random option, which makes the card receive RND.BIN alongside the record.
        param(0x80 | 0x10, 0x30, MainActivity.RB2_VOICE);
        start();
        click(R.id.radio2);
        radio(R.id.radio9);
        tap("早口言葉(ランダム)");
        tap("早口言葉(ランダム)");
        // A (ランダム) row writes 0xff to RND.BIN and sends ID 432, which is 176, 1 little-endian. A
        // non-random row in the same list then writes 1.
        assertArrayEquals(new byte[] {(byte) 0xff}, read(card, "RND.BIN"));
        assertArrayEquals(record(0xfe, 0xff, 432 % 256, 432 / 256), read(card, "ADDON/REMOTE.LOG"));
        tap("早口言葉(ロビデアゴ)");
        tap("早口言葉(ロビデアゴ)");
        assertArrayEquals(new byte[] {1}, read(card, "RND.BIN"));
    }

    @Test
    public void programAndSoundAreUploadedThenStarted() throws Exception {
        File card = cards(1)[0];
        byte[] program = new byte[64];
        program[0] = 'R';
        file("voice/program/TEST.RM4", program);
        byte[] wav = wav();
        file("voice/program/TEST.wav", wav);
        param(0x80, 0x30, 0);
        start();
        click(R.id.radio2);
        radio(R.id.radio13);
        // In the radio13 program list the button reads 実行. A .RM4 entry is uploaded to
        // ADDON/TEMP.RM4 and then started by ID 904, which is 3 × 256 + 136.
        assertEquals("実行", caption(R.id.buttonPlay));
        tap("TEST.RM4");
        click(R.id.buttonPlay);
        assertArrayEquals(program, read(card, "ADDON/TEMP.RM4"));
        assertArrayEquals(record(0xfe, 0xff, 904 % 256, 904 / 256), read(card, "ADDON/REMOTE.LOG"));

        tap("TEST.wav");
        click(R.id.buttonPlay);
        assertArrayEquals(wav, read(card, "ADDON/TEMP.wav"));
        // A .wav entry goes to ADDON/TEMP.wav and is started as a voice record with ID 999 (231,
        // 3) and 6 half-seconds.
        assertArrayEquals(record(0xff, 0xff, 999 % 256, 999 / 256, 6, 0, 25, 0, 2, 0), read(card, "ADDON/REMOTE.LOG"));

        // 一覧を取れないプログラムフォルダー (フォルダーでなくファイル) は空の一覧
        File folder = new File(m_Data, "voice/program");
        // File.delete does not remove a directory that still has files in it, so the folder is
        // emptied first.
        for (File f : folder.listFiles()) {
            f.delete();
        }
        folder.delete();
        file("voice/program", program);
        // Switching to radio12 and back to radio13 makes the program list be read again from disk.
        radio(R.id.radio12);
        radio(R.id.radio13);
        assertTrue(rows().isEmpty());

        // プログラムフォルダーがないときは前の選択を残さない
        folder.delete();
        radio(R.id.radio12);
        radio(R.id.radio13);
        // Dismisses the dialog that reselecting radio13 brings up here, so the next dialog() read
        // is the one from the play button.
        answer(DialogInterface.BUTTON_POSITIVE);
        click(R.id.buttonPlay);
        assertEquals("再生する音声を一覧から選んでください", dialog());
    }

    @Test
    public void unreachableCardGivesTheConnectionDialog() throws Exception {
        cards(1);
        // The port stays in the list with nothing listening on it, so the send cannot connect.
        m_Cards.get(0).stop();
        param(0x80, 0x30, 0);
        start();
        click(R.id.buttonPlay);
        assertEquals("Flash Airと接続できません。\nWi-Fi設定を確認してください。", dialog());
        answer(DialogInterface.BUTTON_POSITIVE);
        // Answering yes keeps the activity open, and the next press reports the same failure
        // again.
        assertFalse(m_Main.isFinishing());
        click(R.id.buttonPlay);
        assertEquals("Flash Airと接続できません。\nWi-Fi設定を確認してください。", dialog());
    }
}
