/*
 * Runs one local database request off the main thread and hands the result to a Handler. The id of
 * the request message picks the work in doInBackground: either copying the bundled database to
 * storage on first start, or one of four ReadDB queries. The result is a WebserviceMess carrying
 * the same id, and it is posted to the handler with that id as the message's what. A progress
 * dialog is shown only when setProgressBar was called before execute, and it is dismissed after
 * posting or on cancel.
 */
package com.jalnotia.korean2000vocabulary.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.jalnotia.korean2000vocabulary.common.Def;
import com.jalnotia.korean2000vocabulary.database.ReadDB;

import mivavo.lib.common.UtilStorage;
import mivavo.lib.common.WebserviceMess;

import java.io.File;

public class ServerDataController  extends AsyncTask<Void, Void, Object> {
	protected final static String 		TAG 				= "ServerDataController";  
    private ProgressDialog 				progress 			= null;		// show progress dialog  
    private final Context 				context;					// context
    private Boolean 					showProgressBar 	= false;	// true : show progress bar in dialog. Default : loading without none progress bar
    private String progressTitle;
    private String progressContent;
    private final Handler handler;
    private final WebserviceMess reqMessage;
    
	public ServerDataController(Context context, Handler handler, WebserviceMess message) {
		this.context = context;
		this.handler = handler;
		this.reqMessage = message;
		showProgressBar = false;
		System.gc();
	}
	
	/**
	 * them set showProgressBar = true
	 */
	public void setProgressBar(String title, String content) {
		// Must be called before execute, because onPreExecute reads these fields to decide whether
		// to show the dialog.
		showProgressBar = true;
		this.progressTitle = title;
		this.progressContent = content;
	}
	
	public void setProgressBar(String title, int resId) {
		showProgressBar = true;
		this.progressTitle = title;
		this.progressContent = context.getString(resId);
	}
	
	@Override
	protected void onPreExecute() {
		try {
			// If the dialog cannot be built, progress stays null and dismissDialog later does
			// nothing.
			progress = new ProgressDialog(context);
		}
		catch (Exception e) {
			return;
		}
		if (showProgressBar) {
			progress.setTitle(progressTitle);  
			progress.setMessage(progressContent);
			progress.show();  
			progress.setCancelable(false);  
			progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

		        @Override
		        public void onCancel(DialogInterface dialog) {
		        	cancel(true);
		            dismissDialog();
		        }
		    });
		}
	    super.onPreExecute();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// onPostExecute is skipped for a cancelled task, so its dialog is taken away here.
		dismissDialog();
	}
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		
		if (isCancelled()) {
			return;
		}
		
		if (handler != null) {
			// what is the request id and obj is the WebserviceMess, so the receiver switches on
			// the same MESS_ID constants; with no handler, the result is dropped.
			Message msg = handler.obtainMessage(reqMessage.getMessId());
			msg.obj = result;
			msg.sendToTarget();
		}
		
		dismissDialog();
	}
	
	private void dismissDialog() {
		if (progress != null) {
			// Nothing is dismissed while the Activity is finishing, and any exception from
			// dismiss, such as one from a detached window, is ignored.
			if (context instanceof Activity) {
				if (((Activity) context).isFinishing()) {
					return;
				}
			}
			try {
				progress.dismiss();
			}
			catch (Exception e) {
			}
		}
	}
	
	@Override
	protected Object doInBackground(Void... param) {
		WebserviceMess dataResult = new WebserviceMess();
		int mesId = reqMessage.getMessId();

		// An id with no matching case returns an empty WebserviceMess whose id and error code are
		// not set here.
		switch (mesId) {
		case Def.MESS_ID_CHECK_DB_ON_START_UP:
			dataResult = homeCopyDB();
			break;
			
		case Def.MESS_ID_GET_LIST_CATEGORY:
			dataResult = getListCategory();
			break;
		
		case Def.MESS_ID_GET_LIST_TOPIC:
			dataResult = getListTopic();
			break;
			
		case Def.MESS_ID_GET_ALL_LIST_PHRASE:
			dataResult = getAllListPharse();
			break;
			
		case Def.MESS_ID_GET_CATEGORY:
			dataResult = getCategory();
			break;
		}
		return dataResult;
	}

	private WebserviceMess getCategory() {
		WebserviceMess dataResult = new WebserviceMess();
		dataResult.setMessId(reqMessage.getMessId());
		// The request data must be an Integer id, here and in getListTopic; anything else fails
		// the cast.
		Integer id = (Integer)reqMessage.getData();
		dataResult.setData(new ReadDB(context).getCategory(id));
		return dataResult;
	}

	private WebserviceMess getAllListPharse() {
		WebserviceMess dataResult = new WebserviceMess();
		dataResult.setMessId(reqMessage.getMessId());
		dataResult.setData(new ReadDB(context).getAllListPharse());
		return dataResult;
	}

	private WebserviceMess getListTopic() {
		WebserviceMess dataResult = new WebserviceMess();
		dataResult.setMessId(reqMessage.getMessId());
		dataResult.setData(new ReadDB(context).getListPharse((Integer)reqMessage.getData()));
		return dataResult;
	}
	
	private WebserviceMess getListCategory() {
		WebserviceMess dataResult = new WebserviceMess();
		dataResult.setMessId(reqMessage.getMessId());
		dataResult.setData(new ReadDB(context).getListCategory());
		return dataResult;
	}

	private WebserviceMess homeCopyDB() {
		WebserviceMess dataResult = new WebserviceMess();
		dataResult.setMessId(reqMessage.getMessId());
		dataResult.setErrorCode(Def.RST_CODE_OK);
		// When the database is already in the cache folder, nothing is copied and the code stays
		// RST_CODE_OK.
		File fileDB = UtilStorage.getCacheFile(context, Def.SDCARD_FOLDER + File.separator
				+ Def.SDCARD_DATA_FOLDER, Def.SDCARD_DB_NEW);
		if (fileDB == null) {
			// storage folder with at least 2 MB free
			File dirDB = UtilStorage.getStorageDirByMinFreeSpace(context, Def.SDCARD_FOLDER,
					2097152L, true);
			if (dirDB == null) {
				dataResult.setErrorCode(Def.RST_CODE_FAIL_SDCARD);
				return dataResult;
			} 
			else {
				// Copies the assets data folder into the chosen storage folder, then removes the
				// older database file from the cache location.
				UtilStorage.copyFileOrDir(context.getAssets(), context, Def.SDCARD_DATA_FOLDER,
						dirDB.getAbsolutePath());
				deleteDBOld();
			}
		}
		return dataResult;
	}
	
	private void deleteDBOld() {
		File fileDB = UtilStorage.getCacheFile(context, Def.SDCARD_FOLDER + File.separator
				+ Def.SDCARD_DATA_FOLDER, Def.SDCARD_DB_OLD);
		if (fileDB != null) {
			fileDB.delete();
		}
	}
}
