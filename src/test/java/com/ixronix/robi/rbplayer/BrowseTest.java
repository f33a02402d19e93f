/*
 * Checks how the radio buttons rebuild the phrase list for both robot voice lists and for the ura
 * list. radio1 and radio2 are pressed with click and change the captions of the others, while
 * radio3 to radio13 are checked as categories. Each test compares captions, rows and the
 * preselected row against fixed lists.
 */
package com.ixronix.robi.rbplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** JOBS 2 (一覧の切り替え) と JOBS 16 (ウラ声)、ロビの声の一覧 */
public class BrowseTest extends AppTestBase {
    /**
     * Index i holds radio(i+1), so captions() and everyCategoryLists follow the on-screen order.
     */
    private static final int[] RADIOS = {R.id.radio1, R.id.radio2, R.id.radio3, R.id.radio4, R.id.radio5, R.id.radio6,
            R.id.radio7, R.id.radio8, R.id.radio9, R.id.radio10, R.id.radio11, R.id.radio12, R.id.radio13};

    private List<String> captions() {
        String[] captions = new String[RADIOS.length];
        for (int i = 0; i < RADIOS.length; i++) {
            captions[i] = text(RADIOS[i]);
        }
        return Arrays.asList(captions);
    }

    // 有効なカテゴリボタンはどれも1行以上を一覧に出す
    private void everyCategoryLists() {
        // Starts at index 2, skipping radio1 and radio2, which the tests press as switches rather
        // than categories; disabled buttons are skipped as well.
        for (int i = 2; i < RADIOS.length; i++) {
            if (m_Main.findViewById(RADIOS[i]).isEnabled()) {
                radio(RADIOS[i]);
                // The caption is the failure message, naming the category whose list came out
                // empty.
                assertFalse(captions().get(i), rows().isEmpty());
            }
        }
    }

    @Test
    public void categoryAndModeButtonsRebuildThePhraseList() throws Exception {
        param(0, 0x30, MainActivity.RB2_VOICE);
        start();
        radio(R.id.radio10);
        assertEquals("遊び", text(R.id.radio10));
        assertTrue(rows().contains("遊ぼう"));

        click(R.id.radio2);
        assertEquals("標準モード", text(R.id.radio2));
        assertEquals("クイズ/じゃんけん", text(R.id.radio5));
        radio(R.id.radio5);
        assertTrue(rows().contains("あいこ"));

        click(R.id.radio2);
        assertEquals("特別なモード", text(R.id.radio2));
        assertTrue(rows().contains("あいさつして"));

        // 椅子モードとランダム変更で行が減ったとき、一覧にない既定の行は選ばない
        param(0x30, 0x30, MainActivity.RB2_VOICE);
        start();
        click(R.id.radio2);
        radio(R.id.radio11);
        assertEquals("ロビライド", text(R.id.radio11));
        click(R.id.buttonPlay);
        // No row is preselected here, so Play asks the user to pick one.
        assertEquals("再生する音声を一覧から選んでください", dialog());
    }

    @Test
    public void firstRobotVoiceList() throws Exception {
        param(0, 0x30, 0);
        start();
        radio(R.id.radio13);
        assertTrue(rows().contains("あいこ"));
        click(R.id.radio1);
        assertEquals(Arrays.asList("認識語", "特別なモード", "あいさつ/呼びかけ", "ロビのこと", "日常会話", "特別な日", "歌/天気",
                "ロボット/状態", "誕生/アクション", "遊び", "お手伝い", "英語", "その他"), captions());
        assertEquals(Arrays.asList("こんにちは", "おはよう", "こんばんは", "おやすみ", "ありがとう"), rows());
        // The fifth row, ありがとう, starts checked.
        assertEquals(4, checkedRow());
        everyCategoryLists();
        radio(R.id.radio13);
        // The last category of this list holds only the playlist entry.
        assertEquals(Arrays.asList("プレイリスト"), rows());

        click(R.id.radio2);
        assertEquals("サッカーモード", text(R.id.radio3));
        assertEquals("認識語", text(R.id.radio1));
        everyCategoryLists();
    }

    @Test
    public void secondRobotVoiceList() throws Exception {
        param(0, 0x30, MainActivity.RB2_VOICE);
        start();
        click(R.id.radio1);
        assertEquals(Arrays.asList("認識語", "特別なモード", "あいさつ/呼びかけ", "ロビのこと", "日常会話", "特別な日", "天気/歌/ダンス",
                "ロボット/状態", "アクション", "遊び", "お手伝い", "英語/独り言", "その他"), captions());
        assertEquals(4, checkedRow());
        everyCategoryLists();

        click(R.id.radio2);
        assertEquals("しりとり/早口言葉", text(R.id.radio13));
        everyCategoryLists();
    }

    @Test
    public void theUraPhraseSwitchesToTheUraList() throws Exception {
        param(0, 0x30, 0);
        start();
        tap("ウラ声聞かせて");
        tap("ウラ声聞かせて");
        assertEquals(Arrays.asList("認識語", "特別なモード", "あいさつ/呼びかけ", "ロビのこと", "日常会話", "特別な日", "歌/ダンス",
                "ロボット/状態", "数字", "遊び", "お手伝い", "リアクション", "オマケ"), captions());
        assertFalse(rows().isEmpty());
        // The ura list opens with no row checked.
        assertEquals(-1, checkedRow());
        everyCategoryLists();

        click(R.id.radio2);
        assertEquals("占い/ラッキーアイテム", text(R.id.radio9));
        assertEquals("旗上げ", text(R.id.radio4));
        radio(R.id.radio4);
        assertFalse(rows().isEmpty());
    }
}
