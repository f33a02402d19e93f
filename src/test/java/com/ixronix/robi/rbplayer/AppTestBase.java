/*
 * Provides the shared harness for the app tests. A test first writes param.dat and any data files,
 * then starts MainActivity and drives it with the same clicks, taps and dialog answers a user
 * would give. Each action drains the main looper, so assertions see the settled screen, while wait
 * advances simulated time for timers. The settings screen runs as its own activity, and its result
 * is handed back to MainActivity by hand.
 */
package com.ixronix.robi.rbplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * テストの端末側: データフォルダーと param.dat を用意し、MainActivity を利用者と同じように操作する。
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * External storage root of the test environment; the data files and the folder path written
     * into param.dat both point here.
     */
    protected File m_Data;
    /**
     * Kept so tests can pause, stop, restart and resume the activity.
     */
    protected ActivityController<MainActivity> m_Controller;
    protected MainActivity m_Main;

    @Before
    public void newProcess() {
        // static は前のテストから残るので、新しいプロセスの値に戻す
        MainActivity.m_PlayMethod = 0;
        MainActivity.m_VoiceVersion = 0;
        MainActivity.m_FlashAirCount = 0;
        BluetoothRequest.m_BluetoothLeAdvertiser = null;
        m_Data = Environment.getExternalStorageDirectory();
        // voiceフォルダーの音声ファイル (どれも1秒)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    // 設定画面が書くのと同じ param.dat (4バイト + データフォルダー)
    protected void param(int flags, int volume, int voice) throws IOException {
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("param.dat", 0)) {
            // The fourth byte is always 0, and the data folder path follows directly with no
            // terminator.
            out.write(new byte[] {(byte) flags, (byte) volume, (byte) voice, 0});
            out.write(m_Data.getPath().getBytes());
        }
    }

    protected byte[] paramFile() throws IOException {
        // Reads back the raw bytes so a test can check what the settings screen saved.
        return Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "param.dat").toPath());
    }

    protected File file(String path, byte[] data) throws IOException {
        File f = new File(m_Data, path);
        // Creates missing parent folders, so a nested path under voice can be written in one call.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        return f;
    }

    // 2秒の WAV ヘッダー: RIFFサイズ 352800 / 毎秒 176400 バイト。送る時間は 2 * 31 / 30 + 1 = 3秒
    protected static byte[] wav() {
        byte[] wav = new byte[44];
        wav[4] = (byte) 0x20; wav[5] = (byte) 0x62; wav[6] = (byte) 0x05;
        wav[28] = (byte) 0x10; wav[29] = (byte) 0xb1; wav[30] = (byte) 0x02;
        return wav;
    }

    protected MainActivity start() {
        // Builds a new controller on every call. Calling start again gives a fresh activity that
        // reads param.dat again, while static values set since @Before carry over.
        m_Controller = Robolectric.buildActivity(MainActivity.class).setup();
        m_Main = m_Controller.get();
        idle();
        return m_Main;
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void wait(int seconds) {
        // Advances the simulated clock by whole seconds and runs every task that comes due;
        // nothing really sleeps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    // 表示中のダイアログのメッセージ (なければnull)
    protected String dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
    }

    protected void answer(int which) {
        // which is a DialogInterface button constant such as BUTTON_POSITIVE, and a dialog must
        // already have been created.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    protected void click(int id) {
        // performClick runs the view's click listener as a real tap would; the looper is then
        // drained.
        m_Main.findViewById(id).performClick();
        idle();
    }

    protected String text(int id) {
        return ((TextView) m_Main.findViewById(id)).getText().toString();
    }

    protected List<String> rows() {
        ListView list = m_Main.findViewById(R.id.listView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Assumes every adapter item is a String.
            rows.add((String) list.getItemAtPosition(i));
        }
        return rows;
    }

    protected int checkedRow() {
        return ((ListView) m_Main.findViewById(R.id.listView)).getCheckedItemPosition();
    }

    protected void tap(String row) {
        ListView list = m_Main.findViewById(R.id.listView);
        int position = rows().indexOf(row);
        // Builds the row view from the adapter and clicks it by position, so the row only has to
        // be present in the adapter, not laid out on screen.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    protected void radio(int id) {
        ((RadioButton) m_Main.findViewById(id)).setChecked(true);
        idle();
    }

    // 次に開かれた画面のIntent (requestCodeを確かめる)
    protected Intent started(int requestCode) {
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(m_Main).getNextStartedActivityForResult();
        // Fails the test when the next activity was started with a different request code.
        assertEquals(requestCode, next.requestCode);
        return next.intent;
    }

    // 設定画面を開いて操作し、閉じた結果を MainActivity に返す
    protected DefineParamActivity settings(Consumer<DefineParamActivity> user) {
        Intent intent = started(1);
        // The settings screen receives the very intent MainActivity sent, so it sees the same
        // extras.
        ActivityController<DefineParamActivity> screen = Robolectric.buildActivity(DefineParamActivity.class, intent).setup();
        DefineParamActivity param = screen.get();
        user.accept(param);
        idle();
        // Hands the screen's result code and intent to MainActivity, as happens when that screen
        // finishes.
        shadowOf(m_Main).receiveResult(intent, shadowOf(param).getResultCode(), shadowOf(param).getResultIntent());
        idle();
        return param;
    }

    protected static void press(Activity screen, int id) {
        // No idle here; the caller drains the looper afterwards, as settings does.
        screen.findViewById(id).performClick();
    }

    protected String caption(int id) {
        return ((Button) m_Main.findViewById(id)).getText().toString();
    }
}
