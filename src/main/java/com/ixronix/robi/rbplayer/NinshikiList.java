package com.ixronix.robi.rbplayer;

/*
 * Constants: file names, count limits, default selection arrays and the
 * label text arrays for the various modes.
 */
public class NinshikiList
{

	/*
	 * データ　定数値
	 */
	private static final int MAX_MODE_COUNT = 11;
	private static final int MAX_DATA_COUNT = 1600;

	private static final String NINSHIKI_FILE = "Ninshiki.csv";
	private static final String VOICE_FILE = "voice.csv";
	private static final String VOICE2_FILE = "voice2.csv";
	private static final String URA_VOICE_FILE = "ura_voice.csv";

	/**
	 * Each 13-entry label array below has exactly this many entries, one per radio slot.
	 */
	private static final int RADIO_COUNT = 13;
	/**
	 * Tied to MAX_MODE_COUNT, so changing the mode count also moves this start index (11 now).
	 */
	private static final int MODE_RADIO_START = MAX_MODE_COUNT;

	/**
	 * Holds 23 entries, the same length as default_select2.
	 */
	private static final int[] default_select1 =
	{ 0, 2, -1, -1, -1, -1, -1, -1, -1, 10, -1, -1, 10, 8, -1, 0, 15, 1, 26,
			1, 0, 0, -1 };

	private static final int[] default_select2 =
	{ 0, 2, -1, -1, -1, -1, -1, -1, -1, 7, -1, 5, 10, 7, -1, 0, 14, 1, 25,
			49, -1, 0, -1 };

	/**
	 * Holds 22 entries, one fewer than the selection default arrays.
	 */
	private static final int[] voice_default =
	{ 4, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 1, 1, 1, -1, 0, 3, -1, 4,
			0, 1 };

	//標準モード
	private static final String[] standard_text =
	{ "ロビ", "特別なモード", "あいさつ/呼びかけ", "ロビのこと", "日常会話", "特別な日", "天気", "ロボット", "アクション", "遊び", "お手伝い", "状態",
			"その他" };
	//特別モード
	private static final String[] special_text =
	{ "ロビ", "標準モード", "写真/絵本/メール", "旗上げ/危機一髪", "クイズ/じゃんけん", "かるた/川柳", "占い/ﾗｯｷｰｶﾗｰ", "タイマー/テレビ", "歌/踊り", "留守番/伝言",
			"ロビライド", "オプション", "音声" };

	private static final String[] robi2_special =
	{ "ロビ", "標準モード", "写真/絵本/メール", "旗上げ/危機一髪", "クイズ/じゃんけん", "パワーアップ", "占い/ﾗｯｷｰｶﾗｰ", "タイマー/テレビ", "歌/踊り/早口言葉",
			"留守番/伝言", "ロビライド", "Ｑ-ｂｏ", "音声" };

	/**
	 * Same labels as robi2_special, in the same order.
	 */
	private static final String[] qbo_special =
	{ "ロビ", "標準モード", "写真/絵本/メール", "旗上げ/危機一髪", "クイズ/じゃんけん", "パワーアップ", "占い/ﾗｯｷｰｶﾗｰ", "タイマー/テレビ", "歌/踊り/早口言葉",
			"留守番/伝言", "ロビライド", "Ｑ-ｂｏ", "音声" };

	/**
	 * Only 4 entries, fewer than RADIO_COUNT.
	 */
	private static final String[] flashair_text =
	{ "留守番/テレビ", "伝言/おそうじ", "プログラム/音声", "オプション" };
	//標準モード
	private static final String[] robi_text =
	{ "認識語", "歌/天気", "ロボット/状態", "誕生/アクション", "英語", "その他", "誕生シーン" };
	//特別モード
	private static final String[] robi_special =
	{ "ロビ", "標準モード", "サッカーモード", "旗上げ/危機一髪", "クイズモード", "かるた/川柳", "じゃんけんモード", "タイマーモード", "ふりかけモード",
			"留守番/テレビ", "伝言/おそうじ", "脳天気/やんちゃ", "ロビクルモード" };

	private static final String kokoro2_text = "歌/早口言葉/天気";

}
