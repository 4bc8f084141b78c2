/*
 * Shared constants for the app: storage folder and file names for the database and audio, the
 * request ids that ServerDataController dispatches on, the result codes it reports, intent extra
 * keys, score values, fragment switch codes, image URL prefixes and test type codes.
 */
package com.jalnotia.korean2000vocabulary.common;

public class Def {
	public final static String 		LANG_CODE_LEARNING = "ko";	
	public static final String SDCARD_FOLDER = ".jalnotia.korean2000vocabulary";
	public static final String SDCARD_DATA_FOLDER = "data";
	public static final String SDCARD_AUDIO_FOLDER = "audio";
	public static final String SDCARD_RECORD_FOLDER_NAME = "recorder";
	public final static String SDCARD_AUDIO_TMP_FILENAME = "audio.zip";
	/**
	 * This is the database file that Util.getDatabaseName returns and that the start-up check
	 * looks for and copies; SDCARD_DB_OLD is the file deleted after that copy.
	 */
	public final static String SDCARD_DB_NEW = "korean_vocabulary_v0.db";
	public final static String SDCARD_DB_OLD = "korean_vocabulary_v.db";
	
	

	//code request message
	public static final int MESS_ID_CHECK_DB_ON_START_UP = 0;
	/**
	 * ServerDataController.doInBackground reads these ids to choose its query, and they come back
	 * as the Handler message's what field.
	 */
	public static final int MESS_ID_GET_LIST_CATEGORY = 2;
	public static final int MESS_ID_GET_LIST_TOPIC = 3;
	public static final int MESS_ID_GET_ALL_LIST_PHRASE = 4;
	public static final int MESS_ID_GET_CATEGORY = 5;
	
	//result codes
	public static final int RST_CODE_OK = 200;
	/**
	 * The start-up check sets RST_CODE_FAIL_SDCARD when no storage folder has enough free space,
	 * and RST_CODE_OK is its default.
	 */
	public static final int RST_CODE_FAIL = 400;
	public static final int RST_CODE_FAIL_SDCARD = 300;
	
	
	//key extra for put on intent in Activity
	public static final String EXTRA_CATEFORY_ENTRY = "EXTRA_CATEFORY_ENTRY";
	public static final String EXTRA_PHRASE_ENTRY_POS = "EXTRA_PHRASE_ENTRY_POS";

	public static final int NUM_DAY_ALARM_LEARN_DAILY = 1;	// one day
	/**
	 * Score changes for a right or wrong answer, e.g. five correct answers add 25 points and three
	 * wrong ones take 9 away.
	 */
	public static final int NUM_SCORE_CORRECT = 5;
	public static final int NUM_SCORE_INCORRECT = -3;
	public static final int NUMBER_SCORE_MAX = 200;
	public static final int TYPE_CHANGE_FRAGMENT_PHRASE = 0;
	public static final int TYPE_CHANGE_FRAGMENT_SEARCH = 1;
	public static final int TYPE_CHANGE_FRAGMENT_FAV = 2;
	public static final int TYPE_CHANGE_FRAGMENT_SETTING = 4;
	public static final int TYPE_CHANGE_OPEN_WRITING = 5;
	public static final String URL_IMAGE_WORD = "http://203.0.113.10/dataqhouani/app/3000englishvocabulary/imgword/";
	public static final String URL_IMAGE_CATEGORY = "http://203.0.113.10/generalgkfgkhjfkfkjgkfjgkgjkeiei/imagetopic/";
	// field TYPE
    public static final int TYPE_PHRASE = 0;
    /**
     * This shares the value 0 with TYPE_PHRASE, so a single int cannot tell the two apart.
     */
    public static final int TYPE_TEST_LISTENING_CHOOSE_KOREAN = 0;
    public static final int TYPE_TEST_WORD_COMPLETE = 1;
    public static final int TYPE_TEST_WORD_COMPLETE_2 = 2;
    public static final int TYPE_TEST_WORD_COMPLETE_3 = 3;
    public static final int TYPE_TEST_LISTENING_CHOOSE_NATIVE = 6; // (NATIVE : eng, vi, id,..)
    public static final int TYPE_TEST_KOREAN_CHOOSE_NATIVE = 7;
    public static final int TYPE_TEST_NATIVE_CHOOSE_KOREAN = 8;	
    public static final int MAX_TYPE = 5;
    public static final int MAX_TYPE_WITH_NATIVE = 8;
}
