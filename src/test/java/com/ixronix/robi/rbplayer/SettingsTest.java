/*
 * Exercises the settings activity, DefineParamActivity, opened from the main screen's stop button
 * or its menu, and what the main screen does with the result. Each test runs its checks inside
 * settings() against the live activity. Afterwards it inspects the saved param file, button
 * captions, window flags and the music stream volume. The tests pin down these bytes of the param
 * file: byte 0 bit 0x80 for FlashAir, byte 1 bits 0x7c for the volume percentage, and the folder
 * path as text from byte 4.
 */
package com.ixronix.robi.rbplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** JOBS 6 (設定)、7 (ストレージボタン)、8 (音量バー)、9 (ヘルプ) */
public class SettingsTest extends AppTestBase {
    private static CheckBox check(DefineParamActivity param, int id) {
        return (CheckBox) param.findViewById(id);
    }

    private int streamVolume() {
        return ((AudioManager) m_Main.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    private int maxVolume() {
        return ((AudioManager) m_Main.getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    private boolean keepScreen() {
        // True while the main window carries FLAG_KEEP_SCREEN_ON, the setting behind
        // checkKeepScreen.
        return (m_Main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void okWritesParamFileAndTheMainScreenAppliesIt() throws Exception {
        param(0, 0x30, MainActivity.RB2_VOICE);
        start();
        assertFalse(keepScreen());
        click(R.id.buttonStop);
        settings(param -> {
            assertEquals(m_Data.getPath(), ((EditText) param.findViewById(R.id.editFolder)).getText().toString());
            check(param, R.id.checkKeepScreen).setChecked(true);
            // press is used rather than setChecked so the checkbox's click handling also runs, the
            // handling that enables or clears the dependent options.
            press(param, R.id.checkFlashAir);
            ((RadioButton) param.findViewById(R.id.time4)).setChecked(true);
            press(param, R.id.buttonOK);
        });
        byte[] saved = paramFile();
        // 0x83 carries the FlashAir bit 0x80. 0x32 is the unchanged volume 0x30 (48), with time4
        // stored as 2 in the two low bits outside the 0x7c volume mask.
        assertArrayEquals(new byte[] {(byte) 0x83, 0x32, 1, 0}, Arrays.copyOf(saved, 4));
        // Everything after the fourth byte is the folder path as text, with no terminator.
        assertEquals(m_Data.getPath(), new String(saved, 4, saved.length - 4));
        assertEquals("送信", caption(R.id.buttonPlay));
        assertTrue(keepScreen());

        // Reopening through the menu shows the options as saved, and unchecking keep-screen
        // removes the window flag again.
        shadowOf(m_Main).clickMenuItem(R.id.definition);
        settings(param -> {
            assertTrue(check(param, R.id.checkFlashAir).isChecked());
            assertTrue(((RadioButton) param.findViewById(R.id.time4)).isChecked());
            check(param, R.id.checkKeepScreen).setChecked(false);
            press(param, R.id.buttonOK);
        });
        assertFalse(keepScreen());
    }

    @Test
    public void cancelAndBackLeaveEverythingAsItWas() throws Exception {
        param(0, 0x30, MainActivity.RB2_VOICE);
        start();
        // After FlashAir is toggled, neither Cancel nor Back may change this file or the 再生
        // caption.
        byte[] before = paramFile();
        click(R.id.buttonStop);
        settings(param -> {
            press(param, R.id.checkFlashAir);
            press(param, R.id.buttonCancel);
        });
        shadowOf(m_Main).clickMenuItem(R.id.definition);
        settings(param -> {
            press(param, R.id.checkFlashAir);
            // Back finishes the settings activity without saving.
            param.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(param.isFinishing());
        });
        assertArrayEquals(before, paramFile());
        assertEquals("再生", caption(R.id.buttonPlay));
    }

    @Test
    public void storageButtonPutsTheStorageRootInTheFolderField() throws Exception {
        start();
        click(R.id.buttonStop);
        settings(param -> {
            // The expected root is the app's external files dir cut before /Android/data/, so
            // /storage/x/Android/data/pkg/files becomes /storage/x.
            String root = param.getExternalFilesDirs(null)[0].getPath();
            root = root.substring(0, root.indexOf("/Android/data/"));
            press(param, R.id.buttonStorage);
            assertEquals(root, ((EditText) param.findViewById(R.id.editFolder)).getText().toString());
            assertTrue(new File(root).isDirectory());
            // A second press with the same storage leaves the field on that root.
            press(param, R.id.buttonStorage);
            assertEquals(root, ((EditText) param.findViewById(R.id.editFolder)).getText().toString());
            // 使えないストレージは数えない
            ShadowEnvironment.setExternalStorageState("unknown");
            press(param, R.id.buttonStorage);
            // With no usable storage counted, the button only shows this toast.
            assertEquals("この機能は使えません", ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void sendOptionsEnableAndClearOneAnother() throws Exception {
        param(0, 0x30, MainActivity.RB2_VOICE);
        start();
        click(R.id.buttonStop);
        settings(param -> {
            // The ninshiki-voice and individual options stay disabled until FlashAir is on.
            // Turning FlashAir off again unchecks ninshiki-voice and disables random.
            assertFalse(check(param, R.id.checkNinshikiVoice).isEnabled());
            press(param, R.id.checkFlashAir);
            assertTrue(check(param, R.id.checkNinshikiVoice).isEnabled());
            assertTrue(check(param, R.id.checkIndividual).isEnabled());
            check(param, R.id.checkNinshikiVoice).setChecked(true);
            check(param, R.id.checkRandom).setChecked(true);
            press(param, R.id.checkFlashAir);
            assertFalse(check(param, R.id.checkNinshikiVoice).isChecked());
            assertFalse(check(param, R.id.checkRandom).isEnabled());

            // Bluetooth enables the sync-button option and disables individual sending.
            press(param, R.id.checkBluetooth);
            assertTrue(check(param, R.id.checkSyncButton).isEnabled());
            assertFalse(check(param, R.id.checkIndividual).isEnabled());
            check(param, R.id.checkRandom).setChecked(true);
            ((RadioButton) param.findViewById(R.id.radioRobi1)).setChecked(true);
            assertFalse(check(param, R.id.checkBluetooth).isChecked());
            assertFalse(check(param, R.id.checkRandom).isChecked());
            assertFalse(check(param, R.id.checkBluetooth).isEnabled());
        });
    }

    @Test
    public void draggingTheVolumeBarChangesTheSavedVolume() throws Exception {
        param(0, 0x30, MainActivity.RB2_VOICE);
        start();
        click(R.id.buttonStop);
        // The listener and the lambda write into one-element arrays, so the method can read the
        // values after settings() returns.
        boolean[] fromUser = new boolean[1];
        int[] dragged = new int[1];
        settings(param -> {
            VerticalSeekBar bar = (VerticalSeekBar) param.findViewById(R.id.volumeBar);
            assertEquals(48, bar.getProgress());
            bar.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean user) {
                    fromUser[0] = user;
                }

                public void onStartTrackingTouch(VerticalSeekBar seekBar) {
                }

                public void onStopTrackingTouch(VerticalSeekBar seekBar) {
                }
            });
            long now = SystemClock.uptimeMillis();
            float x = bar.getWidth() / 2f;
            // Dragging from the middle to the top drives the vertical bar to 100, since top is the
            // maximum. The listener must see the change flagged as coming from the user.
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, bar.getHeight() / 4f, 0));
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, 0, 0));
            assertEquals(100, bar.getProgress());
            assertTrue(fromUser[0]);
            // A touch 40% of the height from the top lands near 60, so the test accepts anything
            // strictly between 50 and 70.
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_DOWN, x, bar.getHeight() * 0.4f, 0));
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, x, bar.getHeight() * 0.4f, 0));
            assertTrue(bar.getProgress() > 50 && bar.getProgress() < 70);
            dragged[0] = bar.getProgress();
            press(param, R.id.buttonOK);
        });
        // Only bits 0x7c of the dragged value are saved, so 61 is stored as 60. The stream volume
        // is then max × 60 / 100 with integer division.
        assertEquals(dragged[0] & 0x7c, paramFile()[1] & 0xff);
        assertEquals(maxVolume() * (dragged[0] & 0x7c) / 100, streamVolume());
    }

    @Test
    public void helpOpensTheHelpPage() {
        start();
        shadowOf(m_Main).clickMenuItem(R.id.help);
        // The intent recorded for REQUEST_HELP_INFO builds WebViewActivity here, because
        // Robolectric does not launch a started activity itself.
        Intent intent = started(MainActivity.REQUEST_HELP_INFO);
        WebViewActivity help = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("ロビボイスプレイヤー操作ドキュメント", help.getTitle());
        WebView page = help.findViewById(R.id.webview_id);
        assertEquals("https://help.example/android/rbplayer/index.html", shadowOf(page).getLastLoadedUrl());
    }
}
