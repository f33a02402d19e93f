/*
 * Drives one screen where the user picks a voice entry, program or playlist from m_ListView. The
 * choice is either played locally through MediaPlayer or sent as an ID over one or more of three
 * transports: an HTTP upload to a named host (m_FlashAir), a write to a user-chosen document
 * (m_USB, through remote_uri), or BluetoothRequest (m_Bluetooth). onCreate unpacks the flag bytes
 * of the private file param.dat into the static m_ fields that every later path reads, and
 * onActivityResult repeats that unpacking when the settings screen returns. Button and list
 * handlers funnel into PlayButton, which sends one entry or starts sequential, random or playlist
 * play; those run on LoopEngine, a Handler that calls PlayTimer and then waits m_DelayTime
 * milliseconds, so each tick must set m_DelayTime. Document URIs picked with ACTION_OPEN_DOCUMENT
 * are saved as strings in small private files and reloaded on later launches.
 */
package com.ixronix.robi.rbplayer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Random;

public class MainActivity extends Activity {
    /**
     * Request code passed to requestPermissions for BLUETOOTH_ADVERTISE;
     * onRequestPermissionsResult restarts Bluetooth only when this code comes back granted.
     */
    private static final int REQUEST_BLUETOOTH_PARMISSION = 3;

    private static final String VOICE_FOLDER = "/voice/";
    /**
     * These paths are appended to m_DataFolder, so with m_DataFolder "/storage/emulated/0" the
     * check sound is "/storage/emulated/0/voice/NF/NF01.wav"; NF_FOLDER is used when
     * m_VoiceVersion has RB2_VOICE set and NINSHI_FOLDER otherwise.
     */
    public static final String NF_FOLDER = VOICE_FOLDER + "NF/";
    public static final String NINSHI_FOLDER = VOICE_FOLDER + "Ninshiki/";
    /**
     * StartProgram reads the program and sound files it uploads from this folder under
     * m_DataFolder.
     */
    public static final String PROGRAM_FOLDER = VOICE_FOLDER + "program/";
    private static final String VOICE_FILE = "NF01.wav";
    /**
     * StartPlayList opens "<row text>.txt" from this folder; each line is parsed by PlayPlayList.
     */
    public static final String PLAYLIST_FOLDER = VOICE_FOLDER + "play_list/";

    /**
     * Seconds between automatic plays, indexed by m_TimerTime (the low three bits of param.dat
     * byte 0); index 0 instead waits for each entry's own length plus a margin, as computed at the
     * end of PlayTimer.
     */
    public static final int[] interval_time = {0, 3, 5, 10, 15, 30, 60};

    /**
     * Header bytes in param.dat before the data-folder path in the current layout; GetParameters
     * reads a nonzero fourth byte as the older layout with only two header bytes.
     */
    public static final int PARAMETER_SIZE = 4;
    public static final String file_name = "param.dat";
    public static final int file_mode = Context.MODE_PRIVATE;

    private static final int DEFAULT_TIMER_TIME = 0;
    /**
     * Milliseconds added to an entry's length between automatic plays when neither m_FlashAir nor
     * m_Bluetooth is on.
     */
    private static final int INTERVAL_MERGIN = 1000;

    /**
     * Volume written into param.dat byte 1 by setFlashAir when no settings file exists; it matches
     * the 0x7c bits of the 0xb2 default used by GetParameters.
     */
    private static final int DEFAULT_INIT_VOLUME = 48;

    // 自動再生の対象外フラグ
    private static final int DISABLE_AUTO = 0x800;

    // 設定画面のリクエストID
    private static final int REQUEST_DEFINE_PARAM = 1;
    // ヘルプ画面のリクエストID
    protected static final int REQUEST_HELP_INFO = 6;
    // Flash Airの転送間隔(ms)
    private static final int SEND_INTERVAL = 3000;
    // 浦プログラム発動時のID
    private static final int URA_VOICE_ID = 1000;

    // ヘルプ画面への引き渡し
    public static final String EXTRA_REQUEST_TITLE = "request_title";
    public static final String EXTRA_REQUEST_URL = "request_url";
    private static final String HELP_TITLE = "ロビボイスプレイヤー操作ドキュメント";
    private static final String HELP_URL = "https://help.example/android/rbplayer/index.html";

    /**
     * Name and folder of the command file that SendFlashAir uploads, or whose chosen document it
     * overwrites in USB mode.
     */
    private static String REMOTE_FILENAME = "REMOTE.LOG";
    private static String REMOTE_FOLDERNAME = "ADDON";
    /**
     * StartProgram uploads .RM4 files under REMOTE_PROGRAMNAME and every other file under
     * REMOTE_SOUNDNAME.
     */
    private static String REMOTE_PROGRAMNAME = "TEMP.RM4";
    private static String REMOTE_SOUNDNAME = "TEMP.wav";
    /**
     * Size of every command buffer built by SendFlashAir; UploadLogFile uses it to tell a bare
     * command (at most this size) from a program or sound upload that needs a follow-up trigger.
     */
    private static int REMOTE_SIZE = 16;
    /**
     * Scales the time and step fields of a command: with 1000, time is doubled (2000 / 1000) and
     * the step field is 1000 / 40 = 25; SendBluetooth uses the same doubling for time.
     */
    private static short REMOTE_INTERVAL = 1000;
    /**
     * IDs sent after a successful upload of a program (REMOTE_PROGRAM_ID) or a sound
     * (REMOTE_SOUND_ID); SendFlashAir writes the full time and volume form for REMOTE_SOUND_ID
     * even in player type 0.
     */
    private static int REMOTE_PROGRAM_ID = 904;
    private static int REMOTE_SOUND_ID = 999;
    // BLE通信間隔
    private static int BLE_CODE_INTERVAL = 10000;

    private static String UPLOAD_URL = "http://flashair/upload.cgi";
    private static String UPLOAD_CGI = "/upload.cgi";
    /**
     * Text file under m_DataFolder whose first line lists host names separated by commas; onCreate
     * reads it into m_FlashAirName.
     */
    private static final String FLASHAIR_FILE = VOICE_FOLDER + "flashair";

    // FlashAir登録可能最大数
    private static int MAX_FLASHAIR_COUNT = 32;

    public static BluetoothAdapter bluetoothAdapter;

    // プログラム再生可否
    public static boolean m_ExecuteProgram = false;
    // プレイヤータイプ
    public static int RB2_VOICE   = 0x00000001;
    /**
     * Bit flags held in m_VoiceVersion (the low five bits of param.dat byte 2); within this class
     * only RB2_VOICE is tested, choosing NF_FOLDER and the Bluetooth prompt.
     */
    public static int RC_VOICE    = 0x00000002;
    public static int K2_VOICE    = 0x00000004;
    public static int K2DX_VOICE  = 0x00000008;
    public static int RR_VOICE    = 0x00000010;
    public static int m_VoiceVersion = 0;

    // 再生方法(0:手動 1:昇順 2:ランダム)
    public static int m_PlayMethod = 0;
    // タイマー間隔
    public static int m_TimerTime;
    // 初期音量
    public static int m_InitVolume;
    // ロビ設置フォルダ
    public static String m_DataFolder;
    // 画面常時点灯モード
    public static boolean m_KeepScreen;
    // FlashAir使用フラグ
    public static boolean m_FlashAir;
    /**
     * Number of valid names in m_FlashAirName; onCreate leaves it at 1 or more.
     */
    public static int     m_FlashAirCount;
    /**
     * With several hosts, true selects two buttons that send to host 0 and host 1, and false a
     * single send-to-all button; read from bit 0x40 of param.dat byte 0.
     */
    public static boolean m_Individual;
    // Bletooth使用フラグ
    public static boolean m_Bluetooth;
    // USBで接続したSDカードで送信使用フラグ
    public static boolean m_USB;
    // Bleutooth対応判定
    public static boolean m_EnableBluetooth;
    // キャリブレーションモードの有無
    public static boolean m_ChairMode;
    // RNDファイル書き込みの有無
    public static boolean m_ChangeRandom;
    // 認識語CSV変更
    public static boolean m_ChangeNinshiki;
    // ヒューマンの声で再生
    public static int m_NinshikiVoice = 0;
    // 音声データ再生兼同期毎送信
    public static boolean m_SyncButton = false;


    // ダイアログ
    protected static Dialog m_Dialog = null;
    // FlashAir名
    private String[] m_FlashAirName = new String[MAX_FLASHAIR_COUNT];
    /**
     * Index into m_FlashAirName for the next command; the send-all loop walks it upward from 0,
     * and a playlist line with a host prefix changes it.
     */
    private int         m_FlashAirNo     = 0;
    /**
     * Host index for the trigger sent after an upload completes; each trigger takes the current
     * value and increments it, so during send-all the triggers go to hosts 0, 1, 2 in completion
     * order.
     */
    private int         m_UploadNo;
    // 音声タイミング用
    public static int   m_SoundTime;

    // ListView用アダプター
    protected ArrayAdapter<String> m_ListAdapter;
    private MediaPlayer  m_Player;
    private AudioManager m_Manager;
    // 認識語リストクラス
    protected NinshikiList  m_NinshikiList = null;
    // 一覧リスト
    protected ListView m_ListView;
	protected int       m_RequsetActivity;
    /**
     * Row of m_ListView chosen by the user, or -1 for none; PlayButton refuses to send while it is
     * -1.
     */
    protected int       m_SelectItem = -1;

    /**
     * 0 when idle, 1 for sequential and 2 for random automatic play; PlayTimer picks entries only
     * when it is nonzero.
     */
    private int   m_PlayMode = 0;
    /**
     * Next row for sequential play; it is incremented right after its row is checked, so the
     * highlighted row is this value minus 1.
     */
    private int   m_CurrentListNo;
    /**
     * Set after a Bluetooth send so that PlayTimer sends one keep-alive BLE_CODE_INTERVAL
     * milliseconds later.
     */
    private boolean  m_KeepAlive = false;
    /**
     * Delay in milliseconds before the next LoopEngine tick; -1 marks the first tick of a
     * keep-alive wait and is replaced inside PlayTimer before LoopEngine reads it.
     */
    private static int  m_DelayTime  = 0;
    /**
     * True while the settings screen is open, so onStop leaves Bluetooth running.
     */
    private boolean  m_DoDefineParam = false;
    /**
     * Created on the first random pick and seeded from the clock.
     */
    private Random m_Random = null;
    /**
     * The playlist being played; non-null selects the playlist path both in PlayTimer and in the
     * stop branch of PlayButton.
     */
    private BufferedReader m_PlayListFile = null;

    /**
     * Document URIs picked by the select_ methods; each is saved in remote.dat, rnd.dat, voice.dat
     * or ninshiki.dat and reloaded by the matching get_ method or, for the CSV, in onCreate.
     */
    public Uri remote_uri = null;
    public Uri rnd_uri = null;
    public Uri voice_uri = null;
    public Uri ninshiki_uri = null;

    /**
     * Wires the UI handlers, then unpacks param.dat, restores saved URIs, prepares audio and
     * permissions, checks for the voice files and reads the host list; the Dialog is created first
     * because several of these steps show messages.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // ダイアログのインスタンス生成
        m_Dialog = new Dialog(this);

        // Android8以降はBluetoothを利用可能とする
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Bluetooth is offered only on API 26 and above; this flag picks the missing-file
            // prompt below and the transport chosen by setFlashAir.
            m_EnableBluetooth = true;
        } else {
            m_EnableBluetooth = false;
        }

        // 名前表示はフォーカス不可
		TextView cView = findViewById(R.id.textName);
		cView.setFocusable(false);

        // 種類選択ボタンを設定
        RadioGroup radioGroup = findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Changing the list type first stops any running automatic play.
                if (m_PlayMode > 0) {
                    PlayButton(false);
                }
                if (checkedId == R.id.radio1) {
                    m_NinshikiList.m_UraVoice = false;
                    m_NinshikiList.ChangeType();
                } else if (checkedId == R.id.radio2) {
                    m_NinshikiList.ChangeMode();
                } else {
                    // Any other button selects a data list by the index GetButtonNo returns,
                    // shifted down by 2.
                    m_NinshikiList.UpdateDataList(m_NinshikiList.GetButtonNo(checkedId) - 2);
                }
            }
        });

        // 再生ボタンを設定
        Button nBtn = findViewById(R.id.buttonPlay);
        nBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press starts trigger numbering at host 0.
                m_UploadNo = 0;
                m_FlashAirNo = 0;
                // FlashAirでの全体転送
                Button cn = findViewById(R.id.buttonPlay);
                // The button text, not a flag, tells the modes apart. In send-all mode the hidden
                // dummy button is clicked once per host, and performClick runs PlayButton
                // synchronously, so each send sees its own m_FlashAirNo; with three hosts the
                // sends go to hosts 0, 1 and 2, and m_FlashAirNo ends at 3.
                if (cn.getText().toString().equals(getString(R.string.text_sendall))) {
                    for (m_FlashAirNo = 0; m_FlashAirNo < m_FlashAirCount; m_FlashAirNo++) {
                        Button dmBtn = findViewById(R.id.buttonDummy);
                        dmBtn.performClick();
                    }
                } else {
                    PlayButton(true);
                }
            }
        });

        // 停止ボタンを設定
        Button nBtn2 = findViewById(R.id.buttonStop);
        nBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button sn = findViewById(R.id.buttonStop);
                // The stop button has three roles chosen by its text: text_send2 sends the
                // selected entry to host 1 and numbers triggers from 1, text_sync_button sends the
                // sync code, and anything else calls PlayButton(false), which stops play or opens
                // settings.
                if (sn.getText().toString().equals(getString(R.string.text_send2))) {
                    m_UploadNo = 1;
                    m_FlashAirNo = 1;
                    PlayButton(true);
                } else
                if (sn.getText().toString().equals(getString(R.string.text_sync_button))) {
                    SyncButton();
                } else {
                    PlayButton(false);
                }
            }
        });

        // ダミーボタンを設定
        Button dBtn = findViewById(R.id.buttonDummy);
        dBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayButton(true);
            }
        });

        // 認識語リスト
        m_ListView = findViewById(R.id.listView);
        // Rows are plain strings; the same text is looked up with FindNinshikiData and used as a
        // file name by StartPlayList and StartProgram.
        m_ListAdapter = new ArrayAdapter<String>(this, R.layout.list_row, R.id.symbol_text);
        m_ListView.setAdapter(m_ListAdapter);

        // 一覧リストボタンを設定
        m_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View vw, int position, long id) {
                // A tap first stops automatic play; a second tap on the already selected row plays
                // it, so the first tap only selects.
                if (m_PlayMode > 0) {
                    PlayButton(false);
                }
                if (m_SelectItem == position) {
                    PlayButton(true);
                } else {
                    m_SelectItem = position;
                }
            }
        });

        // 設定ファイルの読み込み
        int[] ary = new int[PARAMETER_SIZE];
        // Byte 0 holds m_FlashAir 0x80, m_Individual 0x40, m_ChairMode 0x20, m_ChangeRandom 0x10
        // and the timer index 0x07. Byte 1 holds m_Bluetooth 0x80, volume 0x7c, m_KeepScreen 0x02
        // and m_ChangeNinshiki 0x01. Byte 2 holds m_USB 0x80, m_NinshikiVoice 0x40, m_SyncButton
        // 0x20 and m_VoiceVersion 0x1f. With no file, the defaults 0, 0xb2 and RB2_VOICE give
        // Bluetooth on, volume 48 and the screen kept on.
        m_DataFolder = GetParameters(ary, false);
        m_FlashAir  = (ary[0] & 0x80) != 0;
        m_Individual= (ary[0] & 0x40) != 0;
        m_TimerTime = (ary[0] & 0x07);
        m_Bluetooth = (ary[1] & 0x80) != 0;
        // The masked value is kept as is, so volume is a multiple of 4 from 0 to 124; SetVolume
        // and the command encoders treat it as a percent.
        m_InitVolume= (ary[1] & 0x7c);
        m_VoiceVersion = (ary[2] & 0x1f);
        m_USB = (ary[2] & 0x80) != 0;
        m_ChairMode = (ary[0] & 0x20) != 0;
        m_ChangeRandom = (ary[0] & 0x10) != 0;
        m_ChangeNinshiki = (ary[1] & 0x01) != 0;
        // Label priority is play method, then any transport (send), then local play; PlayButton
        // later compares the label text to decide what to do. m_PlayMethod is not read from
        // param.dat here, so it keeps its current static value.
        if (m_PlayMethod == 1) {
            nBtn.setText(R.string.text_sequential);
        } else if (m_PlayMethod == 2) {
            nBtn.setText(R.string.text_random);
        } else if (m_FlashAir || m_Bluetooth || m_USB) {
            nBtn.setText(R.string.text_send);
        } else {
            nBtn.setText(R.string.text_play);
        }
        m_NinshikiVoice = (ary[2] & 0x40) != 0 ? 1 : 0;
        m_SyncButton  = (ary[2] & 0x20) != 0;
        // When bit 0x20 of byte 2 is set, the stop button starts out as the sync button.
        if (m_SyncButton) {
            nBtn2.setText(R.string.text_sync_button);
        }

        // 画面常時点灯モード
        m_KeepScreen = (ary[1] & 0x02) != 0;
        if (m_KeepScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // 前回の認識語CSV利用判定
        if (m_ChangeNinshiki) {
            try {
                // Restores the CSV URI saved in ninshiki.dat; if that file is missing, the custom
                // list is turned off through delete_ninshiki_data, while an empty file leaves
                // ninshiki_uri null.
                FileInputStream fis = this.openFileInput("ninshiki.dat");
                int iSize = fis.available();
                if (iSize > 0) {
                    byte[] mbuffer = new byte[iSize];
                    fis.read(mbuffer);
                    String mString = new String(mbuffer, 0, iSize);
                    ninshiki_uri = Uri.parse(mString);
                }
                fis.close();
            } catch (FileNotFoundException e) {
                delete_ninshiki_data();
            } catch (IOException e) {
            }
        }

        // 認識リスト作成処理
        m_NinshikiList = new NinshikiList(this);

        // プレイヤー初期化
        m_Player = new MediaPlayer();
        // 音声マネージャ初期化
        m_Manager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Volume keys then act on the music stream; m_Manager must be assigned before the
        // SetVolume call below, which reads it.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // 必要権限
        check_permission();

        // USB接続でREMOTE.LOGがある場合URIを取得
        if (m_USB) {
            // Loads remote_uri from remote.dat; if nothing was saved, the user is asked to pick
            // the file and m_USB is cleared in memory only, since param.dat is not rewritten here.
            get_remote_file();
        }

		// 初期音量を設定
		SetVolume();

        m_NinshikiList.ChangeMode();
        // 音声ルート検索
        File voiceFile = new File(m_DataFolder + ((m_VoiceVersion & RB2_VOICE) != 0 ? NF_FOLDER : NINSHI_FOLDER) + VOICE_FILE);
        // The prompt appears only when no transport is on and NF01.wav is missing from the voice
        // folder chosen by m_VoiceVersion; it offers Bluetooth rather than host sending when
        // Bluetooth is available and RB2_VOICE is set.
        if (!m_FlashAir && !m_Bluetooth && !m_USB && !voiceFile.exists()) {
            // 音声ファイルが見つからない場合はメッセージを表示
            String ss;
            if (m_EnableBluetooth && (m_VoiceVersion & RB2_VOICE) != 0) {
                ss = "音声ファイルが見つかりません。\n音声ファイルを使わずBletoothで通信しますか？\n";
            } else {
                ss = "音声ファイルが見つかりません。\n音声ファイルを使わずFlashAirで通信しますか？\n";
            }
    		ss = ss.concat("音声ファイルを使う場合はロビのココロからvoiceフォルダーを\n\"");
    		ss = ss.concat(m_DataFolder);
    		ss = ss.concat("\"にコピーしてください。");
            m_Dialog.show(1, ss);
    	}

        // FlashAir名を読み込み
        try {
            // Only the first line of the file is used; a missing file, an empty file or a read
            // error falls back to a single host named "flashair".
            FileInputStream fileStream = new FileInputStream(m_DataFolder + FLASHAIR_FILE);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileStream));
            // 最初の一行のみを取得
            String strBuf = bufferedReader.readLine();
            bufferedReader.close();
            if (strBuf == null) {
                throw new IOException("empty");
            }
            int index = 0;
            int sindex = 0;
            m_FlashAirCount = 0;
            // Splits on commas: for "a,b,c" the loop stores "a" and "b", stops when no comma is
            // left, and the line after the loop stores the tail "c", giving a count of 3; a line
            // with no comma gives one name.
            while (m_FlashAirCount < MAX_FLASHAIR_COUNT) {
                index = strBuf.indexOf(',',index);
                if (index == -1) {
                    break;
                }
                m_FlashAirName[m_FlashAirCount] = strBuf.substring(sindex, index);
                m_FlashAirCount++;
                sindex = index + 1;
                index ++;
            }
            m_FlashAirName[m_FlashAirCount++] = strBuf.substring(sindex);
        } catch (IOException e) {
            // If the file cannot be read or is empty, one card named "flashair" is used.
            m_FlashAirName[0] = "flashair";
            m_FlashAirCount = 1;
        }
        // The multi-host labels replace the ones set earlier only when host mode is on and more
        // than one name was read.
        if (m_FlashAirCount > 1) {
            if (m_FlashAir) {
                if (m_Individual) {
                    // 個別転送名の変更
                    nBtn.setText(R.string.text_send1);
                    nBtn2.setText(R.string.text_send2);
                } else {
                    // 全体転送の表示
                    nBtn.setText(R.string.text_sendall);
                }
            }
        }
    }

    /**
     * An empty argument only stops playback. Any other value is a file name resolved under
     * NF_FOLDER or NINSHI_FOLDER for player type 0 and directly under VOICE_FOLDER otherwise; the
     * label shows the part after the last slash, and errors are only logged.
     */
    protected void PlaySound(String ss) {

        // 音声再生
        String name = ss;
        if (ss.lastIndexOf('/') != -1) {
            name = ss.substring(ss.lastIndexOf('/') + 1);
        }
        TextView cText = findViewById(R.id.textName);
        cText.setText(name);
        try {
            if (ss == "") {
                if (m_Player.isPlaying()) {
                    m_Player.stop();
                }
            } else {
                // reset returns the player to its idle state, so a new source can be set even
                // while a sound is playing.
                m_Player.reset();
                String ss2 = m_NinshikiList.m_PlayerType == 0 ? m_DataFolder + ((m_VoiceVersion & RB2_VOICE) != 0 ? NF_FOLDER : NINSHI_FOLDER) + ss : m_DataFolder + VOICE_FOLDER + ss;
                m_Player.setDataSource(ss2);
                // prepare loads the file synchronously on the calling thread, which is the UI
                // thread for every caller in this class.
                m_Player.prepare();
                m_Player.start();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the 16-byte command for one entry and delivers it either by uploading REMOTE.LOG to
     * host number flashAir or by overwriting the document at remote_uri; for player type 0 only
     * the last three decimal digits of the ID are sent, so 3005 becomes 5.
     */
    protected void SendFlashAir(int flashAir, int symbol, int time) {
        int id = symbol;
        
        if(m_NinshikiList.m_PlayerType == 0){
            id = symbol%1000;
        }
        TextView cText = findViewById(R.id.textName);
        cText.setText(String.valueOf(symbol));
        // byte型(-128～127)になるので、あえてunsignedに
        int i = 0;
        byte[] send_buffer = new byte[REMOTE_SIZE];
        // Layout: bytes 0-1 are the marker and bytes 2-3 the ID, low byte first; the full form
        // adds time at 4-5, step at 6-7 and volume at 8-9, and the remaining bytes stay zero.
        send_buffer[i++] = (byte)0xff;
        send_buffer[i++] = (byte)0xff;
        send_buffer[i++] = (byte)(id % 256);
        send_buffer[i++] = (byte)(id / 256);
        // Player type 0 entries other than REMOTE_SOUND_ID carry only marker fe ff and the ID. A
        // full-form example for player type 1, ID 5, time 3 and volume 48 is ff ff 05 00 06 00 19
        // 00 02 00 followed by six zeros, because 3 * 2 = 6, 1000 / 40 = 25 and (100 - 48) / 20 =
        // 2.
        if(m_NinshikiList.m_PlayerType == 0 && symbol != REMOTE_SOUND_ID){
            // ID音声コード
            send_buffer[0] = (byte)0xfe;
        } else {
            time = (short)(time * (2000 / REMOTE_INTERVAL));
            send_buffer[i++] = (byte)(time % 256);
            send_buffer[i++] = (byte)(time / 256);
            time = REMOTE_INTERVAL / 40;
            send_buffer[i++] = (byte)(time % 256);
            send_buffer[i++] = (byte)(time / 256);
            // Volume 0 is sent as ff ff instead of a level.
            if (m_InitVolume == 0) {
                // 無音
                send_buffer[i++] = (byte)0xff;
                send_buffer[i++] = (byte)0xff;
            } else {
                int level = (100 - m_InitVolume) / 20;
                send_buffer[i++] = (byte)(level % 256);
                send_buffer[i++] = (byte)(level / 256);
            }
        }

        if (m_FlashAir) {
            UploadLogFile(m_FlashAirName[flashAir], REMOTE_FILENAME, REMOTE_FOLDERNAME, send_buffer);
        } else if (remote_uri == null) {
            m_Dialog.show(2, REMOTE_FILENAME + "が設定されていません。\n" + REMOTE_FILENAME + "(" + REMOTE_FOLDERNAME + ")を設定してください。");
        } else {
            try (ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(remote_uri, "w")) {
                FileOutputStream fileOutputStream = new FileOutputStream(pfd.getFileDescriptor());
                fileOutputStream.write(send_buffer);
                fileOutputStream.flush();
                // sync pushes the written bytes to the storage behind the descriptor before it is
                // closed.
                fileOutputStream.getFD().sync();
                fileOutputStream.close();
            } catch (Exception e) {
                m_Dialog.show(2, "リモートファイルの書込みに失敗しました\n" + REMOTE_FILENAME + "(" + REMOTE_FOLDERNAME + ")の再設定を行いますか?");
            }
        }
    }

     private void get_remote_file()
     {
        try {
            // Reads back the URI string that onActivityResult saved for request 12345.
            FileInputStream fis = this.openFileInput("remote.dat");
            int iSize = fis.available();
            byte[] mbuffer = new byte[iSize];
            fis.read(mbuffer);
            String mString = new String(mbuffer, 0, iSize);
            remote_uri = Uri.parse(mString);
            fis.close();
        } catch (FileNotFoundException e) {
            m_Dialog.show(2, "USB接続されたロビのSDカードからREMOTE.LOG(ADDON)を選択してください。");
            m_USB = false;
        } catch (IOException e) {
        }
     }

    /**
     * Same as get_remote_file, for rnd_uri, but no mode is turned off when nothing was saved.
     */
    public void get_rnd_file()
    {
        try {
            FileInputStream fis = this.openFileInput("rnd.dat");
            int iSize = fis.available();
            byte[] mbuffer = new byte[iSize];
            fis.read(mbuffer);
            String mString = new String(mbuffer, 0, iSize);
            rnd_uri = Uri.parse(mString);
            fis.close();
        } catch (FileNotFoundException e) {
            m_Dialog.show(3, "USB接続されたロビのSDカードからRND.BINを選択してください。");
        } catch (IOException e) {
        }
     }

    /**
     * Same as get_rnd_file, for voice_uri, which StartProgram writes to in USB mode.
     */
    public void get_voice_file()
    {
        try {
            FileInputStream fis = this.openFileInput("voice.dat");
            int iSize = fis.available();
            byte[] mbuffer = new byte[iSize];
            fis.read(mbuffer);
            String mString = new String(mbuffer, 0, iSize);
            voice_uri = Uri.parse(mString);
            fis.close();
        } catch (FileNotFoundException e) {
            m_Dialog.show(4, "USB接続されたロビのSDカードからTEMP.wav(ADDON)を選択してください。");
        } catch (IOException e) {
        }
     }

    // ランダム値書き込み（FlashAir用)
    private void ChangeRndFile(Byte id) {

        // 初期化ファイル書き込み
        if (m_FlashAir) {
            // In host mode the single byte is uploaded as RND.BIN to the current m_FlashAirNo
            // host; the empty folder name gives UPDIR=/. Otherwise it overwrites the document at
            // rnd_uri.
            byte[] send_buffer = new byte[1];
            send_buffer[0] = id;
            UploadLogFile(m_FlashAirName[m_FlashAirNo], "RND.BIN", "", send_buffer);
        } else {
            try (ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(rnd_uri, "w")) {
                FileOutputStream fileOutputStream = new FileOutputStream(pfd.getFileDescriptor());
                fileOutputStream.write(id);
                fileOutputStream.flush();
                fileOutputStream.getFD().sync();
                fileOutputStream.close();
            } catch (Exception e) {
                m_Dialog.show(3, "ランダム値ファイルの書込みに失敗しました\nRND.BINの再設定を行いますか?");
            }
        }
    }
    
    // Flash Airプログラムアップロード
    private boolean UploadLogFile(final String appName, final String fileName, final String folderName, final byte[] send_buffer) {

        // Runs two HTTP steps off the UI thread. The request with WRITEPROTECT=OFF and UPDIR must
        // answer SUCCESS in any letter case, or the result is -1; a failed upload of params[1]
        // under the name in params[0] gives -2. Success gives 2 for payloads larger than
        // REMOTE_SIZE and 1 otherwise. appName and folderName are fixed when the task is created,
        // so later changes of m_FlashAirNo do not redirect it.
        new AsyncTask<byte[], Void, Integer>() {
            @Override protected Integer doInBackground(byte[]... params) {

                final String uploadUrl = "http://"+appName+UPLOAD_CGI;
                String fileAttr = "?WRITEPROTECT=OFF&UPDIR=/" + folderName;

                // 書込み保護の解除とアップロード先の設定
                String responseString = FlashAirRequest.getString(uploadUrl + fileAttr);
                responseString = responseString.toUpperCase(Locale.getDefault());
                if (!responseString.equals("SUCCESS")) {
                    return -1;
                } else {
                    // ファイルを転送する
                    if (!FlashAirRequest.upload(uploadUrl, new String(params[0]), params[1])) {
                        return -2;
                    }
                }
                return params[1].length > REMOTE_SIZE ? 2 : 1;
            }

            // Runs on the UI thread. Errors show a dialog, and a result of 2 sends the trigger
            // that starts the uploaded program or sound: REMOTE_SOUND_ID with m_SoundTime for a
            // sound, REMOTE_PROGRAM_ID with time 0 for a program. The trigger's own 16-byte upload
            // returns 1, which ends the chain.
            @Override protected void onPostExecute(Integer result) {

                if (result < 0) {
                    ResultFlashAir(result);
                } else if (result > 1) {
                    if (m_SoundTime > 0) {
                        SendFlashAir(m_UploadNo++, REMOTE_SOUND_ID, m_SoundTime);
                    } else {
                        SendFlashAir(m_UploadNo++, REMOTE_PROGRAM_ID, 0);
                    }
                }
            }
        }.execute(fileName.getBytes(), send_buffer);
        // Returns true regardless of outcome; failures are reported only through onPostExecute.
        return true;
    }

    /**
     * -2 means the upload itself failed; any other negative value means the first request did not
     * answer SUCCESS.
     */
    public static void ResultFlashAir(Integer result) {

        if (result < 0) {
            m_Dialog.show(0, result == -2 ? "Flash Airへのアップロードに失敗しました" : "Flash Airと接続できません。\nWi-Fi設定を確認してください。");
        }
    }

    /**
     * Maps an entry to a BluetoothRequest code. Player types above 0 send the ID plus 0x0681, a
     * volume level of (100 - volume) / 20 and the time doubled; player type 0 sends the last three
     * digits plus 0x0481.
     */
    protected void SendBluetooth(int symbol, int time) {
        int id, parameter = -1;
        short volume = 0;
        
        if (m_NinshikiList.m_PlayerType > 0) {
            id = symbol + 0x0681;
            volume = (short)((100-m_InitVolume)/ 20);
            parameter = (short)(time * (2000 / REMOTE_INTERVAL));
        } else if (symbol > URA_VOICE_ID ) {
            id = symbol % 1000 + 0x0481;
            if (symbol > URA_VOICE_ID ) {
                if (symbol/1000 - 1 != 31)        // 31の場合は-1のまま
                    parameter = symbol/1000 -  1;
            } else {
                volume = -1;
                parameter = 0;
            }
        } else {
            // IDs up to and including URA_VOICE_ID send volume -1 and parameter 0.
            id = symbol + 0x0481;
            volume = -1;
            parameter = 0;
        }
        // Command 0x21 is used for IDs above URA_VOICE_ID and 0x20 for all others.
        BluetoothRequest.sendBluetooth(symbol > URA_VOICE_ID ? 0x21 : 0x20, id, parameter, volume);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (m_Bluetooth) {
            BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            // Bluetooth is started on each onStart while enabled; a null advertiser afterwards
            // means the start failed.
            BluetoothRequest.startBluetooth(bluetoothManager);
            if (BluetoothRequest.m_BluetoothLeAdvertiser == null) {
                m_Dialog.show(0, "Bluetoothが開始できません。\nBluetoothの設定がONになっている事を確認してください。");
            }
        }
    }

    @Override
    protected void onStop() {

        // 音声停止
        if (m_Player.isPlaying()) {
            m_Player.stop();
        }
        // Advertising keeps running while the settings screen covers this one, because
        // m_DoDefineParam is true until onActivityResult clears it.
        if (m_Bluetooth && !m_DoDefineParam) {
            BluetoothRequest.stopBluetooth();
        }
        super.onStop();    
    }

    /**
     * Frees the native player; m_Player must not be used after this point.
     */
    @Override
    protected void onDestroy() {
        // プレイヤーを解放
        m_Player.release();
        super.onDestroy();    
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    // Androidメニュー制御
    @Override
    public boolean onOptionsItemSelected(MenuItem mItem) {
        Intent mIntent;
        // Opening settings sets m_DoDefineParam so that onStop keeps Bluetooth alive; the help
        // screen receives its title and address as extras.
        switch (mItem.getItemId()) {
            case R.id.definition:
            /* 精度設定画面 */
            m_DoDefineParam = true;
            mIntent = new Intent(this, DefineParamActivity.class);
            startActivityForResult(mIntent, REQUEST_DEFINE_PARAM);
            return true;

            case R.id.help:
            /* Web画面表示 */
            mIntent = new Intent(this, WebViewActivity.class);
            mIntent.putExtra(EXTRA_REQUEST_TITLE, HELP_TITLE);
            mIntent.putExtra(EXTRA_REQUEST_URL, HELP_URL);
            // 詳細画面表示
            m_RequsetActivity = REQUEST_HELP_INFO;
            startActivityForResult(mIntent, REQUEST_HELP_INFO);
            return true;

        }
        return false;
    }

    // 各種Activityからの戻り値を処理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 12345 to 12348 come from the four select_ methods. Each stores the picked URI,
        // takes a persistable write grant so the URI still works after a restart, and saves the
        // URI string for the get_ methods. REQUEST_DEFINE_PARAM reloads param.dat after the
        // settings screen closes.
        boolean keepScreen, syncButton;
        if (requestCode == 12345) {
            if (resultCode == RESULT_OK) {
                // If saving the .dat file fails, the URI works for now but is not remembered on
                // the next launch.
                remote_uri = data.getData();
                getContentResolver().takePersistableUriPermission(remote_uri,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                try {
                    FileOutputStream fos = this.openFileOutput("remote.dat", Context.MODE_PRIVATE);
                    fos.write(remote_uri.toString().getBytes());
                    fos.close();
                } catch (IOException e) {
                }
            }
        } else if (requestCode == 12346) {
            if (resultCode == RESULT_OK) {
                rnd_uri = data.getData();
                getContentResolver().takePersistableUriPermission(rnd_uri,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                try {
                    FileOutputStream fos = this.openFileOutput("rnd.dat", Context.MODE_PRIVATE);
                    fos.write(rnd_uri.toString().getBytes());
                    fos.close();
                } catch (IOException e) {
                }
            }
        } else if (requestCode == 12347) {
            if (resultCode == RESULT_OK) {
                voice_uri = data.getData();
                getContentResolver().takePersistableUriPermission(voice_uri,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                try {
                    FileOutputStream fos = this.openFileOutput("voice.dat", Context.MODE_PRIVATE);
                    fos.write(voice_uri.toString().getBytes());
                    fos.close();
                } catch (IOException e) {
                }
            }
        } else if (requestCode == 12348) {
            if (resultCode == RESULT_OK) {
                ninshiki_uri = data.getData();
                getContentResolver().takePersistableUriPermission(ninshiki_uri,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                try {
                    FileOutputStream fos = this.openFileOutput("ninshiki.dat", Context.MODE_PRIVATE);
                    fos.write(ninshiki_uri.toString().getBytes());
                    fos.close();
                } catch (IOException e) {
                    // If the URI cannot be saved, the list is not reloaded.
                    return;
                }
                // CSVフォーマットチェック
                if (m_NinshikiList.ReadNinshiList(ninshiki_uri)) {
                    m_NinshikiList.m_PlayerType = 1;
                    m_NinshikiList.m_SpecialMode = true;
                    m_NinshikiList.m_UraVoice = false;
                    m_NinshikiList.ChangeType();
                    m_NinshikiList.UpdateDataList(0);

                } else {
                    delete_ninshiki_data();
                }
            } else {
                delete_ninshiki_data();
            }
        } else if (requestCode == REQUEST_DEFINE_PARAM) {
            m_DoDefineParam = false;
            if (resultCode == RESULT_OK) {
                int[] ary = new int[PARAMETER_SIZE];

    	        // Same unpacking as onCreate but in a different order; the keep-screen flag is
    	        // applied only when its state changes.
    	        m_DataFolder = GetParameters(ary, false);
                m_FlashAir  = (ary[0] & 0x80) != 0;
                m_USB  = (ary[2] & 0x80) != 0;
                m_ChairMode = (ary[0] & 0x20) != 0;
                m_ChangeRandom = (ary[0] & 0x10) != 0;
                m_ChangeNinshiki = (ary[1] & 0x01) != 0;

                // 画面常時点灯モード
                keepScreen = (ary[1] & 0x02) != 0;
                if (keepScreen) {
                    if (!m_KeepScreen) {
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        m_KeepScreen = true;
                    }
                } else {
                    if (m_KeepScreen) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        m_KeepScreen = false;
                    }
                }
                m_Individual= (ary[0] & 0x40) != 0;
                m_TimerTime = (ary[0] & 0x07);
                m_Bluetooth  = (ary[1] & 0x80) != 0;
                // startBluetooth is called only when no advertiser exists, so returning from
                // settings does not restart one that is already active.
                if (m_Bluetooth && BluetoothRequest.m_BluetoothLeAdvertiser == null) {
                    BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
                    BluetoothRequest.startBluetooth(bluetoothManager);
                }
                m_InitVolume= (ary[1] & 0x7c);
                m_VoiceVersion = (ary[2] & 0x1f);
                SetVolume();

                // A custom list that is switched on but has no CSV yet is requested through
                // m_Dialog. Otherwise a URI left over from a switched-off custom list is deleted,
                // and the list is rebuilt as player type 1 in special mode.
                if (m_ChangeNinshiki && ninshiki_uri == null) {
                    m_Dialog.show(5, "認識語データ(CSVファイル)を選択してください。");
                } else {
                    if (!m_ChangeNinshiki && ninshiki_uri != null) {
                        delete_ninshiki_data();
                    }
                    m_NinshikiList.m_PlayerType = 1;
                    m_NinshikiList.m_SpecialMode = true;
                    m_NinshikiList.m_UraVoice = false;
                    m_NinshikiList.ChangeType();
                    m_NinshikiList.UpdateDataList(0);
                }

                // ボタンテキスト表示変更
                if (m_FlashAir && m_FlashAirCount > 1) {
                } else {
                    if (m_PlayMethod == 1) {
                        Button nBtn2 = findViewById(R.id.buttonPlay);
                        nBtn2.setText(R.string.text_sequential);
                    } else if (m_PlayMethod == 2) {
                        Button nBtn2 = findViewById(R.id.buttonPlay);
                        nBtn2.setText(R.string.text_random);
                    } else if (m_FlashAir || m_Bluetooth || m_USB) {
                        Button nBtn2 = findViewById(R.id.buttonPlay);
                        nBtn2.setText(R.string.text_send);
                    } else {
                        Button nBtn2 = findViewById(R.id.buttonPlay);
                        nBtn2.setText(R.string.text_play);
                    }
                }
                m_NinshikiVoice = (ary[2] & 0x40) != 0 ? 1 : 0;
                // The stop label is rewritten only when the sync flag changes.
                if (m_SyncButton != ((ary[2] & 0x20) != 0)) {
                    syncButton = (ary[2] & 0x20) != 0;
                    Button nBtn2 = findViewById(R.id.buttonStop);
                    nBtn2.setText(syncButton ? R.string.text_sync_button : R.string.text_param);
                    m_SyncButton  = syncButton;
                }
                // With several hosts the labels follow m_Individual as in onCreate; without host
                // mode the stop button goes back to the settings label.
                if (m_FlashAirCount > 1) {
                    if (m_FlashAir) {
                        // 個別転送名の変更
                        Button nBtn2 = findViewById(R.id.buttonPlay);
                        nBtn2.setText(m_Individual ? R.string.text_send1 : R.string.text_sendall);

                        // 個別転送名の変更
                        nBtn2 = findViewById(R.id.buttonStop);
                        nBtn2.setText(m_Individual ? R.string.text_send2 : R.string.text_param);
                    } else {
                        Button nBtn2 = findViewById(R.id.buttonStop);
                        nBtn2.setText(R.string.text_param);
                    }
                }
                // Turning USB off forgets remote_uri, so the file is asked for again when USB is
                // turned back on.
                if (m_USB) {
                    if (remote_uri == null) {
                        m_Dialog.show(2, "USB接続されたロビのSDカードからREMOTE.LOG(ADDON)を選択してください。");
                    }
                } else {
                    remote_uri = null;
                }

                // Permissions are checked again because the transport flags may have changed.
                check_permission();
            }
        }
    }

    // タイマーイベント開始処理
    private void StartTimer(boolean enable) {
		// タイマー制御
		if (enable) {
			// LoopEngine is created on first use and then reused; start runs the first tick
			// immediately, and stop only prevents the next tick from being scheduled.
			if (loopEngine == null) {
                loopEngine = new LoopEngine();
                }
				loopEngine.start();
			} else {
				if (loopEngine != null) {
					loopEngine.stop();
			}
		}
	}

    private LoopEngine loopEngine = null;

    /**
     * Scales the percent to the stream range with integer division: a maximum of 15 and volume 48
     * give 15 * 48 / 100 = 7.
     */
    private void SetVolume() {
        int mx = m_Manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        m_Manager.setStreamVolume(AudioManager.STREAM_MUSIC, mx * m_InitVolume / 100, 0);
    }

    /**
     * BLUETOOTH_ADVERTISE is requested only above API 30 with Bluetooth on. Storage read access is
     * requested when local files are played, meaning neither Bluetooth nor host mode is on, or the
     * human voice is enabled.
     */
    private void check_permission() {
        if (m_Bluetooth) {
            // Android12以上は許可が必要
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                if (checkSelfPermission(android.Manifest.permission.BLUETOOTH_ADVERTISE) != PackageManager.PERMISSION_GRANTED) {
                    String [] permission = {
                        android.Manifest.permission.BLUETOOTH_ADVERTISE
                    };
                    requestPermissions(permission, REQUEST_BLUETOOTH_PARMISSION);
                }
            }
        }
        if ((!m_Bluetooth && !m_FlashAir) || m_NinshikiVoice != 0) {
            if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                shouldShowRequestPermissionRationale(android.Manifest.permission.READ_EXTERNAL_STORAGE);
                String [] permission = {
                    android.Manifest.permission.READ_EXTERNAL_STORAGE
                };
                requestPermissions(permission, 0);
            }
        }
    }

    // Bluetooth権限が許可されたらBluetoothを開始し直す
    @Override
    public void onRequestPermissionsResult(int rqc, String[] perm, int[] gres) {
        super.onRequestPermissionsResult(rqc, perm, gres);
        // On a grant the advertiser is dropped and Bluetooth is started again, since the earlier
        // start ran before the permission was given.
        if (rqc == REQUEST_BLUETOOTH_PARMISSION && gres.length > 0 && gres[0] == PackageManager.PERMISSION_GRANTED) {
            BluetoothRequest.m_BluetoothLeAdvertiser = null;
            BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            BluetoothRequest.startBluetooth(bluetoothManager);
        }
    }

    public void select_remote_file()
    {
        // All four pickers open any document type, and the request code routes the result to the
        // matching branch of onActivityResult.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*"); 
        intent.putExtra(Intent.EXTRA_TITLE, "REMOTE.LOG");
        startActivityForResult(intent, 12345); 
    }

    public void select_random_file()
    {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*"); 
        intent.putExtra(Intent.EXTRA_TITLE, "RND.LOG");
        startActivityForResult(intent, 12346); 
    }

    public void select_voice_file()
    {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*"); 
        intent.putExtra(Intent.EXTRA_TITLE, "TEMP.wav");
        startActivityForResult(intent, 12347); 
    }

    public void select_ninshiki_file()
    {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*"); 
        intent.putExtra(Intent.EXTRA_TITLE, "Ninshiki.csv");
        startActivityForResult(intent, 12348); 
    }

    /**
     * Turns the custom list off in memory and removes the saved URI file; param.dat is not changed
     * here.
     */
    public void delete_ninshiki_data()
    {
        ninshiki_uri = null;
        m_ChangeNinshiki = false;
        try {
            File file = new File(getFilesDir(), "ninshiki.dat");
            file.delete();
        } catch (Exception e) {
        }
    }

    /**
     * Sends symbol 1 with time 0 to each active transport; for player type 0, SendFlashAir turns
     * this into the short fe ff form with ID 1. The Bluetooth send also arms the keep-alive timer.
     */
    private void SyncButton() {
        if (m_FlashAir || m_USB) {
            SendFlashAir(m_FlashAirNo, 1, 0);
        }
        if (m_Bluetooth) {
            SendBluetooth(1, 0);
            m_KeepAlive = true;
            m_DelayTime = -1;
            StartTimer(true);
        }
    }

    // 再生/停止ボタン処理
    private void PlayButton(boolean start) {
        // Without host or USB mode, any local sound is stopped first and handling continues. With
        // one of them on and m_ExecuteProgram set, a start uploads the selected row as a program
        // instead.
        if (!m_FlashAir && !m_USB) {
            PlaySound("");
        } else if (m_ExecuteProgram && start) {
            // プログラム再生
            if (m_SelectItem == -1) {
                m_Dialog.show(0, "再生する音声ファイルを一覧から選んでください");
                return;
            }
            // The row text is used as the file name under PROGRAM_FOLDER.
            String ss = (String) m_ListView.getItemAtPosition(m_SelectItem);
            StartProgram(ss);
            return;
        }
        // 再生/停止ボタン初期設定
        Button cn = findViewById(R.id.buttonPlay);
        String cText = cn.getText().toString();
        if (start) {
            // The label decides the action: play and send labels send the selected entry once,
            // while sequential and random labels start automatic play.
            if (cText.equals(getString(R.string.text_play)) 
             || cText.equals(getString(R.string.text_send))
             || cText.equals(getString(R.string.text_sendall))
             || cText.equals(getString(R.string.text_send1))) {
                // 再生ボタン
                if (m_SelectItem == -1) {
                    m_Dialog.show(0, "再生する音声を一覧から選んでください");
                    return;
                }
                String ss = (String) m_ListView.getItemAtPosition(m_SelectItem);
                // FindNinshikiData gives the entry index for the row text, or -1, in which case
                // nothing is sent.
                int id = m_NinshikiList.FindNinshikiData(ss);
                // An entry whose ID equals URA_VOICE_ID is not sent; selecting it switches the
                // list to its alternate set.
                if (id != -1 && m_NinshikiList.m_ID[id] == URA_VOICE_ID) {
                    // 浦プログラム発動トリガー
                    m_NinshikiList.m_UraVoice = true;
                    m_NinshikiList.ChangeType();
                    m_NinshikiList.UpdateDataList(0);
                    return;
                }
                if (id != -1) {
                    // ヒューマンの声
                    if (m_NinshikiVoice > 0 && m_NinshikiList.m_PlayerType == 0
                     && (m_Bluetooth || m_USB ||(m_FlashAir && (m_FlashAirCount <= 1 || m_Individual || m_FlashAirNo == 0)))) {
                        PlaySound(m_NinshikiList.m_FileName[id]);
                        if (m_NinshikiList.m_time[id] > 1) {
                            try {
                                Thread.sleep((m_NinshikiList.m_time[id] -1)* 1000);
                            } catch (Exception e) {
                            }
                        }
                    }

                    // ランダム値の書き込み
                    if ((m_FlashAir || m_USB) && m_NinshikiList.m_PlayerType == 0) {
                        if (m_NinshikiList.m_ID[id] > 1000) {
                            byte nn = (byte)(m_NinshikiList.m_ID[id]/1000 - 1);
                            ChangeRndFile(Byte.valueOf(nn == 31 ? (byte)-1 : nn));
                        }
                    }
                    if (m_FlashAir || m_Bluetooth || m_USB) {
                        // Host/USB and Bluetooth are not exclusive; when both are on, both receive
                        // the command.
                        if (m_FlashAir || m_USB) {
                            SendFlashAir(m_FlashAirNo, m_NinshikiList.m_ID[id], m_NinshikiList.m_time[id]);
                        }
                        if (m_Bluetooth) {
                            SendBluetooth(m_NinshikiList.m_ID[id], m_NinshikiList.m_time[id]);
                            // 生存情報通信のためのタイマースタート
                            m_KeepAlive = true;
                            m_DelayTime = -1;
                            StartTimer(true);
                        }
                    } else {
                        PlaySound(m_NinshikiList.m_FileName[id]);
                    }
                }
                return;
            }
            // Sequential play restarts at row 0; any other label reaching this point is treated as
            // random.
            if (cText.equals(getString(R.string.text_sequential))) {
                m_PlayMode = 1;
                m_CurrentListNo = 0;
            } else {
                m_PlayMode = 2;
            }
            // The first tick runs inside StartTimer, so the first entry is sent before the stop
            // label changes.
            StartTimer(true);
            Button sn = findViewById(R.id.buttonStop);
            sn.setText(R.string.text_stop);
        } else {
            // Stopping covers three cases. An open playlist is closed; when idle, the stop button
            // acts as the settings button; and automatic play is stopped with its current row
            // unchecked.
            if (m_PlayListFile != null) {
                StartTimer(false);
                try {
                    m_PlayListFile.close();
                } catch (IOException e) {
                }
                m_PlayListFile = null;
                Button sn = findViewById(R.id.buttonStop);
                sn.setText(R.string.text_param);
            } else if (m_PlayMode == 0) {
                if (m_PlayMode == 1 && m_NinshikiList.m_SpecialMode) {
                    RadioButton rb = findViewById(R.id.radio13);
                    if (rb.isChecked()) {
                        return;
                    }
                }
                m_DoDefineParam = true;
                // 設定画面
                Intent mIntent = new Intent(MainActivity.this, DefineParamActivity.class);
                startActivityForResult(mIntent, REQUEST_DEFINE_PARAM);
            } else {
                StartTimer(false);
                if (m_PlayMode == 1 && m_CurrentListNo > 0) {
                    // m_CurrentListNo already points one past the checked row.
                    m_ListView.setItemChecked(m_CurrentListNo -1, false);
                    m_SelectItem = -1;
                }
                m_PlayMode = 0;
                Button sn = findViewById(R.id.buttonStop);
                sn.setText(m_SyncButton ? R.string.text_sync_button : R.string.text_param);
            }
        }
    }

    // タイマーイベント処理
    private void PlayTimer() {
        // Each tick first stops any local sound, then handles a pending keep-alive, a playlist
        // step or one automatic pick, and sets m_DelayTime for LoopEngine.
        PlaySound("");
        if (m_KeepAlive) {
            // BLE生存情報通信
            if (m_DelayTime == -1) {
                m_DelayTime = BLE_CODE_INTERVAL;
            } else {
                BluetoothRequest.sendKeepAlive();
            	StartTimer(false);
                m_KeepAlive = false;
            }
        }
        if (m_PlayListFile != null) {
            // true means a playlist line was handled and m_DelayTime was set; false means the file
            // has ended, so play stops.
            if (PlayPlayList()) {
                return;
            }
            PlayButton(false);
        }
        int id = 0;
        if (m_PlayMode != 0) {
            // Random mode keeps drawing until it hits an entry without DISABLE_AUTO in m_Mode.
            if (m_PlayMode == 2) {
                if (m_Random == null) {
                    m_Random = new Random(System.currentTimeMillis());
                }
                do {
                    int no = m_Random.nextInt(m_NinshikiList.m_DataCount);
                    if ((m_NinshikiList.m_Mode[no] & DISABLE_AUTO) != 0) {
                        continue;
                    }
                    id = no;
                    break;
                } while (true);
            } else {
                do {
                    // Sequential mode checks each row as it goes and skips rows that have no entry
                    // or have DISABLE_AUTO; once past the last row, play stops.
                    if (m_CurrentListNo >= m_ListView.getCount()) {
                        PlayButton(false);
                        return;
                    }
                    m_ListView.setItemChecked(m_CurrentListNo, true);
                    String ss = (String) m_ListView.getItemAtPosition(m_CurrentListNo++);
                    // With radio13 checked in a normal list whose player type is not 0, the row
                    // names a playlist, which takes over from here.
                    if (m_NinshikiList.m_PlayerType != 0 && !m_NinshikiList.m_SpecialMode && !m_NinshikiList.m_UraVoice) {
                        RadioButton rb = findViewById(R.id.radio13);
                        if (rb.isChecked()) {
                            StartPlayList(ss);
                            return;
                        }
                    }
                    id = m_NinshikiList.FindNinshikiData(ss);
                } while (id == -1 || (m_NinshikiList.m_Mode[id] & DISABLE_AUTO) != 0);
            }
            if (id != -1) {
                if (m_FlashAir || m_Bluetooth || m_USB) {
                    if (m_FlashAir || m_USB) {
                        SendFlashAir(m_FlashAirNo, m_NinshikiList.m_ID[id], m_NinshikiList.m_time[id]);
                    }
                    if (m_Bluetooth) {
                        SendBluetooth(m_NinshikiList.m_ID[id], m_NinshikiList.m_time[id]);
                    }
                } else {
                    PlaySound(m_NinshikiList.m_FileName[id]);
                }
            }
            // Timer index 0 waits for the entry itself: time 4 gives 4000 + 3000 = 7000 ms with
            // host mode or Bluetooth, and 4000 + 1000 = 5000 ms otherwise. Index 3 waits
            // interval_time[3] = 10 seconds.
            if (m_TimerTime == 0) {
                m_DelayTime = m_NinshikiList.m_time[id] * 1000 + (m_FlashAir || m_Bluetooth ? SEND_INTERVAL : INTERVAL_MERGIN);
            } else {
                m_DelayTime = interval_time[m_TimerTime] * 1000;
            }
        }
    }

    // プレイリスト再生
    private void StartPlayList(String ss) {
        try {
            // Opens "<row>.txt" from PLAYLIST_FOLDER; its first line is read by the immediate
            // first tick that StartTimer runs.
            String ss2 = m_DataFolder + PLAYLIST_FOLDER + ss + ".txt";
            m_PlayListFile = new BufferedReader(new FileReader(ss2));
        } catch (IOException e) {
            m_Dialog.show(0, "プレイリストの読み込みに失敗しました");
        }
        StartTimer(true);
        Button sn = findViewById(R.id.buttonStop);
        sn.setText(R.string.text_stop);
    }

    /**
     * Reads the next line that starts with a digit, skipping all others, and parses it as
     * [host:]id[,seconds]. After the colon two characters are skipped, so "2: 15,3" means host 2,
     * ID 15 and 3 extra seconds; host numbers are 1-based and apply only in multi-host host mode.
     */
    private boolean PlayPlayList() {
        char cChr;
        String ss;
        do {
            try {
                ss = m_PlayListFile.readLine();
            } catch (IOException e) {
                ss= null;
            }
            if (ss == null) {
                return false;
            }
        } while (ss.length() < 1 || ss.charAt(0) < '0' || ss.charAt(0) > '9');
        
        int index = 0;
        int id = 0;
        while (index < ss.length() && (cChr = ss.charAt(index)) >= '0' && cChr <= '9') {
            id = id * 10 + cChr - '0';
            index++;
        }
        if (index < ss.length() && ss.charAt(index) == ':') {
            if (m_FlashAir && m_FlashAirCount > 1 && id <= m_FlashAirCount) {
                m_FlashAirNo = id - 1;
            }
            index += 2;
            id = 0;
            while (index < ss.length() && (cChr = ss.charAt(index)) >= '0' && cChr <= '9') {
                id = id * 10 + cChr - '0';
                index++;
            }
        }
        // The extra wait defaults to 1 second, or to 3 with host mode or Bluetooth when no comma
        // is given; a leading minus shortens the total wait.
        int time = 1;
        if (index < ss.length() && ss.charAt(index) == ',') {
            index++;
            int minus = 1;
            if (index < ss.length() && ss.charAt(index) == '-') {
                index++;
                minus = -1;
            }
            time = 0;
            while (index < ss.length() && (cChr = ss.charAt(index)) >= '0' && cChr <= '9') {
                time = time * 10 + cChr - '0';
                index++;
            }
            time *= minus;
        } else if (m_FlashAir || m_Bluetooth) {
            time = 3;
        }
        // ID 0 plays nothing and only waits, so "0,5" waits 5 seconds. Other IDs match the first
        // entry whose ID modulo 1000 equals them, and that entry's time is added: "2: 15,3" with
        // time 4 waits 7 seconds.
        if (id > 0) {
            // 指定のファイルを再生
            for (index = 0; index < m_NinshikiList.m_DataCount; index++) {
                if (m_NinshikiList.m_ID[index] % 1000 == id) {
                    break;
                }
            }
            // An unknown ID stops play and closes the playlist, and true is returned so PlayTimer
            // does not stop it a second time.
            if (index == m_NinshikiList.m_DataCount) {
                PlayButton(false);
                ss = "プレイリストのID[" + String.valueOf(id) + "]の音声ファイルが存在しません。\n";
                ss = ss + (m_NinshikiList.m_PlayerType == 0 ? "Ninshiki.csv" : "voice.csv") + "を確認してください。";
                m_Dialog.show(0, ss);
                return true;
            }
            time += m_NinshikiList.m_time[index];
            if (m_FlashAir || m_Bluetooth || m_USB) {
                if (m_FlashAir || m_USB) {
                    SendFlashAir(m_FlashAirNo, m_NinshikiList.m_ID[index], m_NinshikiList.m_time[index]);
                }
                if (m_Bluetooth) {
                    SendBluetooth(m_NinshikiList.m_ID[index], m_NinshikiList.m_time[index]);
                }
            } else {
                PlaySound(m_NinshikiList.m_FileName[index]);
            }
        }
        m_DelayTime = time * 1000;
        return true;
    }

    // プログラムアップロード
    private void StartProgram(String ss) {
        // Reads the whole file from PROGRAM_FOLDER; .RM4 files are programs with no sound time,
        // and any other file is read as a WAV header.
        byte[] res_buffer;
        try {
            String ss2 = m_DataFolder + PROGRAM_FOLDER + ss;
            FileInputStream fileStream = new FileInputStream(ss2);
            int iSize = fileStream.available();
            res_buffer = new byte[iSize];
            fileStream.read(res_buffer);
            fileStream.close();
        } catch (IOException e) {
            m_Dialog.show(0, "プログラムの読み込みに失敗しました");
            return;
        }
        if (ss.endsWith(".RM4")) {
            m_SoundTime = 0;
        } else {
            // 音声時間取得
            long nn = res_buffer[4] & 0xff | (res_buffer[5] << 8) & 0xff00 | (res_buffer[6] << 16) & 0xff0000 | (res_buffer[7] << 24) & 0xff000000;
            // In a standard WAV header, bytes 4-7 hold the RIFF chunk size and bytes 28-31 the
            // byte rate, both little endian, so nn / dd is roughly the length in seconds. The
            // result is stretched by 31/30 and then 1 is added: 320036 / 32000 = 10, 10 * 31 / 30
            // = 10, giving 11.
            long dd = res_buffer[28] & 0xff | (res_buffer[29] << 8) & 0xff00 | (res_buffer[30] << 16) & 0xff0000 | (res_buffer[31] << 24) & 0xff000000;
            m_SoundTime = (int)(nn / dd) * 31 / 30 + 1;
        }

        // Host mode uploads under a fixed name and leaves the trigger to onPostExecute. Otherwise
        // the bytes overwrite the voice_uri document, and REMOTE_SOUND_ID with m_SoundTime is
        // written at once through SendFlashAir.
        if (m_FlashAir) {
            // Flash Airで転送
            UploadLogFile(m_FlashAirName[m_FlashAirNo], ss.endsWith(".RM4") ? REMOTE_PROGRAMNAME : REMOTE_SOUNDNAME, REMOTE_FOLDERNAME, res_buffer);
        } else {
            try (ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(voice_uri, "w")) {
                FileOutputStream fileOutputStream = new FileOutputStream(pfd.getFileDescriptor());
                fileOutputStream.write(res_buffer);
                fileOutputStream.flush();
                fileOutputStream.getFD().sync();
                fileOutputStream.close();
            } catch (Exception e) {
                 m_Dialog.show(4, "音声ファイルの書込みに失敗しました\nTEMP.wav(ADDON)の再設定をしますか?");
                return;
            }
            SendFlashAir(m_FlashAirNo, REMOTE_SOUND_ID, m_SoundTime);
        }
    }

    /**
     * Fills ary with the three flag bytes and returns the data folder stored after them. With a
     * zero fourth byte the path starts at byte 4; otherwise the older layout is assumed, with the
     * path from byte 2 and ary[2] set to 0. alt reads dummy.dat instead of param.dat.
     */
    private String GetParameters(int ary[], boolean alt) {

        String ss = "";
        try {
            // 設定ファイルの読み込み
            FileInputStream fileStream = this.openFileInput(alt ? "dummy.dat" : file_name);
            int iSize = fileStream.available();
            byte[] mbuffer = new byte[iSize];
            fileStream.read(mbuffer);
            // Byte 0 keeps its sign, so values above 0x7f become negative, but the bit tests on
            // ary[0] still give the same results.
            ary[0] = mbuffer[0];
            ary[1] = mbuffer[1] & 0xff;
            if (mbuffer[3] == 0) {
                ary[2] = mbuffer[2];
                ss = new String(mbuffer, 4, iSize - PARAMETER_SIZE);
            } else {
                ary[2] = 0;             // 旧バージョン
                ss = new String(mbuffer, 2, iSize - (PARAMETER_SIZE - 2));
            }
            fileStream.close();
        } catch (FileNotFoundException e) {
            // ファイルがなかった場合の初期値
            ary[0] = 0;
            ary[1] = 0xb2;
            ary[2] = RB2_VOICE;
        } catch (IOException e) {
        }
    	// An empty stored path, or no file at all, falls back to getVoicePath.
    	if (ss.length() == 0) {
   			ss = getVoicePath();
    	}
		return ss;
    }

    /**
     * Removes "/Android/data/..." from each app-specific external directory and returns the first
     * volume root that holds NF01.wav in the folder chosen by m_VoiceVersion;
     * "/storage/emulated/0/Android/data/<pkg>/files" is tested as "/storage/emulated/0". With no
     * match it returns the primary external storage path.
     */
    private String getVoicePath() {

		// 設置フォルダ
		String ss = "";
		File voiceFile;

        File[] files = getExternalFilesDirs(null);
		for( File file : files ){
			// an unavailable volume has a null entry
			if (file == null) continue;
			String path = file.getAbsolutePath();
			int len = path.indexOf("/Android/data/");
            // アプリ固有フォルダ部分("/Android/data/"以降)を除いた位置に音声ファイルがあるか確認
			if (len > 0) {
				voiceFile = new File(path.substring(0, len) + ((m_VoiceVersion & RB2_VOICE) != 0 ? NF_FOLDER : NINSHI_FOLDER) + VOICE_FILE);
				if (voiceFile.exists()) {
					ss = path.substring(0, len);
					break;
				}
			}
		}
		if (ss.length() == 0) {
			ss = Environment.getExternalStorageDirectory().getPath();
		}
        return ss;
    }

    /**
     * Turns on Bluetooth when it is available with RB2_VOICE, and host mode otherwise, then sets
     * the same bit in param.dat (0x80 of byte 1 or of byte 0), writes the file back and starts
     * Bluetooth if m_Bluetooth is set. Without a settings file it writes the four bytes 0, 48,
     * RB2_VOICE and 0; the zero fourth byte makes GetParameters read an empty path and fall back
     * to getVoicePath.
     */
    public void setFlashAir() {

        // 変更時に各設定を変更する
        if (m_EnableBluetooth && ((m_VoiceVersion & RB2_VOICE) != 0)) {
            m_Bluetooth = true;
        } else {
            m_FlashAir = true;
        }
        byte[] mbuffer;
        // 設定ファイルの読み込み
        try {
            FileInputStream fileStream = this.openFileInput(file_name);
            int iSize = fileStream.available();
            mbuffer = new byte[iSize];
            fileStream.read(mbuffer);
            fileStream.close();
        } catch (IOException e) {
            // ファイルがなかった場合の初期値
            mbuffer = new byte[PARAMETER_SIZE];
            mbuffer[0] = 0;
            mbuffer[1] = DEFAULT_INIT_VOLUME;
            mbuffer[2] = (byte) RB2_VOICE;
        }
        if (m_EnableBluetooth && ((m_VoiceVersion & RB2_VOICE) != 0)) {
            mbuffer[1] |= 0x80;
        } else {
            mbuffer[0] |= 0x80;
        }

        try {
            FileOutputStream fos = this.openFileOutput(file_name, file_mode);
            fos.write(mbuffer);
            fos.close();
        } catch (IOException e) {
        }

        if (m_Bluetooth) { 
            BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            BluetoothRequest.startBluetooth(bluetoothManager);
        }
    }

    // 一定間隔でイベントを発行
    class LoopEngine extends Handler {
        // エンジン動作フラグ
        public boolean isUpdate;

        // 動作開始
        public void start () {
            // start calls handleMessage directly, so the first PlayTimer runs synchronously on the
            // caller's thread before any delay.
            isUpdate = true;
            Message msg = new Message();
            handleMessage(msg);
        }

        // 処理を停止
        public void stop() {
            // A message already queued still arrives, but handleMessage then neither plays nor
            // reschedules.
            isUpdate = false;
        }

        // 振り替えられた処理の動作
        @Override
        public void handleMessage(Message msg) {
            // 一度キャンセル
            removeMessages(0);
            // removeMessages above keeps at most one tick queued, so calling start while running
            // does not double the rate; each tick uses the m_DelayTime that PlayTimer has just
            // set.
            if (isUpdate) {
                PlayTimer();
                // m_DelayTime後に再実行
                msg = this.obtainMessage(0);
                this.sendMessageDelayed(msg, m_DelayTime);
            }
        }
    }
}
