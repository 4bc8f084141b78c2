/*
 * Keeps the user's word bookmarks and per-category progress in a local SQLite file with two
 * tables, opened writable once in the constructor and held in db until closeDatabase. Writers
 * replace any earlier row for the same key by deleting and then inserting, readers build fresh
 * GeneralEntry lists, and setBookmark and setCategoryBookMark copy the stored star, remind and
 * score values onto lists loaded elsewhere, matched by id. Database work locks on TAG, and each
 * public method returns an empty list, -1 or false once db is null.
 */
package com.jalnotia.korean2000vocabulary.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalnotia.korean2000vocabulary.entry.GeneralEntry;

import java.util.ArrayList;

public class BookMarkDB extends SQLiteOpenHelper implements DefDataName
{
	/**
	 * Shared by every method; stays null if opening fails in the constructor or after
	 * closeDatabase.
	 */
	SQLiteDatabase db = null;
	
	/**
	 * Also the lock object: it is the same interned class-name string for every instance, so all
	 * BookMarkDB objects serialize on it.
	 */
	public final static String TAG = BookMarkDB.class.getName();
	public static final String DATABASE_NAME = "bookmark.db";
	public static final int DATABASE_VERSION = 1;

	/**
	 * Opens the file eagerly; an open failure is swallowed, leaving db null so that onCreate below
	 * returns at once.
	 */
	public BookMarkDB(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		synchronized (TAG) 
		{
			try 
			{
				db = this.getWritableDatabase();
			} 
			catch (Exception e) {}
			
			// Called directly because the helper only runs onCreate for a new file; the CREATE
			// TABLE IF NOT EXISTS statements make repeat calls harmless.
			onCreate(db);
		}
	}

	/**
	 * Reports the schema version handed to the helper, not the version stored in the file.
	 */
	public int getCurrentVertion()
	{
		return DATABASE_VERSION;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		if (db == null)
			return;
		
		synchronized (TAG) 
		{
			db.execSQL(STR_CREATE_REMIND_TABLE);			//create remind table
			db.execSQL(STR_CREATE_CATEGORY_TABLE);
		}
	}
	
	/**
	 * Drops both tables, losing all stored bookmarks, then recreates them empty.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		if (db == null)
			return;
		
		synchronized (TAG) 
		{
			db.execSQL(STR_DROP_REMIND_TABLE);
			db.execSQL(STR_DROP_CATEGORY_TABLE);
		}
		onCreate(db);
	}

	/**
	 * No reopen path exists, so after this every query returns empty, -1 or false.
	 */
	public void closeDatabase()
	{
		try 
		{
			if (db != null && db.isOpen())
				db.close();
		} 
		catch (Exception e) {}

		db = null;
	}
	
	/**
	 * Returns 0 for a null entry, -1 without a database, otherwise insert's result (-1 on failure)
	 * or the new row id.
	 */
	public long addBookmarkEntry(GeneralEntry entry)
	{
		if(entry == null)
			return 0;
		
		if(db == null)
			return -1;
		
		ContentValues values = new ContentValues();
		
		values.put("word_id", entry.getId());
		values.put("name", entry.getTitle());
		values.put("trans", entry.getTranslate());
		values.put("pinyin", entry.getPinyin());
		values.put("image", entry.getImage());
		values.put("cat_id", entry.getCatId());
		values.put("mp3", entry.getMp3());

		values.put("star", entry.getStar());
		values.put("is_remind", entry.isRemind());

		// Delete and insert run under one lock so each word_id keeps one row; the new row gets a
		// fresh id, so ordering by id follows last write.
		synchronized (TAG)
		{
			db.delete(REMIND_TABLE, "word_id = " + entry.getId(), null);
			//~ Insert new row
			return db.insert(REMIND_TABLE, null, values);
		}
	}

	/**
	 * Keyed by the pair category_id and type; the entry's score is stored as num_correct.
	 */
	public long addCategoryBookmark(GeneralEntry entry, int type) {
		if (db == null)
			return -1;

		ContentValues values = new ContentValues();

		values.put("category_id", entry.getId());
		values.put("num_correct", entry.getScore());
		values.put("star", entry.getStar());
		values.put("type", type);

		synchronized (TAG)
		{
			db.delete(CATEGORY_TABLE, "category_id = " + entry.getId() + " and type = " + type, null);
			//~ Insert new row
			return db.insert(CATEGORY_TABLE, null, values);
		}
	}

	/**
	 * Items with no stored row end with remind false and keep their own star. Example: items 3 and
	 * 5, stored word_id 5 with star 2 and is_remind 1, gives item 5 remind true, star 2, and item
	 * 3 remind false.
	 */
	public void setBookmark(ArrayList<GeneralEntry> lsGeneralEntry) {

		if(lsGeneralEntry == null || lsGeneralEntry.size() == 0)
			return;

		ArrayList<GeneralEntry> lsBookmark = getAllBookMarkEntry();

		for (GeneralEntry item : lsGeneralEntry)
		{
			item.setRemind(false);
		}

		for (GeneralEntry store : lsBookmark)
		{
			for (GeneralEntry item : lsGeneralEntry)
			{
				if(item.getId() == store.getId())
				{
					item.setRemind(store.isRemind());
					item.setStar(store.getStar());
				}
			}
		}
	}

	/**
	 * Unlike setBookmark nothing is reset, so unmatched items keep their star and score. Matching
	 * ignores the stored type, and rows come in id order, so the last matching row wins.
	 */
	public void setCategoryBookMark(ArrayList<GeneralEntry> lsCategory)
	{
		if(lsCategory == null || lsCategory.size() == 0)
			return;

		ArrayList<GeneralEntry> lsCat = getAllCategoryBookMark();

		for (GeneralEntry store : lsCat)
		{
			for (GeneralEntry item : lsCategory)
			{
				// Ad placeholders in the list are left untouched.
				if(item.getType() == GeneralEntry.UNIFIED_NATIVE_AD_VIEW_TYPE)
					continue;

				if(item.getId() == store.getId())
				{
					item.setStar(store.getStar());
					item.setScore(store.getScore());
				}
			}
		}

	}

	/**
	 * Loads only category_id, star and num_correct; type and other columns are not read.
	 */
	public ArrayList<GeneralEntry> getAllCategoryBookMark()
	{
		ArrayList<GeneralEntry>	lsResult = new ArrayList<GeneralEntry>();

		//~ If database is not opened
		if (db == null)
		{
			return lsResult;
		}

		synchronized (TAG)
		{
			//~ Get cursor
			Cursor cursor = null;

			String sql = "select * from " + CATEGORY_TABLE + " order by id ASC";
			cursor = db.rawQuery(sql, null);
			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					do
					{
						//~ Khoi tao ra 1 Entry moi
						GeneralEntry entry = new GeneralEntry();

						entry.setId(cursor.getInt(cursor.getColumnIndex("category_id")));
						entry.setStar(cursor.getInt(cursor.getColumnIndex("star")));
						entry.setScore(cursor.getInt(cursor.getColumnIndex("num_correct")));

						//~ Them entry vao trong danh sach
						lsResult.add(entry);

					} while (cursor.moveToNext());
				}
			}

			if (!cursor.isClosed())
				cursor.close();

		}

		return lsResult;
	}

	public ArrayList<GeneralEntry> getAllRemindEntry()
	{
		ArrayList<GeneralEntry>	lsResult = new ArrayList<GeneralEntry>();

		//~ If database is not opened
		if (db == null)
		{
			return lsResult;
		}

		synchronized (TAG)
		{
			//~ Get cursor
			Cursor cursor = null;

			// Only rows flagged for reminding, lowest star first and, within a star, the most
			// recently written first.
			String sql = "select * from " + REMIND_TABLE + " where is_remind=1 order by star ASC, id DESC";
			cursor = db.rawQuery(sql, null);
			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					do
					{
						//~ Khoi tao ra 1 Entry moi
						GeneralEntry entry = new GeneralEntry();

						entry.setId(cursor.getInt(cursor.getColumnIndex("word_id")));
						entry.setCatId(cursor.getInt(cursor.getColumnIndex("cat_id")));
						entry.setTitle(cursor.getString(cursor.getColumnIndex("name")));
						entry.setTranslate(cursor.getString(cursor.getColumnIndex("trans")));
						entry.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
						entry.setImage(cursor.getString(cursor.getColumnIndex("image")));
						entry.setMp3(cursor.getString(cursor.getColumnIndex("mp3")));
						entry.setStar(cursor.getInt(cursor.getColumnIndex("star")));

						entry.setRemind(true);
						//~ Them entry vao trong danh sach
						lsResult.add(entry);

					} while (cursor.moveToNext());
				}
			}

			if (!cursor.isClosed())
				cursor.close();

		}

		return lsResult;
	}


	public ArrayList<GeneralEntry> getAllBookMarkEntry()
	{
		ArrayList<GeneralEntry>	lsResult = new ArrayList<GeneralEntry>();

		//~ If database is not opened
		if (db == null)
		{
			return lsResult;
		}

		synchronized (TAG)
		{
			//~ Get cursor
			Cursor cursor = null;

			// Includes rows with is_remind 0, such as entries kept only for their star.
			String sql = "select * from " + REMIND_TABLE + " order by id ASC";
			cursor = db.rawQuery(sql, null);
			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					do
					{
						//~ Khoi tao ra 1 Entry moi
						GeneralEntry entry = new GeneralEntry();

						entry.setId(cursor.getInt(cursor.getColumnIndex("word_id")));
						entry.setTitle(cursor.getString(cursor.getColumnIndex("name")));
						entry.setTranslate(cursor.getString(cursor.getColumnIndex("trans")));
						entry.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
						entry.setImage(cursor.getString(cursor.getColumnIndex("image")));
						entry.setMp3(cursor.getString(cursor.getColumnIndex("mp3")));

						entry.setStar(cursor.getInt(cursor.getColumnIndex("star")));
						if (cursor.getInt(cursor.getColumnIndex("is_remind")) == 1)
							entry.setRemind(true);
						else
							entry.setRemind(false);
						//~ Them entry vao trong danh sach
						lsResult.add(entry);

					} while (cursor.moveToNext());
				}
			}

			if (!cursor.isClosed())
				cursor.close();

		}

		return lsResult;
	}


	/**
	 * Rewrites the row with remind off instead of deleting it, so the star survives; the caller's
	 * entry is changed too.
	 */
	public long removeRemindEntry(GeneralEntry entry)
	{
		if(entry == null)
			return 0;

		entry.setRemind(false);
		return addBookmarkEntry(entry);
	}

	/**
	 * True when any row exists for the word, whatever its is_remind value; a query error yields
	 * false.
	 */
	public boolean isRemind(int entryId) {
		if (this.db == null)
			return false;

		boolean result = false;
		synchronized (TAG)
		{

			try
			{
				String	query = String.format("select 1 from " + REMIND_TABLE + " where word_id=%d", entryId);
				Cursor cursor = this.db.rawQuery(query, null);
				if (cursor != null)
				{
					result = cursor.moveToFirst();
					cursor.close();
				}
			}
			catch (Exception e) {}

		}

		return result;
	}



}
