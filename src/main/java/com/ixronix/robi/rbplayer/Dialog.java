/*
 * Shows non-cancelable alert dialogs for MainActivity, titled with the app title. A type of 0 or
 * below gives a single OK button that does nothing. Types 1 to 5 give yes/no buttons: yes runs the
 * MainActivity action picked by type, and no acts only for type 5, where it deletes recognition
 * data. The constructor casts its context, so it must be given a MainActivity.
 */
package com.ixronix.robi.rbplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class Dialog {
	private MainActivity	m_Parent;

	protected Dialog(Context context) {
		m_Parent = (MainActivity)context;
		return;
	}

	protected void show(final int type, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(m_Parent);
		builder.setTitle(R.string.title_activity_main);
		builder.setMessage(message);
		if (type >  0) {
			builder.setPositiveButton("はい", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					if (type == 1) {
						m_Parent.setFlashAir();
					} else if (type == 2) {
						m_Parent.select_remote_file();
					} else if (type == 3) {
						m_Parent.select_random_file();
					} else if (type == 4) {
						m_Parent.select_voice_file();
					} else if (type == 5) {
						m_Parent.select_ninshiki_file();
					}
				}
			});
			builder.setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (type == 5) {
						m_Parent.delete_ninshiki_data();
					}
				}
			});
		} else {
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
				}
			});
		}
		builder.setCancelable(false);
		builder.create().show();
	}
}
