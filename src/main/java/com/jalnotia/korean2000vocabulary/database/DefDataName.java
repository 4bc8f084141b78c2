/*
 * Names and schemas of the two bookmark tables that BookMarkDB creates, drops and queries.
 */
package com.jalnotia.korean2000vocabulary.database;

public interface DefDataName
{
	
	public static final String REMIND_TABLE  = "remind_tbl_v2";
	public static final String CATEGORY_TABLE  = "category_tbl_v0";
	/**
	 * Word fields are copied into this table so reminders can be listed from it alone; BookMarkDB
	 * never writes is_record or type.
	 */
	public static final String STR_CREATE_REMIND_TABLE = "CREATE TABLE IF NOT EXISTS " +
			REMIND_TABLE +
			"(id INTEGER UNIQUE PRIMARY KEY AUTOINCREMENT, " +
			"word_id INTEGER, " +
			"name TEXT, " +
			"trans TEXT, " +
			"pinyin TEXT, " +
			"image TEXT, " +
			"cat_id INTEGER, " +
			"star INTEGER, " +
			"is_remind INTEGER, " +
			"is_record INTEGER, " +
			"type INTEGER, " +
			"mp3 TEXT );";

	/**
	 * BookMarkDB never writes name, trans or percent, so those stay null.
	 */
	public static final String STR_CREATE_CATEGORY_TABLE = "CREATE TABLE IF NOT EXISTS " +
			CATEGORY_TABLE +
			"(id INTEGER UNIQUE PRIMARY KEY AUTOINCREMENT, category_id INTEGER, name TEXT, trans TEXT, star INTEGER, percent INTEGER, num_correct INTEGER, type INTEGER);";

	public static final String STR_DROP_CATEGORY_TABLE = "DROP TABLE IF EXISTS " + CATEGORY_TABLE;
	public static final String STR_DROP_REMIND_TABLE = "DROP TABLE IF EXISTS " + REMIND_TABLE;
}
