/*
 * Lists the maker's apps, with each app's name over its description. onCreate starts a
 * JalnotiaAppController request with MESS_ID_GET_LIST_APP on the thread pool. The result comes
 * back to handler, which builds an ArrayAdapter of two-line rows. A tap on a row opens that app's
 * market page through UtilFunction.
 */
package mivavo.lib.awabeapp;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotia.library.R;

import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.WebserviceMess;

import java.util.ArrayList;

/**
 * Lists the maker's apps from the downloaded app database; a tap opens that app's market page.
 */
public class JalnotiaAppActivity extends Activity {

    /**
     * Has no adapter until handler runs, so there are no rows to tap before then.
     */
    private ListView listApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jalnotia_app);

        listApp = (ListView) findViewById(R.id.list_app);
        listApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's items are the AppEntry objects it was given, so this cast holds.
                AppEntry app = (AppEntry) parent.getItemAtPosition(position);
                UtilFunction.gotoAppMarket(JalnotiaAppActivity.this, app.getStrpackage());
            }
        });

        WebserviceMess wm = new WebserviceMess();
        wm.setMessId(JalnotiaAppController.MESS_ID_GET_LIST_APP);
        new JalnotiaAppController(this, handler, wm).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs on the thread this activity was created on, with the controller's WebserviceMess as
     * msg.obj.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            // An unreadable or missing database gives an empty list, which shows as an empty
            // ListView.
            ArrayList<AppEntry> lstApps = (ArrayList<AppEntry>) ((WebserviceMess) msg.obj).getData();
            // super.getView fills text1 with the item's toString, which AppEntry does not
            // override, so both lines are set again below.
            listApp.setAdapter(new ArrayAdapter<AppEntry>(JalnotiaAppActivity.this,
                    android.R.layout.simple_list_item_2, android.R.id.text1, lstApps) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getName());
                    ((TextView) view.findViewById(android.R.id.text2)).setText(getItem(position).getDescription());
                    return view;
                }
            });
            return false;
        }
    });
}
