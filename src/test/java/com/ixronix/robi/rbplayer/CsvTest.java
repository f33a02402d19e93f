/*
 * Checks the user's phrase CSV from end to end. The flow is: turn the option on in the settings
 * screen, answer the pick dialog, return a file from the picker, then look at the captions and
 * rows MainActivity builds from it. A chosen, readable file is remembered by its Uri in
 * ninshiki.dat and read again at the next start. Declining, cancelling, a missing file or a
 * malformed one all leave no ninshiki.dat and keep the built-in lists.
 */
package com.ixronix.robi.rbplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.RadioButton;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** JOBS 15: 利用者の認識語CSV (Shift_JIS) */
public class CsvTest extends AppTestBase {
    /**
     * Two caption rows for the thirteen buttons, one for each mode, then a header row, then two
     * phrase rows. The first caption row shows at start, and the second shows after switching with
     * radio2.
     */
    private static final String CSV =
            "挨拶,特別,朝,夜,遊び,歌,天気,体,動き,家,外,音,他\r\n"
            + "ロビ,標準,写真,旗,クイズ,かるた,占い,タイマー,歌,留守番,ライド,追加,音声\r\n"
            + "区分,言葉,読み,ファイル,ID,時間,カテゴリ\r\n"
            + ",おはよう,おはよう,NF901.wav,901,2,1,,1,,,,,,,,,,\r\n"
            + ",またね,またね,NF902.wav,902,2,1,,,1,,,,,,,,,\r\n";
    // 特別なモードの radio12 に出る2行。2行目から Q-bo (負のID) の行
    private static final String QBO_CSV = CSV.substring(0, CSV.indexOf(",おはよう"))
            + ",ことば,ことば,NF903.wav,903,1,0,,,,,,,,,,,1,\r\n"
            + ",キューボ,きゅーぼ,QB01.wav,-1,1,0,,,,,,,,,,,1,\r\n";

    private File ninshikiDat() {
        // MainActivity stores the chosen file's Uri here as text.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "ninshiki.dat");
    }

    // 設定画面で認識語CSVをONにして、選ぶかどうかのダイアログに答える
    private void turnOnCsv(int answer) {
        // Here the stop button opens the settings screen, which settings() expects under request
        // code 1.
        click(R.id.buttonStop);
        settings(param -> {
            ((CheckBox) param.findViewById(R.id.checkChangeNinshiki)).setChecked(true);
            press(param, R.id.buttonOK);
        });
        assertEquals("認識語データ(CSVファイル)を選択してください。", dialog());
        answer(answer);
    }

    private void pick(int result, File chosen) {
        // 12348 is the request code the file picker is started with. A null file sends no data
        // intent, as a cancelled picker does.
        Intent intent = started(12348);
        shadowOf(m_Main).receiveResult(intent, result, chosen == null ? null : new Intent().setData(Uri.fromFile(chosen)));
        idle();
    }

    @Test
    public void chosenCsvReplacesThePhrasesAndIsReadAgainAtTheNextStart() throws Exception {
        File csv = file("Ninshiki.csv", CSV.getBytes("Shift_JIS"));
        param(0, 0x30, MainActivity.RB2_VOICE);
        start();
        turnOnCsv(DialogInterface.BUTTON_POSITIVE);
        pick(Activity.RESULT_OK, csv);
        // The stored text is exactly the Uri the picker returned.
        assertEquals(Uri.fromFile(csv).toString(), new String(Files.readAllBytes(ninshikiDat().toPath())));
        assertEquals("朝", text(R.id.radio3));
        assertEquals(Arrays.asList("おはよう", "またね"), rows());

        // A fresh activity rebuilds the lists from ninshiki.dat without opening the picker.
        start();
        assertEquals("挨拶", text(R.id.radio1));
        assertEquals(Arrays.asList("おはよう", "またね"), rows());
        click(R.id.radio2);
        assertEquals("写真", text(R.id.radio3));
        assertEquals(Arrays.asList("おはよう"), rows());
    }

    @Test
    public void csvIsDroppedWhenDeclinedCancelledOrUnreadable() throws Exception {
        param(0, 0x30, MainActivity.RB2_VOICE);
        start();
        turnOnCsv(DialogInterface.BUTTON_NEGATIVE);
        // Declining the dialog never opens the picker and writes nothing.
        assertFalse(ninshikiDat().exists());

        turnOnCsv(DialogInterface.BUTTON_POSITIVE);
        pick(Activity.RESULT_CANCELED, null);
        assertFalse(ninshikiDat().exists());

        turnOnCsv(DialogInterface.BUTTON_POSITIVE);
        pick(Activity.RESULT_OK, new File(m_Data, "missing/Ninshiki.csv"));
        assertFalse(ninshikiDat().exists());

        // 空行のある (形の崩れた) CSV も読めないものとして捨てる
        turnOnCsv(DialogInterface.BUTTON_POSITIVE);
        pick(Activity.RESULT_OK, file("Ninshiki.csv", (CSV + "\r\n").getBytes("Shift_JIS")));
        assertFalse(ninshikiDat().exists());

        // After all four failures, a restart shows the built-in captions and phrases.
        start();
        assertEquals("あいさつ/呼びかけ", text(R.id.radio3));
        assertTrue(rows().contains("あいさつして"));
    }

    @Test
    public void qboRowsOfTheCsvPlayAndTheRowsBeforeThemAreSkipped() throws Exception {
        File csv = file("Ninshiki.csv", QBO_CSV.getBytes("Shift_JIS"));
        file("voice/NF/NF01.wav", new byte[0]);
        param(0, 0x30, MainActivity.RB2_VOICE);
        start();
        turnOnCsv(DialogInterface.BUTTON_POSITIVE);
        pick(Activity.RESULT_OK, csv);
        click(R.id.radio2);
        radio(R.id.radio12);
        assertEquals(Arrays.asList("ことば", "キューボ"), rows());
        tap("ことば");
        tap("ことば");
        // The row before the negative-ID row is skipped and leaves the name field empty, while the
        // negative-ID row shows its own file name.
        assertEquals("", text(R.id.textName));
        tap("キューボ");
        tap("キューボ");
        assertEquals("QB01.wav", text(R.id.textName));

        // 順次再生は見つからない行を飛ばす
        click(R.id.buttonStop);
        settings(param -> {
            ((RadioButton) param.findViewById(R.id.method2)).setChecked(true);
            press(param, R.id.buttonOK);
        });
        click(R.id.radio2);
        radio(R.id.radio12);
        click(R.id.buttonPlay);
        // Sequential play passes over the row that cannot play and lands on row 1, キューボ.
        assertEquals(1, checkedRow());
        assertEquals("QB01.wav", text(R.id.textName));
    }
}
