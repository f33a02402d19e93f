package com.ixronix.robi.rbplayer;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import java.io.File;

public class NinshikiList {

    protected int m_PlayerType = 0;
    protected boolean m_SpecialMode = true;
    protected boolean m_UraVoice = false;
    protected int m_DataCount;
    private int qbo_data_start;
    private int[] m_Cat;
    protected int[] m_ID;
    protected int[] m_Mode;

    protected String[] m_Ninshiki;
    private MainActivity m_Parent;

    private String[] custom_special;
    private String[] custom_standard;


    private static final int[] default_select1 = {0, 2, -1, -1, -1, -1, -1, -1, -1, 10, -1, -1, 10, 8, -1, 0, 15, 1, 26, 1, 0, 0, -1};
    private static final int[] default_select2 = {0, 2, -1, -1, -1, -1, -1, -1, -1, 7, -1, 5, 10, 7, -1, 0, 14, 1, 25, 49, -1, 0, -1};
    private static final int[] voice_default = {4, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 1, 1, 1, -1, 0, 3, -1, 4, 0, 1};
    /**
     * The order here sets the button numbers 0 to 12 used by GetButtonNo and by the label arrays.
     */
    private static final int[] radio_id = {R.id.radio1, R.id.radio2, R.id.radio3, R.id.radio4, R.id.radio5, R.id.radio6, R.id.radio7, R.id.radio8, R.id.radio9, R.id.radio10, R.id.radio11, R.id.radio12, R.id.radio13};



    // 通常/スペシャルモード切り替え
    protected void ChangeMode() {
        String[] label;

        // The mode is toggled first, so the branches below choose labels for the new mode.
        m_SpecialMode = !m_SpecialMode;

        if (m_SpecialMode) {
            if ((m_PlayerType == 1) && ((MainActivity.m_VoiceVersion & MainActivity.RB2_VOICE) != 0)) {
                label = voice2_special;
            } else if (m_UraVoice) {
                label = ura_special;
            } else if (m_PlayerType == 1) {
                label = robi_special;
            } else if (MainActivity.m_ChangeNinshiki) {
                label = custom_special;
            } else if ((MainActivity.m_VoiceVersion & MainActivity.RB2_VOICE) != 0) {
                label = !MainActivity.m_FlashAir ? qbo_special : robi2_special;
            } else {
                label = special_text;
            }
        } else {
            if ((m_PlayerType == 0) && MainActivity.m_ChangeNinshiki)
                label = custom_standard;
            else if ((m_PlayerType == 1) && ((MainActivity.m_VoiceVersion & MainActivity.RB2_VOICE) != 0))
                label = voice2_stadard;
            else
                label = standard_text;
        }

        // Every label array must hold at least 13 entries.
        for (int i = 0; i < 13; i++) {
            RadioButton radio = m_Parent.findViewById(radio_id[i]);
            radio.setText(label[i]);
        }

        // 13番目のボタンの表示切り替え
        RadioButton radio = m_Parent.findViewById(R.id.radio13);
        // radio13 is hidden only for player type 0 in special mode with no custom list, FlashAir
        // or USB.
        if (m_PlayerType != 0 || !m_SpecialMode || MainActivity.m_ChangeNinshiki || MainActivity.m_FlashAir || MainActivity.m_USB) {
            radio.setVisibility(View.VISIBLE);
        } else {
            radio.setVisibility(View.INVISIBLE);
        }

        // This must follow the loop above, or the loop would overwrite these labels.
        if (m_PlayerType != 0 && ((MainActivity.m_VoiceVersion & MainActivity.RB2_VOICE) == 0)) {
            radio = m_Parent.findViewById(R.id.radio1);
            radio.setText(robi_text[0]);
            if (m_SpecialMode) {
                if (m_UraVoice) {
                    radio = m_Parent.findViewById(R.id.radio9);
                    radio.setText(ura_text[6]);
                }
            } else {
                radio = m_Parent.findViewById(R.id.radio7);
                int voice_ver = MainActivity.m_VoiceVersion;
                if ((voice_ver & MainActivity.K2_VOICE) != 0) radio.setText("歌/早口言葉/天気");
                else radio.setText(robi_text[1]);
                radio = m_Parent.findViewById(R.id.radio8);
                radio.setText(robi_text[2]);
                radio = m_Parent.findViewById(R.id.radio9);
                radio.setText(robi_text[3]);
                radio = m_Parent.findViewById(R.id.radio12);
                radio.setText(robi_text[4]);
                radio = m_Parent.findViewById(R.id.radio13);
                radio.setText(robi_text[5]);
            }
        }
        radio = m_Parent.findViewById(R.id.radio13);
        radio.setEnabled((m_PlayerType == 0) || !m_SpecialMode || ((MainActivity.m_VoiceVersion & (MainActivity.RC_VOICE | MainActivity.RB2_VOICE)) != 0));

        radio = m_Parent.findViewById(R.id.radio6);
        radio.setEnabled(!m_SpecialMode || MainActivity.m_ChangeNinshiki || ((MainActivity.m_VoiceVersion & (MainActivity.K2DX_VOICE | MainActivity.RB2_VOICE)) != 0));

        radio = m_Parent.findViewById(R.id.radio11);
        radio.setEnabled(!m_SpecialMode || MainActivity.m_ChangeNinshiki || ((MainActivity.m_VoiceVersion & (MainActivity.RR_VOICE | MainActivity.RB2_VOICE)) != 0));

        radio = m_Parent.findViewById(R.id.radio12);
        radio.setEnabled(!m_SpecialMode || MainActivity.m_ChangeNinshiki || (MainActivity.m_VoiceVersion != 0) || (MainActivity.m_FlashAir || MainActivity.m_USB));

        // When radio3 is disabled, radio4 is checked instead, so the checked button is never a
        // disabled one.
        if (!m_SpecialMode || (m_PlayerType != 0) || MainActivity.m_ChangeNinshiki || ((MainActivity.m_VoiceVersion & MainActivity.RB2_VOICE) != 0)) {
            radio = m_Parent.findViewById(R.id.radio3);
            radio.setEnabled(true);
            radio = m_Parent.findViewById(R.id.radio3);
            radio.setChecked(true);
        } else {
            radio = m_Parent.findViewById(R.id.radio3);
            radio.setEnabled(false);
            radio = m_Parent.findViewById(R.id.radio4);
            radio.setChecked(true);
        }
    }

    // ラジオボタンIDから順序取得
    protected int GetButtonNo(int id) {

        for (int i = 0; i < 13; i++) {
            if (radio_id[i] == id) {
                return i;
            }
        }
        // Returns -1 for an ID that is not one of the 13 buttons.
        return -1;
    }

    // 認識リスト再構築
    protected void UpdateDataList(int category) {
        int i, j, mode;

        // In USB-only mode, the random and voice files are fetched only while their URIs are still
        // null.
        if (MainActivity.m_USB && !MainActivity.m_Bluetooth && !MainActivity.m_FlashAir && (m_PlayerType == 0) && m_SpecialMode) {
            if (MainActivity.m_ChangeRandom) {
                if (m_Parent.rnd_uri == null) {
                    m_Parent.get_rnd_file();
                }
            }
            if (category == 10) {
                if (m_Parent.voice_uri == null) {
                    m_Parent.get_voice_file();
                }
            }
        }
        // The list is cleared before any early return, so a failed folder lookup leaves it empty.
        m_Parent.m_ListAdapter.clear();
        // This is reset on every rebuild. Only the program folder listing sets it again.
        MainActivity.m_ExecuteProgram = false;
        if (MainActivity.m_FlashAir && (MainActivity.m_FlashAirCount > 1)) {
            if ((m_PlayerType == 1) && !m_SpecialMode && (category == 10)) {
                ((Button) m_Parent.findViewById(R.id.buttonPlay)).setText(MainActivity.m_FlashAir || MainActivity.m_Bluetooth || MainActivity.m_USB ? R.string.text_send : R.string.text_play);
                ((Button) m_Parent.findViewById(R.id.buttonStop)).setText(R.string.text_param);
            } else {
                if (MainActivity.m_Individual) {
                    ((Button) m_Parent.findViewById(R.id.buttonPlay)).setText(R.string.text_send1);
                } else {
                    ((Button) m_Parent.findViewById(R.id.buttonPlay)).setText(R.string.text_sendall);
                }
                ((Button) m_Parent.findViewById(R.id.buttonStop)).setText(MainActivity.m_Individual ? R.string.text_send2 : R.string.text_param);
            }
        } else if (MainActivity.m_PlayMethod != 0) {
            if ((m_PlayerType == 1) && !m_SpecialMode && (category == 10)) {
                ((Button) m_Parent.findViewById(R.id.buttonPlay)).setText(MainActivity.m_FlashAir || MainActivity.m_Bluetooth || MainActivity.m_USB ? R.string.text_send : R.string.text_play);
            } else if (MainActivity.m_PlayMethod == 1) {
                ((Button) m_Parent.findViewById(R.id.buttonPlay)).setText(R.string.text_sequential);
            } else if (MainActivity.m_PlayMethod == 2) {
                ((Button) m_Parent.findViewById(R.id.buttonPlay)).setText(R.string.text_random);
            }
        } else {
            ((Button) m_Parent.findViewById(R.id.buttonPlay)).setText(MainActivity.m_FlashAir || MainActivity.m_Bluetooth || MainActivity.m_USB ? R.string.text_send : R.string.text_play);
        }

        if (m_SpecialMode) { // スペシャルモード
            // Each category maps to one bit of m_Mode, counting down from 1024: category 0 uses
            // 1024, category 3 uses 128 and category 10 uses 1. Ura voice with category 0 uses
            // mask 0, so no entry is listed.
            mode = 1024;
            if (m_UraVoice && (category == 0))
                mode = 0;
            else {
                for (i = 0; i < category; i++) {
                    mode = mode >> 1;
                }
            }
            if ((m_PlayerType == 0) && (MainActivity.m_FlashAir || MainActivity.m_USB) && (category == 10)) {
                // プログラムフォルダーのファイル一覧
                File dir = new File(MainActivity.m_DataFolder + "/voice/program/");
                if (!dir.exists()) {
                    MainActivity.m_Dialog.show(0, "プログラムフォルダー[" + MainActivity.m_DataFolder + "/voice/program/]が存在しません");
                    return;
                }

                //ディレクトリ内のファイルすべて走査する
                String[] list = dir.list();
                for (String name : list) {
                    // .RM4 programs are listed only without the RB2 voice bit. .wav files are
                    // always listed.
                    if ((name.endsWith(".RM4") && ((MainActivity.m_VoiceVersion & MainActivity.RB2_VOICE) == 0)) || (name.endsWith(".wav") || name.endsWith(".WAV"))) {
                        m_Parent.m_ListAdapter.add(name);
                    }
                }
                // A single file is selected automatically. Otherwise the previous selection is
                // cleared.
                if (m_Parent.m_ListAdapter.getCount() == 1) {
                    m_Parent.m_ListView.setItemChecked(0, true);
                    m_Parent.m_SelectItem = 0;
                } else {
                    m_Parent.m_ListView.setItemChecked(m_Parent.m_SelectItem, false);
                    m_Parent.m_SelectItem = -1;
                }
                if (((MainActivity.m_VoiceVersion & MainActivity.RB2_VOICE) == 0) && (!MainActivity.m_FlashAir || (MainActivity.m_FlashAirCount <= 1)))
                    ((Button) m_Parent.findViewById(R.id.buttonPlay)).setText(R.string.text_execute);
                MainActivity.m_ExecuteProgram = true;
                return;
            } else {

                for (i = 0; i < m_DataCount; i++) {
                    // With the RB2 voice bit set, category 3 skips IDs below 1000, except 440.
                    if ((category == 3) && (m_PlayerType == 0) && ((m_SpecialMode)) && ((j = m_ID[i]) < 1000) && (j != 440) && (MainActivity.m_VoiceVersion & MainActivity.RB2_VOICE) != 0)
                        continue;
                    if ((m_Mode[i] & mode) != 0) {
                        m_Parent.m_ListAdapter.add(m_Ninshiki[i]);
                    }
                }
            }
            // Special categories use indexes 11 to 21 of the default selection tables, after the
            // 11 simple categories 0 to 10.
            category += 11;
        } else { // シンプルモード
            if (m_UraVoice && m_PlayerType == 1 && category == 10) { // オマケ音声
                for (i = 0; i < m_DataCount; i++) {
                    // 0x400 is the same bit that category 0 uses in special mode.
                    if ((m_Mode[i] & 0x400) == 0)
                        continue;
                    m_Parent.m_ListAdapter.add(m_Ninshiki[i]);
                }
                category = -1;
            } else {
                for (i = 0; i < m_DataCount; i++) {
                    // This stops at qbo_data_start, so entries from that index on are never listed
                    // here. It only holds while those entries sit at the end of the arrays.
                    if ((category == 10) && (i >= qbo_data_start) && (m_PlayerType == 0) && !m_SpecialMode) break;
                    if ((category == 10) && (m_PlayerType == 1) && !m_SpecialMode && (m_Cat[i] != 0 || m_Mode[i] != 0))
                        continue;
                    // Category 10 lists the entries that have no category (m_Cat 0) instead of
                    // matching m_Cat to 11.
                    if ((category == 10) && (m_Cat[i] == 0) && (m_PlayerType == 0 || (m_Mode[i] != 0) || (m_PlayerType != 0))) {
                        m_Parent.m_ListAdapter.add(m_Ninshiki[i]);
                        continue;
                    }

                    // m_Cat is one higher than the category, with 0 meaning no category. For
                    // example, category 2 lists entries whose m_Cat is 3.
                    if (m_Cat[i] != category + 1) {
                        continue;
                    }
                    m_Parent.m_ListAdapter.add(m_Ninshiki[i]);
                }
            }
        }

        int[] play_index = null;
        if (m_PlayerType != 0) {
            play_index = voice_default;
        } else if ((MainActivity.m_VoiceVersion & MainActivity.RB2_VOICE) != 0) {
            play_index = default_select2;
        } else {
            play_index = default_select1;
        }
        // Ura voice, or a custom list on player type 0, clears the selection instead of applying a
        // default. This is also the only path where category can be -1.
        if (!m_UraVoice && (m_PlayerType != 0 || !MainActivity.m_ChangeNinshiki)
                && (m_PlayerType != 0 || play_index[category] != -1 || m_PlayerType == 0 || voice_default[category] != -1)) {
            m_Parent.m_SelectItem = play_index[category];
            m_Parent.m_ListView.setItemChecked(m_Parent.m_SelectItem, true);
        } else {
            m_Parent.m_ListView.setItemChecked(m_Parent.m_SelectItem, false);
            m_Parent.m_SelectItem = -1;
        }
    }

    // 認識データ検索
    protected int FindNinshikiData(String name) {
        // When radio12 is checked in special mode, the search starts at qbo_data_start. A name
        // that also appears earlier then resolves to the later entry.
        int start_no = 0;
        if ((m_PlayerType == 0) && m_SpecialMode && ((RadioButton) m_Parent.findViewById(R.id.radio12)).isChecked())
            start_no = qbo_data_start;

        // Returns the first match at or after start_no, or -1 if there is none.
        for (int i = start_no; i < m_DataCount; i++) {
            if (name.equals(m_Ninshiki[i]))
                return i;
        }
        return -1;
    }

}
