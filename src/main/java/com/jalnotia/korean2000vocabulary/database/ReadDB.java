/*
 * Reads categories and vocabulary from a prebuilt SQLite file at Util.getDatabasePath. Each public
 * method opens its own connection through getWritableDatabase, runs one query while locked on
 * Util.getDatabaseName(), maps rows to GeneralEntry and closes the connection, so none is held
 * between calls. Text columns pass through Util.decryption keyed by row id; the translation column
 * comes from UtilLanguage.getLangCodeForDb and falls back to the decoded en column when reading it
 * throws. Any failure to open gives an empty list or a blank entry.
 */
package com.jalnotia.korean2000vocabulary.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalnotia.korean2000vocabulary.common.Util;
import com.jalnotia.korean2000vocabulary.entry.GeneralEntry;

import mivavo.lib.common.UtilLanguage;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class ReadDB
{
	protected Context context;
	protected SQLiteDatabase sqlLiteDB = null;
	protected String filePath;

	public ReadDB(Context con)
	{
		filePath = Util.getDatabasePath(con);
		context = con;
	}

	/**
	 * Returns null when the path is null, the file is missing, the existence check throws or
	 * opening fails; without a create flag it never makes a new file.
	 */
	private SQLiteDatabase getWritableDatabase()
	{
		SQLiteDatabase db = null;
		
		if (filePath == null)
			return null;
		
		//~ Only open the database file if it already exists
		File file = new File(filePath);
		boolean fileExist;
		
		try 
		{
			fileExist = file.exists();
		} 
		catch (Exception e) 
		{
			return null;
		}
		
		if (!fileExist)
		{
			return null;
		}

		// Locks on the object Util.getDatabaseName returns, the same lock the query blocks below
		// take.
		synchronized (Util.getDatabaseName())
		{
			try
			{
				db = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			}
			catch (Exception e) { }
		}
		
		return db;
	}

	public ArrayList<GeneralEntry> getListCategory()
	{
		ArrayList<GeneralEntry>	lsResult = new ArrayList<GeneralEntry>();
		SQLiteDatabase db = getWritableDatabase();
		
		if (db == null)
			return lsResult;
		String sql = String.format(Locale.ENGLISH, "SELECT * FROM category order by _id asc");

		synchronized (Util.getDatabaseName())
		{
			Cursor cursor = null;
			try 
			{
				cursor = db.rawQuery(sql, null);
			} 
			catch (Exception e) 
			{
			}

			if (cursor != null) 
			{
				while (cursor.moveToNext()) 
				{
					GeneralEntry pSubject = new GeneralEntry();
					pSubject.setId(cursor.getInt(cursor.getColumnIndex("_id")));
					// Text columns go through Util.decryption with the row id as second
					// argument, so the id must be read first.
					pSubject.setTitle(Util.decryption(cursor.getString(cursor.getColumnIndex("korean")), pSubject.getId()));
					// The image field is filled from the decoded en column, trimmed.
					pSubject.setImage(Util.decryption(cursor.getString(cursor.getColumnIndex("en")), pSubject.getId()).trim());

					try
					{
						// Only Vietnamese and English columns are decoded; other language columns
						// are used as stored, and any exception here switches to the decoded en
						// text.
						if (UtilLanguage.isVietnamese(this.context) || UtilLanguage.isEnglish(this.context))
						{
							pSubject.setTranslate(Util.decryption(cursor.getString(cursor.getColumnIndex(UtilLanguage.getLangCodeForDb(this.context))), pSubject.getId()));
						}
						else
							pSubject.setTranslate(cursor.getString(cursor.getColumnIndex(UtilLanguage.getLangCodeForDb(this.context))));
					}
					catch (Exception e)
					{
						pSubject.setTranslate(Util.decryption(cursor.getString(cursor.getColumnIndex("en")), pSubject.getId()));
					}


					lsResult.add(pSubject);
				}
			}

			if (cursor != null) 
			{
				try 
				{
					cursor.close();
				} 
				catch (Exception e) {}
			}

			try 
			{
				// Each call owns its connection, so it is closed here after the cursor.
				db.close();
			} 
			catch (Exception e) {}
		}
		return lsResult;
	}

	/**
	 * Returns an empty GeneralEntry, never null, when the file cannot be opened or no row matches.
	 */
	public GeneralEntry getCategory(Integer idSubject)
	{
		GeneralEntry pSubject = new GeneralEntry();
		SQLiteDatabase db = getWritableDatabase();
		if (db == null)
			return pSubject;
		// The id is quoted via %s, so a null idSubject becomes the text null.
		String sql = String.format(Locale.ENGLISH, "SELECT * FROM category WHERE _id = '%s'", idSubject);

		synchronized (Util.getDatabaseName())
		{
			Cursor cursor = null;
			try 
			{
				cursor = db.rawQuery(sql, null);
			} 
			catch (Exception e) {}

			if (cursor != null) 
			{
				if (cursor.moveToNext()) 
				{
					pSubject.setId(cursor.getInt(cursor.getColumnIndex("_id")));
					pSubject.setTitle(Util.decryption(cursor.getString(cursor.getColumnIndex("korean")), pSubject.getId()));
					pSubject.setImage(Util.decryption(cursor.getString(cursor.getColumnIndex("en")), pSubject.getId()).trim());

					try
					{
						if (UtilLanguage.isVietnamese(this.context) || UtilLanguage.isEnglish(this.context))
						{
							pSubject.setTranslate(Util.decryption(cursor.getString(cursor.getColumnIndex(UtilLanguage.getLangCodeForDb(this.context))), pSubject.getId()));
						}
						else
							pSubject.setTranslate(cursor.getString(cursor.getColumnIndex(UtilLanguage.getLangCodeForDb(this.context))));
					}
					catch (Exception e)
					{
						pSubject.setTranslate(Util.decryption(cursor.getString(cursor.getColumnIndex("en")), pSubject.getId()));
					}

				}
				try 
				{
					cursor.close();
				} 
				catch (Exception e) {}
				
			}
			try 
			{
				db.close();
			} 
			catch (Exception e) {}
			
		}
		
		return pSubject;
	}

	/**
	 * Rows of one category in _id order, mapped like categories plus category id, pinyin and sound
	 * file.
	 */
	public ArrayList<GeneralEntry> getListPharse(int iCategory)
	{
		ArrayList<GeneralEntry>	lsResult = new ArrayList<GeneralEntry>();
		SQLiteDatabase db = getWritableDatabase();
		
		if (db == null)
			return lsResult;
		String sql = String.format(Locale.ENGLISH, "SELECT * FROM vocabulary WHERE category = %d order by _id asc", iCategory);
		
		synchronized (Util.getDatabaseName()) 
		{
			Cursor cursor = null;
			try 
			{
				cursor = db.rawQuery(sql, null);
			} 
			catch (Exception e) 
			{
			}
			
			if (cursor != null) 
			{
				while (cursor.moveToNext()) 
				{
					GeneralEntry mPharse = new GeneralEntry();
					mPharse.setId(cursor.getInt(cursor.getColumnIndex("_id")));
					mPharse.setCatId(cursor.getInt(cursor.getColumnIndex("category")));
					mPharse.setTitle(Util.decryption(cursor.getString(cursor.getColumnIndex("korean")), mPharse.getId()));
					// pinyin is read raw, without decoding.
					mPharse.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
					// The sound file name comes from the row id, e.g. id 42 gives 42.mp3.
					mPharse.setMp3(mPharse.getId() + ".mp3");
					mPharse.setImage(Util.decryption(cursor.getString(cursor.getColumnIndex("en")), mPharse.getId()).trim());

					try
					{
						if (UtilLanguage.isVietnamese(this.context) || UtilLanguage.isEnglish(this.context))
						{
							mPharse.setTranslate(Util.decryption(cursor.getString(cursor.getColumnIndex(UtilLanguage.getLangCodeForDb(this.context))), mPharse.getId()));
						}
						else
							mPharse.setTranslate(cursor.getString(cursor.getColumnIndex(UtilLanguage.getLangCodeForDb(this.context))));
					}
					catch (Exception e)
					{
						// Marks only entries whose translation came from the en fallback.
						mPharse.setShowTranslate(true);
						mPharse.setTranslate(Util.decryption(cursor.getString(cursor.getColumnIndex("en")), mPharse.getId()));
					}
					
					lsResult.add(mPharse);
				}
			}
			
			if (cursor != null) 
			{
				try 
				{
					cursor.close();
				} 
				catch (Exception e) {}
			}
			
			try 
			{
				db.close();
			} 
			catch (Exception e) {}
		}
		return lsResult;
	}
	
	/**
	 * Same mapping as getListPharse but over every vocabulary row.
	 */
	public ArrayList<GeneralEntry> getAllListPharse()
	{
		ArrayList<GeneralEntry>	lsResult = new ArrayList<GeneralEntry>();
		SQLiteDatabase db = getWritableDatabase();

		if (db == null)
			return lsResult;
		String sql = String.format(Locale.ENGLISH, "SELECT * FROM vocabulary order by _id asc");

		synchronized (Util.getDatabaseName())
		{
			Cursor cursor = null;
			try
			{
				cursor = db.rawQuery(sql, null);
			}
			catch (Exception e)
			{
			}

			if (cursor != null)
			{
				while (cursor.moveToNext())
				{
					GeneralEntry mPharse = new GeneralEntry();
					mPharse.setId(cursor.getInt(cursor.getColumnIndex("_id")));
					mPharse.setCatId(cursor.getInt(cursor.getColumnIndex("category")));
					mPharse.setTitle(Util.decryption(cursor.getString(cursor.getColumnIndex("korean")), mPharse.getId()));
					mPharse.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
					mPharse.setMp3(mPharse.getId() + ".mp3");
					mPharse.setImage(Util.decryption(cursor.getString(cursor.getColumnIndex("en")), mPharse.getId()).trim());

					try
					{
						if (UtilLanguage.isVietnamese(this.context) || UtilLanguage.isEnglish(this.context))
						{
							mPharse.setTranslate(Util.decryption(cursor.getString(cursor.getColumnIndex(UtilLanguage.getLangCodeForDb(this.context))), mPharse.getId()));
						}
						else
							mPharse.setTranslate(cursor.getString(cursor.getColumnIndex(UtilLanguage.getLangCodeForDb(this.context))));
					}
					catch (Exception e)
					{
						mPharse.setShowTranslate(true);
						mPharse.setTranslate(Util.decryption(cursor.getString(cursor.getColumnIndex("en")), mPharse.getId()));
					}

					lsResult.add(mPharse);
				}
			}

			if (cursor != null)
			{
				try
				{
					cursor.close();
				}
				catch (Exception e) {}
			}

			try
			{
				db.close();
			}
			catch (Exception e) {}
		}
		return lsResult;
	}

}
