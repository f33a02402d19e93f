/*
 * Starts MainActivity under Robolectric instead of a device and prints a text picture of the main
 * screen. The picture shows the title, the name field, all thirteen radio buttons with their
 * checked and enabled state, the list rows with the checked one marked, both button captions, and
 * any open dialog message. It then renders the whole window into a bitmap and writes it out as a
 * PNG.
 */
package com.ixronix.robi.rbplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * アプリの起動 (README の起動コマンド)。Robolectric を端末の代わりにして MainActivity を開き、
 * 画面の内容を表示して target/screen.png に保存する。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class AppHost {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks MainActivity posted during setup, so the printed state is the settled
        // one.
        shadowOf(activity.getMainLooper()).idle();
        System.out.println("== " + activity.getTitle());
        System.out.println("[" + ((TextView) activity.findViewById(R.id.textName)).getText() + "]");
        for (int id : new int[] {R.id.radio1, R.id.radio2, R.id.radio3, R.id.radio4, R.id.radio5, R.id.radio6, R.id.radio7,
                R.id.radio8, R.id.radio9, R.id.radio10, R.id.radio11, R.id.radio12, R.id.radio13}) {
            RadioButton radio = activity.findViewById(id);
            // "(*)" marks the checked button, and a trailing dash marks a disabled one.
            System.out.println((radio.isChecked() ? "(*) " : "( ) ") + radio.getText() + (radio.isEnabled() ? "" : " -"));
        }
        ListView list = activity.findViewById(R.id.listView);
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println((list.isItemChecked(i) ? " > " : "   ") + list.getItemAtPosition(i));
        }
        System.out.println("<" + ((Button) activity.findViewById(R.id.buttonPlay)).getText() + "> <"
                + ((Button) activity.findViewById(R.id.buttonStop)).getText() + ">");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only a dialog that is still showing is printed.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("!! " + shadowOf(dialog).getMessage());
        }
        View root = activity.getWindow().getDecorView();
        // NATIVE graphics mode makes the draw produce real pixels; the bitmap size comes from the
        // screen qualifiers in @Config.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The path is relative, so it resolves against the test's working directory.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("target/screen.png");
    }
}
