package com.ixronix.robi.rbplayer;

import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.RadioButton;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class NinshikiList {
	private MainActivity m_Parent;

	/**
	 * Parallel arrays: index i in each describes one row, and only the first m_DataCount entries
	 * are valid. They hold 1600 rows at most.
	 */
	protected String[] m_Ninshiki;
	protected String[] m_FileName;
	protected int[] m_ID;
	protected int[] m_time;
	private int[] m_Cat;

	private static final int[] radio_id = {R.id.radio1, R.id.radio2, R.id.radio3, R.id.radio4, R.id.radio5, R.id.radio6, 
		   R.id.radio7, R.id.radio8, R.id.radio9, R.id.radio10, R.id.radio11, R.id.radio12, R.id.radio13};
	protected int m_DataCount;
	private int qbo_data_start;
	private String[] custom_standard;
	private String[] custom_special;

	protected int[] m_Mode;
	protected int m_PlayerType = 0;
	protected boolean m_SpecialMode = true;
	protected boolean m_UraVoice = false;
	
	/**
	 * A failed read of the user's list makes the parent delete that stored list.
	 */
	protected NinshikiList(MainActivity parent){
		m_Parent =parent;
		m_Ninshiki = new String[1600];
		m_FileName = new String[1600];
		m_ID = new int[1600];
		m_time = new int[1600];
		m_Cat = new int[1600];
		m_Mode = new int[1600];
		
		if (MainActivity.m_ChangeNinshiki){
			if (!ReadNinshiList(m_Parent.ninshiki_uri))
				m_Parent.delete_ninshiki_data();
		}
		else
			SetNinshiList(ninshiki_data);
	}

	protected void SetNinshiList(String[] data){
		m_DataCount = 0;
		// A row matches if its flag number shares a bit with the mask. The standard player with
		// RB2 voice uses 32 alone; otherwise bit 1 is always added, so with version 4 the mask is
		// 5 and a row flagged 33 passes.
		int mask = m_PlayerType == 0 && (MainActivity.m_VoiceVersion & MainActivity.RB2_VOICE) != 0 ? 32 : MainActivity.m_VoiceVersion | 1;
		qbo_data_start = 0;
		for (int i=0; i<data.length; i++){
			String line = data[i];
			int p = line.indexOf(',');
			// the leading number selects the voice versions a line belongs to
			if (line.charAt(0) == ',' || (Integer.parseInt(line.substring(0, p)) & mask) != 0){
				// chair mode drops the entries flagged with 0x40
				if (line.charAt(0) == ',' || !MainActivity.m_ChairMode || (Integer.parseInt(line.substring(0, p)) & 0x40) == 0){
					// Columns: 0 flags, 1 recognized text, 2 skipped, 3 file name, 4 ID, 5 time, 6
					// category, then the mode flags.
					int p2 = line.indexOf(',', p+1);
					// A row rejected by the ID test below still writes its text and file name at
					// m_DataCount; the next accepted row overwrites them.
					m_Ninshiki[m_DataCount] = line.substring(p+1, p2);
					p2 = line.indexOf(',', p2+1);
					p = line.indexOf(',', p2+1);
					m_FileName[m_DataCount] = line.substring(p2+1, p);
					m_ID[m_DataCount] = 0;;
					// An unparsable ID, time or category becomes 0, but a row with too few commas
					// throws from substring.
					try {
						m_ID[m_DataCount] = Integer.parseInt(line.substring(p+1, line.indexOf(',', p+1)));
					} catch (Exception e) {}
					// IDs above 1000 are only taken outside the standard player or with random change
					if (m_PlayerType != 0 || m_ID[m_DataCount] <= 1000 || MainActivity.m_ChangeRandom){
						// Remembers the index of the first entry with a negative ID.
						if (qbo_data_start == 0 && m_ID[m_DataCount] < 0)
							qbo_data_start = m_DataCount;
						p2 = line.indexOf(',', p+1);
						m_time[m_DataCount] = 0;;
						try {
							m_time[m_DataCount] = Integer.parseInt(line.substring(p2+1, line.indexOf(',', p2+1)));
						} catch (Exception e) {}
						p2 = line.indexOf(',', p2+1);
						m_Cat[m_DataCount] = 0;;
						try {
							m_Cat[m_DataCount] = Integer.parseInt(line.substring(p2+1, line.indexOf(',', p2+1)));
						} catch (Exception e) {}
						// Leaves p2 on the comma that closes the category column, whether or not
						// that column is empty, so the flag loop starts at the first flag.
						p2++;
						if (line.charAt(p2) != ',')
							p2 = line.indexOf(',', p2); 
						// up to 12 mode flags, one bit per column
						int sub_cat = 0;
						// The first flag ends up in the highest bit: with all 12 columns,
						// "1,0,0,..." gives 0x800. Any character other than '1' counts as 0.
						for (int ii=0; ii<12; ii++){
							sub_cat <<= 1;
							if (p2+1 < line.length()){
								if (line.charAt(p2+1) == '1') sub_cat |= 1;
								if (line.charAt(p2+1) == ',')
									p2++;
								else{
									p2 = line.indexOf(',', p2+1); 
									if (p2 == -1) break;
								}
							}
						}
						m_Mode[m_DataCount] = sub_cat;

						m_DataCount++;
					}
				}
			}
		}
	}
	
	/**
	 * Reads the list as Shift_JIS. Returns false only on IOException; a malformed row throws out
	 * of this method.
	 */
	protected boolean ReadNinshiList(Uri uri){
		try {
			ParcelFileDescriptor pfd = m_Parent.getContentResolver().openFileDescriptor(uri, "r");
			FileInputStream fis = new FileInputStream(pfd.getFileDescriptor());
			BufferedReader br = new BufferedReader(new InputStreamReader(fis, "SJIS"));
			int vMask = m_PlayerType == 0 && (MainActivity.m_VoiceVersion & MainActivity.RB2_VOICE) != 0 ? 32 : MainActivity.m_VoiceVersion | 1;

			String line;
			int p;
			m_DataCount = 0;			
			line = br.readLine();
			// The first line must exist and contain a comma.
			p = line.indexOf(',', 0);
			// files without the version header start with the custom button captions
			if (!line.substring(0, p).equals("バージョン")){
				if (custom_standard == null) custom_standard = new String[13];
				// At most 13 captions are taken; on a shorter line the later slots keep their
				// previous value or stay null.
				for (int i=0; i<13; i++){
					p = line.indexOf(',', 0);
					if (p == -1) {
						custom_standard[i] = line;
						break;
					}
					else{
						custom_standard[i] = line.substring(0, p);
						line = line.substring(p+1);
					}
				}
				line = br.readLine();
				if (custom_special == null) custom_special = new String[13];
				for (int i=0; i<13; i++){
					p = line.indexOf(',', 0);
					if (p == -1) {
						custom_special[i] = line;
						break;
					}
					else{
						custom_special[i] = line.substring(0, p);
						line = line.substring(p+1);
					}
				}
				// The line after the two caption lines is skipped.
				line = br.readLine();
			}
			else{
				custom_standard = standard_text;
				custom_special = special_text;
			}

			while ((line = br.readLine()) != null){
				p = line.indexOf(',');
				// A row starting with a comma has no flags and is always kept, even in chair mode.
				if (line.charAt(0) != ',' && (Integer.parseInt(line.substring(0, p)) & vMask) == 0) continue;
				if (line.charAt(0) != ',' && MainActivity.m_ChairMode && (Integer.parseInt(line.substring(0, p)) & 0x40) != 0) continue;
				int p2 = line.indexOf(',', p+1);
				m_Ninshiki[m_DataCount] = line.substring(p+1, p2);
				p2 = line.indexOf(',', p2+1);
				p = line.indexOf(',', p2+1);
				m_FileName[m_DataCount] = line.substring(p2+1, p);
				m_ID[m_DataCount] = 0;;
				try {
					m_ID[m_DataCount] = Integer.parseInt(line.substring(p+1, line.indexOf(',', p+1)));
				} catch (Exception e) {}
				if (m_PlayerType != 0 || m_ID[m_DataCount] <= 1000 || MainActivity.m_ChangeRandom){
					if (qbo_data_start == 0 && m_ID[m_DataCount] < 0)
						qbo_data_start = m_DataCount;
					p2 = line.indexOf(',', p+1);
					m_time[m_DataCount] = 0;;
					try {
						m_time[m_DataCount] = Integer.parseInt(line.substring(p2+1, line.indexOf(',', p2+1)));
					} catch (Exception e) {}
					p2 = line.indexOf(',', p2+1);
					m_Cat[m_DataCount] = 0;;
					try {
						m_Cat[m_DataCount] = Integer.parseInt(line.substring(p2+1, line.indexOf(',', p2+1)));
					} catch (Exception e) {}
					p2++;
					if (line.charAt(p2) != ',')
						p2 = line.indexOf(',', p2);
					int sub_cat = 0;
					for (int ii=0; ii<12; ii++){
						sub_cat <<= 1;
						if (p2+1 < line.length()){
							if (line.charAt(p2+1) == '1') sub_cat |= 1;
							if (line.charAt(p2+1) == ',')
								p2++;
							else{
								p2 = line.indexOf(',', p2+1); 
								if (p2 == -1) break;
							}
						}
					}
					m_Mode[m_DataCount] = sub_cat;
					m_DataCount++;					
				}
			}
			br.close();
		} catch (IOException e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Toggles between player types 0 and 1, reloads the matching list and relabels the radio
	 * buttons.
	 */
	protected void ChangeType(){
		m_PlayerType = m_PlayerType == 0 ? 1 : 0;
		if (m_PlayerType == 0){
			if (MainActivity.m_ChangeNinshiki){
				ReadNinshiList(m_Parent.ninshiki_uri);
				for (int i=0; i<13; i++){
					((RadioButton)m_Parent.findViewById(radio_id[i])).setText(custom_standard[i]);
				}
			}
			else{
				// The built-in list only relabels radios 1, 7, 8, 9, 12 and 13.
				SetNinshiList(ninshiki_data);
				((RadioButton)m_Parent.findViewById(R.id.radio1)).setText(standard_text[0]);
				((RadioButton)m_Parent.findViewById(R.id.radio7)).setText(standard_text[6]);
				((RadioButton)m_Parent.findViewById(R.id.radio8)).setText(standard_text[7]);
				((RadioButton)m_Parent.findViewById(R.id.radio9)).setText(standard_text[8]);
				((RadioButton)m_Parent.findViewById(R.id.radio12)).setText(standard_text[11]);
				((RadioButton)m_Parent.findViewById(R.id.radio13)).setText(standard_text[12]);
			}
		}
		else{
			if ((MainActivity.m_VoiceVersion & MainActivity.RB2_VOICE) != 0){
				SetNinshiList(voice2_data);
				// These captions are set only outside special mode or when a custom list is in
				// use.
				if (m_SpecialMode && !MainActivity.m_ChangeNinshiki){
				}
				else{
					((RadioButton)m_Parent.findViewById(R.id.radio1)).setText(voice2_stadard[0]);
					((RadioButton)m_Parent.findViewById(R.id.radio7)).setText(voice2_stadard[6]);
					((RadioButton)m_Parent.findViewById(R.id.radio8)).setText(voice2_stadard[7]);
					((RadioButton)m_Parent.findViewById(R.id.radio12)).setText(voice2_stadard[11]);
					((RadioButton)m_Parent.findViewById(R.id.radio13)).setText(voice2_stadard[12]);
				}
			}
			else if (m_UraVoice){
				SetNinshiList(ura_data);
				((RadioButton)m_Parent.findViewById(R.id.radio1)).setText(ura_text[0]);
				((RadioButton)m_Parent.findViewById(R.id.radio7)).setText(ura_text[1]);
				((RadioButton)m_Parent.findViewById(R.id.radio8)).setText(ura_text[2]);
				((RadioButton)m_Parent.findViewById(R.id.radio9)).setText(ura_text[3]);
				((RadioButton)m_Parent.findViewById(R.id.radio12)).setText(ura_text[4]);
				((RadioButton)m_Parent.findViewById(R.id.radio13)).setText(ura_text[5]);
			}
			else{
				SetNinshiList(voice_data);
				((RadioButton)m_Parent.findViewById(R.id.radio1)).setText(robi_text[0]);
				((RadioButton)m_Parent.findViewById(R.id.radio7)).setText((MainActivity.m_VoiceVersion & MainActivity.K2_VOICE) != 0 ? "歌/早口言葉/天気" : robi_text[1]);
				((RadioButton)m_Parent.findViewById(R.id.radio8)).setText(robi_text[2]);
				((RadioButton)m_Parent.findViewById(R.id.radio9)).setText(robi_text[3]);
				((RadioButton)m_Parent.findViewById(R.id.radio12)).setText(robi_text[4]);
				((RadioButton)m_Parent.findViewById(R.id.radio13)).setText(robi_text[5]);
			}
		}
		// The player-1 branches above relabel only radios 1, 7, 8, 9, 12 and 13, so with a custom
		// list the other radios may still show custom captions; they are reset to the standard
		// texts here.
		if (!m_SpecialMode && MainActivity.m_ChangeNinshiki && m_PlayerType == 1){
			((RadioButton)m_Parent.findViewById(R.id.radio2)).setText(standard_text[1]);
			((RadioButton)m_Parent.findViewById(R.id.radio3)).setText(standard_text[2]);
			((RadioButton)m_Parent.findViewById(R.id.radio4)).setText(standard_text[3]);
			((RadioButton)m_Parent.findViewById(R.id.radio5)).setText(standard_text[4]);
			((RadioButton)m_Parent.findViewById(R.id.radio6)).setText(standard_text[5]);
			// The RB2 branch never sets radio9, so only in that case is it restored here.
			if ((MainActivity.m_VoiceVersion & MainActivity.RB2_VOICE) != 0) ((RadioButton)m_Parent.findViewById(R.id.radio9)).setText(standard_text[8]);
			((RadioButton)m_Parent.findViewById(R.id.radio10)).setText(standard_text[9]);
			((RadioButton)m_Parent.findViewById(R.id.radio11)).setText(standard_text[10]);
		}
		if (m_SpecialMode){
			ChangeMode();
		}
		else{
			((RadioButton)m_Parent.findViewById(R.id.radio3)).setChecked(true);
		}
	}

}
