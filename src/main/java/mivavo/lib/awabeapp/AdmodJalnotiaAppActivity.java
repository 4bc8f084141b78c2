/*
 * Shows the name and description of the AppEntry passed as EXTRA_APP_ENTRY, and records the
 * showing in two ReferenceControl counters. One counter is keyed by the app's package name. The
 * buttons open that app's market page or just close the screen.
 */
package mivavo.lib.awabeapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalnotia.library.R;

import mivavo.lib.common.UtilFunction;
import mivavo.lib.controler.ReferenceControl;

/**
 * Promotes one of the maker's apps (extra EXTRA_APP_ENTRY). Each showing counts up the app's own
 * count, which stops its promotion after 2, and the total NumAdsApp count.
 */
public class AdmodJalnotiaAppActivity extends Activity {
    public static final String EXTRA_APP_ENTRY = "EXTRA_APP_ENTRY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admod_jalnotia_app);

        // The extra is required, because app is dereferenced right away.
        final AppEntry app = (AppEntry) getIntent().getSerializableExtra(EXTRA_APP_ENTRY);
        ((TextView) findViewById(R.id.tv_app_name)).setText(app.getName());
        ((TextView) findViewById(R.id.tv_app_description)).setText(app.getDescription());

        // Read then write back one higher, e.g. 1 becomes 2; it runs in onCreate, so each creation
        // of this screen counts once.
        ReferenceControl.setIntValue(this, app.getStrpackage(), ReferenceControl.getIntValue(this, app.getStrpackage()) + 1);
        ReferenceControl.setNumAdsApp(this, ReferenceControl.getNumAdsApp(this) + 1);

        findViewById(R.id.btn_get_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilFunction.gotoAppMarket(AdmodJalnotiaAppActivity.this, app.getStrpackage());
                // Finishing means that going back from the market skips this screen.
                finish();
            }
        });

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
