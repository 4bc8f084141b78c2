package mivavo.lib.awabeapp;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.jalnotia.library.R;

import mivavo.lib.common.UtilStorage;
import mivavo.lib.common.WebserviceMess;

import java.io.File;
import java.util.ArrayList;

/**
 * Runs the request named by the message id off the UI thread and posts the resulting
 * WebserviceMess to the handler with the same id.
 */
public class JalnotiaAppController extends AsyncTask<Void, Void, Object> {
    public static final int MESS_ID_GET_LIST_APP = 0;

    private final Context context;
    private final Handler handler;
    private final WebserviceMess reqMessage;

    public JalnotiaAppController(Context context, Handler handler, WebserviceMess message) {
        this.context = context;
        this.handler = handler;
        this.reqMessage = message;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // what is set to the request id, so a handler shared by several requests can tell the
        // replies apart. onPostExecute runs on the main thread.
        Message msg = handler.obtainMessage(reqMessage.getMessId());
        msg.obj = result;
        msg.sendToTarget();
    }

    @Override
    protected Object doInBackground(Void... param) {
        WebserviceMess dataResult = new WebserviceMess();
        // An unknown id yields an empty WebserviceMess with no message id set.
        if (reqMessage.getMessId() == MESS_ID_GET_LIST_APP)
            dataResult = getListApp();
        return dataResult;
    }

    /**
     * Reads the app database that HomeActivity downloads into the "com.jalnotia" storage folder.
     * The list is empty when the file is absent or cannot be read (for example half downloaded).
     */
    private WebserviceMess getListApp() {
        WebserviceMess dataResult = new WebserviceMess();
        dataResult.setMessId(reqMessage.getMessId());
        ArrayList<AppEntry> lstApps = new ArrayList<AppEntry>();
        File fileDB = UtilStorage.getCacheFile(context, "com.jalnotia", context.getString(R.string.sdcard_jalnotia_db_new));
        if (fileDB != null) {
            SQLiteDatabase db = null;
            try {
                // The database is opened read-only, so the file is never changed here.
                db = SQLiteDatabase.openDatabase(fileDB.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
                Cursor cursor = db.rawQuery("SELECT name, package, description FROM app ORDER BY _id", null);
                while (cursor.moveToNext()) {
                    // Columns are read by position in the SELECT, so the order name, package,
                    // description must stay.
                    lstApps.add(new AppEntry(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
                }
                cursor.close();
            } catch (Exception e) {
                // Rows read before a failure are dropped, so a partial list is never returned.
                lstApps.clear();
            } finally {
                if (db != null)
                    db.close();
            }
        }
        dataResult.setData(lstApps);
        return dataResult;
    }
}
