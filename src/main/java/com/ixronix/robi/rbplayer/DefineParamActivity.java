/*
 * A settings screen: it loads the player options from MainActivity's static fields into
 * checkboxes, radio buttons, a folder field and a vertical volume bar. As connection options are
 * toggled, it enables, disables or clears the controls that depend on them. On OK it packs the
 * choices into a small binary record and writes it to app-private storage. The result stays
 * canceled unless that write succeeds. The chosen timer slot is tracked in m_RadioButton by a
 * group listener, and the storage button cycles the folder field through the device's storage
 * roots.
 */
package com.ixronix.robi.rbplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DefineParamActivity extends Activity {
	/**
	 * Timer radio button ids; a button's index here is the timer slot number. onCreate walks this
	 * array up to the length of MainActivity.interval_time, so interval_time needs no more than
	 * seven entries.
	 */
	private static final int radio_id[] = {
		R.id.time1, R.id.time2, R.id.time3, R.id.time4, R.id.time5,
		R.id.time6, 
			R.id.time7
	};
	/**
	 * Index of the checked timer button. It is saved as-is in the low bits of buf[0], where slots
	 * 0 to 6 stay below the 0x10 flag bit.
	 */
	private int		m_RadioButton;
	/**
	 * Next index into the storage path list. It persists across clicks so repeated presses of the
	 * storage button cycle through the volumes.
	 */
	private int		m_StorageNo = 0;

	/**
	 * Linear search from a view id to its index in radio_id, returning -1 for an unknown id; for
	 * example, R.id.time3 gives 2.
	 */
	private int GetButtonNo(int id) {
		for (int i=0; i<radio_id.length; i++) {
			if (radio_id[i] == id) return (i);
		}
		return (-1);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		// Any exit other than a successful OK reports cancel to the caller.
		setResult(Activity.RESULT_CANCELED);
		setContentView(R.layout.activity_param);
		if (MainActivity.m_KeepScreen == true) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			((CheckBox)findViewById(R.id.checkKeepScreen)).setChecked(true);
		}
		((EditText)findViewById(R.id.editFolder)).setText(MainActivity.m_DataFolder);
		((CheckBox)findViewById(R.id.checkFlashAir)).setChecked(MainActivity.m_FlashAir);
		((CheckBox)findViewById(R.id.checkUSB)).setChecked(MainActivity.m_USB);
		((CheckBox)findViewById(R.id.checkChair)).setChecked(MainActivity.m_ChairMode);
		((CheckBox)findViewById(R.id.checkRandom)).setChecked(MainActivity.m_ChangeRandom);
		((CheckBox)findViewById(R.id.checkChangeNinshiki)).setChecked(MainActivity.m_ChangeNinshiki);
		((CheckBox)findViewById(R.id.checkBluetooth)).setChecked(MainActivity.m_Bluetooth);
		((CheckBox)findViewById(R.id.checkIndividual)).setChecked(MainActivity.m_Individual);
		// The individual option is shown only when more than one FlashAir is counted, and is
		// usable only while FlashAir is on.
		if (MainActivity.m_FlashAirCount > 1) {
			findViewById(R.id.checkIndividual).setVisibility(View.VISIBLE);
			findViewById(R.id.checkIndividual).setEnabled(MainActivity.m_FlashAir);
		}
		if (MainActivity.m_EnableBluetooth == false) {
			findViewById(R.id.checkBluetooth).setVisibility(View.INVISIBLE);
		}
		// Voice recognition needs at least one of FlashAir, Bluetooth or USB.
		findViewById(R.id.checkNinshikiVoice).setEnabled(MainActivity.m_FlashAir | MainActivity.m_Bluetooth | MainActivity.m_USB);
		findViewById(R.id.checkSyncButton).setEnabled(MainActivity.m_Bluetooth);
		// Random change is offered only when the Robi2 voice bit is set.
		findViewById(R.id.checkRandom).setEnabled((MainActivity.m_VoiceVersion & MainActivity.RB2_VOICE) != 0);
		if ((MainActivity.m_VoiceVersion & MainActivity.RB2_VOICE) != 0) {
			((RadioButton)findViewById(R.id.radioRobi2)).setChecked(true);
		} else {
			((RadioButton)findViewById(R.id.radioRobi1)).setChecked(true);
		}
		((CheckBox)findViewById(R.id.checkVersion2)).setChecked((MainActivity.m_VoiceVersion & MainActivity.RC_VOICE) != 0);
		((CheckBox)findViewById(R.id.checkVersion3)).setChecked((MainActivity.m_VoiceVersion & MainActivity.K2_VOICE) != 0);
		((CheckBox)findViewById(R.id.checkVersion4)).setChecked((MainActivity.m_VoiceVersion & MainActivity.K2DX_VOICE) != 0);
		((CheckBox)findViewById(R.id.checkVersion5)).setChecked((MainActivity.m_VoiceVersion & MainActivity.RR_VOICE) != 0);
		((CheckBox)findViewById(R.id.checkNinshikiVoice)).setChecked(MainActivity.m_NinshikiVoice > 0 ? true : false);
		((CheckBox)findViewById(R.id.checkSyncButton)).setChecked(MainActivity.m_SyncButton);
		((RadioButton)findViewById(R.id.method1 + MainActivity.m_PlayMethod)).setChecked(true);
		// Slot 0 gets a fixed word instead of a seconds count; the other slots show
		// interval_time[i] followed by the seconds unit.
		for (int i=0; i<MainActivity.interval_time.length; i++) {
			((RadioButton)findViewById(radio_id[i])).setText(" " + (i == 0 ? "連続" : MainActivity.interval_time[i] + "秒"));
			// If m_TimerTime matches no slot, no button is checked and m_RadioButton keeps its
			// default of 0.
			if (i == MainActivity.m_TimerTime) {
				m_RadioButton = i;
				((RadioButton)findViewById(radio_id[i])).setChecked(true);
			}
		}
		((RadioGroup)findViewById(R.id.timeGroup)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// GetButtonNo returns -1 for an id outside radio_id.
				m_RadioButton = GetButtonNo(checkedId);
			}
		});
		((RadioGroup)findViewById(R.id.RobiGroup)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Bluetooth and random change need Robi2, so choosing Robi1 also unchecks them
				// rather than just greying them out.
				findViewById(R.id.checkBluetooth).setEnabled(checkedId == R.id.radioRobi2);
				findViewById(R.id.checkRandom).setEnabled(checkedId == R.id.radioRobi2);
				if (checkedId == R.id.radioRobi1) {
					((CheckBox)findViewById(R.id.checkBluetooth)).setChecked(false);
					((CheckBox)findViewById(R.id.checkRandom)).setChecked(false);
				}
			}
		});
		VerticalSeekBar seekBar = findViewById(R.id.volumeBar);
		// Only bits 0x7c of the volume are saved; for example, 57 is stored as 56, while 100
		// survives unchanged.
		seekBar.setMax(100);
		seekBar.setProgress(MainActivity.m_InitVolume);
		findViewById(R.id.buttonOK).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Settings are written before the OK result is set and the screen closes. If
				// writing fails, the screen stays open.
				if (!SaveParameters()) {
					// The result stays canceled, and the user can retry or cancel.
					Toast.makeText(DefineParamActivity.this, "設定を保存できませんでした", Toast.LENGTH_LONG).show();
					return;
				}
				// The caller gets only the OK code; the settings travel through the saved file and
				// MainActivity's fields.
				Intent intent = new Intent();
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		findViewById(R.id.buttonCancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result stays RESULT_CANCELED as set in onCreate.
				finish();
			}
		});
		findViewById(R.id.buttonStorage).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GetStorage();
			}
		});
		findViewById(R.id.checkFlashAir).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The FlashAir, Bluetooth and USB handlers share one rule: checking a connection
				// enables voice recognition (and random, with Robi2); unchecking recomputes both
				// from the other two and clears them when none is left.
				if (((CheckBox)findViewById(R.id.checkFlashAir)).isChecked()) {
					findViewById(R.id.checkIndividual).setEnabled(true);
					findViewById(R.id.checkNinshikiVoice).setEnabled(true);
					findViewById(R.id.checkRandom).setEnabled(((RadioButton)findViewById(R.id.radioRobi2)).isChecked());
				} else {
					findViewById(R.id.checkIndividual).setEnabled(false);
					boolean flag = (((CheckBox)findViewById(R.id.checkBluetooth)).isChecked() | 
									((CheckBox)findViewById(R.id.checkUSB)).isChecked());
					findViewById(R.id.checkNinshikiVoice).setEnabled(flag);
					findViewById(R.id.checkRandom).setEnabled(flag & ((RadioButton)findViewById(R.id.radioRobi2)).isChecked());
					if (flag == false) {
						((CheckBox)findViewById(R.id.checkNinshikiVoice)).setChecked(false);
						((CheckBox)findViewById(R.id.checkRandom)).setChecked(false);
					}
				}
			}
		});
		findViewById(R.id.checkBluetooth).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (((CheckBox)findViewById(R.id.checkBluetooth)).isChecked()) {
					// Bluetooth and USB both disable the individual option, even while FlashAir
					// stays checked.
					findViewById(R.id.checkIndividual).setEnabled(false);
					findViewById(R.id.checkNinshikiVoice).setEnabled(true);
					findViewById(R.id.checkSyncButton).setEnabled(true);
					findViewById(R.id.checkRandom).setEnabled(((RadioButton)findViewById(R.id.radioRobi2)).isChecked());
				} else {
					boolean flag = (((CheckBox)findViewById(R.id.checkFlashAir)).isChecked() | 
							((CheckBox)findViewById(R.id.checkUSB)).isChecked());
					findViewById(R.id.checkNinshikiVoice).setEnabled(flag);
					// Sync button is tied to Bluetooth alone.
					findViewById(R.id.checkSyncButton).setEnabled(false);
					findViewById(R.id.checkRandom).setEnabled(flag & ((RadioButton)findViewById(R.id.radioRobi2)).isChecked());
					if (flag == false) {
						((CheckBox)findViewById(R.id.checkNinshikiVoice)).setChecked(false);
						((CheckBox)findViewById(R.id.checkRandom)).setChecked(false);
					}
				}
			}
		});
		findViewById(R.id.checkUSB).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (((CheckBox)findViewById(R.id.checkUSB)).isChecked()) {
					findViewById(R.id.checkIndividual).setEnabled(false);
					findViewById(R.id.checkNinshikiVoice).setEnabled(true);
					findViewById(R.id.checkRandom).setEnabled(((RadioButton)findViewById(R.id.radioRobi2)).isChecked());
				} else {
					boolean flag = ((CheckBox)findViewById(R.id.checkFlashAir)).isChecked() |
									((CheckBox)findViewById(R.id.checkBluetooth)).isChecked();
					findViewById(R.id.checkNinshikiVoice).setEnabled(flag);
					findViewById(R.id.checkRandom).setEnabled(flag & ((RadioButton)findViewById(R.id.radioRobi2)).isChecked());
					if (flag == false) {
						((CheckBox)findViewById(R.id.checkNinshikiVoice)).setChecked(false);
						((CheckBox)findViewById(R.id.checkRandom)).setChecked(false);
					}
				}
			}
		});
		return;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		// Only key-down is handled. Back closes with the canceled result, and Enter is consumed so
		// it just hides the keyboard.
		if (e.getAction() == KeyEvent.ACTION_DOWN) {
		    switch (e.getKeyCode()) {
		    case KeyEvent.KEYCODE_BACK:
		    	finish();
		    	return (true);
		    case KeyEvent.KEYCODE_ENTER:
		    	hideKeyBord();
		    	return (true);
		    }
		}
		return super.dispatchKeyEvent(e);
	}

	private void hideKeyBord() {
	    // The folder field's window token identifies the window whose soft keyboard is hidden;
	    // HIDE_NOT_ALWAYS leaves it up if the user opened it explicitly.
	    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(findViewById(R.id.editFolder).getWindowToken(), 
				    InputMethodManager.HIDE_NOT_ALWAYS);
	    return;
	}

	private boolean SaveParameters() {
		// Bytes 0 to 3 are filled below and any further bytes up to PARAMETER_SIZE stay zero.
		byte	buf[] = new byte[MainActivity.PARAMETER_SIZE];
		// Byte 0 holds the timer slot in its low bits plus flags: 0x10 random, 0x20 chair, 0x40
		// individual, 0x80 FlashAir. For example, slot 2 with FlashAir and chair gives
		// 0x02|0x80|0x20 = 0xA2.
		buf[0] = (byte)(m_RadioButton | 
						(((CheckBox)findViewById(R.id.checkFlashAir)).isChecked() ? 0x80 : 0x00) |
						(((CheckBox)findViewById(R.id.checkChair)).isChecked() ? 0x20 : 0x00) |
						(((CheckBox)findViewById(R.id.checkRandom)).isChecked() ? 0x10 : 0x00) |
						(((CheckBox)findViewById(R.id.checkIndividual)).isChecked() ? 0x40 : 0x00));
		// Byte 1 holds 0x01 change-recognition, 0x02 keep-screen, the volume in bits 0x7c, and
		// 0x80 Bluetooth. For example, volume 57 with keep-screen gives 0x38|0x02 = 0x3A.
		buf[1] = (byte)((((CheckBox)findViewById(R.id.checkChangeNinshiki)).isChecked() ? 0x01 : 0x00) |
				  		(((CheckBox)findViewById(R.id.checkKeepScreen)).isChecked() ? 0x02 : 0x00) |
				  		(((VerticalSeekBar)findViewById(R.id.volumeBar)).getProgress() & 0x7c));
		if (((CheckBox)findViewById(R.id.checkBluetooth)).isChecked()) buf[1] |= 0x80;
		// Byte 2 ORs the MainActivity voice-version constants with 0x20 sync, 0x40 voice
		// recognition and 0x80 USB, so those constants must not use these three bits.
		buf[2] = (byte)((((RadioButton)findViewById(R.id.radioRobi2)).isChecked() ? MainActivity.RB2_VOICE : 0x00) |
		  				(((CheckBox)findViewById(R.id.checkVersion2)).isChecked() ? MainActivity.RC_VOICE : 0x00) |
		  				(((CheckBox)findViewById(R.id.checkVersion3)).isChecked() ? MainActivity.K2_VOICE : 0x00) |
		  				(((CheckBox)findViewById(R.id.checkVersion4)).isChecked() ? MainActivity.K2DX_VOICE : 0x00) |
		  				(((CheckBox)findViewById(R.id.checkVersion5)).isChecked() ? MainActivity.RR_VOICE : 0x00) |
		  				(((CheckBox)findViewById(R.id.checkSyncButton)).isChecked() ? 0x20 : 0x00) |
		  				(((CheckBox)findViewById(R.id.checkUSB)).isChecked() ? 0x80 : 0x00) | 
		  				(((CheckBox)findViewById(R.id.checkNinshikiVoice)).isChecked() ? 0x40 : 0x00));
		buf[3] = (byte)0;

		// The folder text follows the header with the platform default charset and no length or
		// terminator, so a reader takes the rest of the file as the path.
		String lastString = ((EditText)findViewById(R.id.editFolder)).getText().toString();
		// The play method (0 to 2, matching method1 to method3, which onCreate finds by adding it
		// to method1's id) is set on MainActivity right away, before the write, and is not part of
		// the record.
		if (((RadioButton)findViewById(R.id.method2)).isChecked() == true) {
			MainActivity.m_PlayMethod = 1;
		} else if (((RadioButton)findViewById(R.id.method3)).isChecked() == true) {
			MainActivity.m_PlayMethod = 2;
		} else {
			MainActivity.m_PlayMethod = 0;
		}
		// try-with-resources closes the stream on every path; any IOException from opening,
		// writing or closing returns false.
		try (FileOutputStream outFile = openFileOutput(MainActivity.file_name, MainActivity.file_mode)) {
			outFile.write(buf);
			outFile.write(lastString.getBytes());
			return (true);
		} catch (IOException e) {
		}
		return (false);
	}

	private void GetStorage() {
		// An empty list shows a toast instead. With two volumes, successive clicks fill in index
		// 0, 1, 0, and so on; the index wraps if the list has shrunk.
		List<String> list = getStoragePaths();
		if (list.size() == 0) {
			Toast.makeText(this, "この機能は使えません", Toast.LENGTH_LONG).show();
		} else {
			if (m_StorageNo >= list.size()) m_StorageNo = 0;
			((EditText)findViewById(R.id.editFolder)).setText(list.get(m_StorageNo++));
		}
	}

	private List<String> getStoragePaths() {
	    List<String> list = new ArrayList<String>();
	    // One entry per storage volume, primary first.
	    File[] files = getExternalFilesDirs(null);
	    for (int i=0; i<files.length; i++) {
	    	// an unavailable volume has a null entry
	    	if (files[i] == null) continue;
	    	// strip the app-specific "/Android/data/<package>/files" suffix to get the storage root
	    	int len = files[i].getAbsolutePath().indexOf("/Android/data/");
	    	// Requiring len > 0 skips paths without the marker (-1) or where it sits at the very
	    	// start.
	    	if (len > 0) {
	    		// For example, "/storage/emulated/0/Android/data/com.ixronix.robi.rbplayer/files"
	    		// becomes "/storage/emulated/0".
	    		list.add(files[i].getAbsolutePath().substring(0, len));
	    	}
	    }
	    return list;
	}
}
