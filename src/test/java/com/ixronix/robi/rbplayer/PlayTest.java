/*
 * Plays local voice files through Robolectric's shadow MediaPlayer and checks which file a player
 * was given and started with. localSecondRobot writes a second-robot param with no FlashAir bit
 * and one placeholder file. It also registers a create listener that collects each player's shadow
 * in m_Players, and assertPlaying always looks at the first one. method() picks the play method
 * and interval on the settings screen. The timed tests then advance the clock with wait() and
 * watch the name in textName change.
 */
package com.ixronix.robi.rbplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** JOBS 3 (再生)、4 (順次/ランダム再生)、5 (プレイリスト) */
public class PlayTest extends AppTestBase {
    private final List<ShadowMediaPlayer> m_Players = new ArrayList<>();

    private void localSecondRobot() throws Exception {
        // NF01.wav is empty and only has to exist for the voice folder to be found.
        param(0, 0x30, MainActivity.RB2_VOICE);
        file("voice/NF/NF01.wav", new byte[0]);
        // The listener is set before start() so that the player the activity creates is captured.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> m_Players.add(shadow));
        start();
    }

    private void assertPlaying(String path) {
        ShadowMediaPlayer player = m_Players.get(0);
        // The expected source is the absolute path under m_Data. textName shows only the part
        // after the last slash, for example NF160.wav.
        assertEquals(DataSource.toDataSource(m_Data.getPath() + path), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(path.substring(path.lastIndexOf('/') + 1), text(R.id.textName));
    }

    // 設定画面で再生方法と間隔を選ぶ
    private void method(int method, int time) {
        click(R.id.buttonStop);
        settings(param -> {
            ((RadioButton) param.findViewById(method)).setChecked(true);
            ((RadioButton) param.findViewById(time)).setChecked(true);
            press(param, R.id.buttonOK);
        });
    }

    private String fileOf(String row) {
        // Looks up the file name the list holds for a row's text, so expectations follow the list
        // data instead of fixed names.
        return m_Main.m_NinshikiList.m_FileName[m_Main.m_NinshikiList.FindNinshikiData(row)];
    }

    @Test
    public void chosenRowPlaysFromTheVoiceFolder() throws Exception {
        localSecondRobot();
        radio(R.id.radio10);
        // Play with no row chosen shows the choose-from-list dialog instead of playing.
        click(R.id.buttonPlay);
        assertEquals("再生する音声を一覧から選んでください", dialog());

        tap("遊ぼう");
        tap("遊ぼう");
        assertPlaying("/voice/NF/NF160.wav");
        // A single tap only selects the row, and play then plays the selected row.
        tap("遊んで");
        click(R.id.buttonPlay);
        assertPlaying("/voice/NF/NF161.wav");

        // In the radio1 list the file is RV2_<id>.wav directly under voice, here ID 5.
        click(R.id.radio1);
        click(R.id.buttonPlay);
        assertPlaying("/voice/RV2_05.wav");
    }

    @Test
    public void sequentialPlayWalksTheListUntilStopped() throws Exception {
        localSecondRobot();
        method(R.id.method2, R.id.time2);
        assertEquals("順次再生", caption(R.id.buttonPlay));
        click(R.id.buttonPlay);
        assertEquals("停止", caption(R.id.buttonStop));
        assertEquals(fileOf(rows().get(0)), text(R.id.textName));
        // With interval time2 the next row plays after 3 s, and the checked row follows it,
        // becoming 1 after the first step.
        wait(3);
        assertEquals(fileOf(rows().get(1)), text(R.id.textName));
        assertEquals(1, checkedRow());
        wait(3);
        assertEquals(fileOf(rows().get(2)), text(R.id.textName));

        // 停止すると名前を消し、行の選択も外す
        click(R.id.buttonStop);
        assertEquals("設定…", caption(R.id.buttonStop));
        assertEquals(-1, checkedRow());
        // Waiting past several intervals shows that nothing restarts after stop.
        wait(10);
        assertEquals("", text(R.id.textName));
    }

    @Test
    public void randomPlaySkipsRowsExcludedFromAutoPlay() throws Exception {
        localSecondRobot();
        method(R.id.method3, R.id.time2);
        assertEquals("ランダム再生", caption(R.id.buttonPlay));
        click(R.id.buttonPlay);
        NinshikiList list = m_Main.m_NinshikiList;
        Set<String> played = new HashSet<>();
        // Takes 30 samples 3 s apart. More than 10 distinct names rules out a run stuck on a few
        // rows.
        for (int tick = 0; tick < 30; tick++) {
            played.add(text(R.id.textName));
            wait(3);
        }
        for (String name : played) {
            boolean allowed = false;
            for (int i = 0; i < list.m_DataCount; i++) {
                // A name is allowed if some row with that file has mode bit 0x800 clear, so rows
                // with the bit set must never come up.
                allowed |= list.m_FileName[i].equals(name) && (list.m_Mode[i] & 0x800) == 0;
            }
            assertTrue(name, allowed);
        }
        assertTrue(played.size() > 10);
        click(R.id.buttonStop);
        assertEquals("設定…", caption(R.id.buttonStop));
    }

    @Test
    public void playlistPlaysItsIdsInOrder() throws Exception {
        file("voice/play_list/プレイリスト.txt", "# 数字で始まらない行は読み飛ばす\n1: 3\n12,-1\n99\n".getBytes("UTF-8"));
        localSecondRobot();
        method(R.id.method2, R.id.time1);
        click(R.id.radio1);
        radio(R.id.radio13);
        click(R.id.buttonPlay);
        // IDの音声の長さ (2秒) + 1秒
        assertEquals("RV2_03.wav", text(R.id.textName));
        // RV2_03 is still shown after 2 s and gives way only at 3 s, its 2 s length plus 1. RV2_12
        // is 3 s long minus 1, so it ends after 2 s.
        wait(2);
        assertEquals("RV2_03.wav", text(R.id.textName));
        wait(1);
        // 長さ3秒 - 1秒
        assertEquals("RV2_12.wav", text(R.id.textName));
        wait(2);
        // ID 99 has no file, so the run stops with this dialog and the stop button returns to 設定….
        assertEquals("プレイリストのID[99]の音声ファイルが存在しません。\nvoice.csvを確認してください。", dialog());
        assertEquals("設定…", caption(R.id.buttonStop));
    }
}
