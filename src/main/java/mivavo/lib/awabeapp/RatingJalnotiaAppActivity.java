package mivavo.lib.awabeapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.jalnotia.library.R;

import mivavo.lib.common.UtilFunction;
import mivavo.lib.controler.ReferenceControl;

/**
 * Asks to rate this app. Either answer stores the skip flag, so the next exit moves on to the
 * promoted app; "rate" also opens the market page and stores the app as rated.
 */
public class RatingJalnotiaAppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating_jalnotia_app);

        // Leaving with the back button stores neither flag, so the rating screen can be offered
        // again.
        findViewById(R.id.btn_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilFunction.gotoAppMarket(RatingJalnotiaAppActivity.this, getPackageName());
                ReferenceControl.setRatedApp(RatingJalnotiaAppActivity.this, true);
                ReferenceControl.setSkipRatingApp(RatingJalnotiaAppActivity.this, true);
                finish();
            }
        });

        findViewById(R.id.btn_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Later" also counts as answered, but the app is not stored as rated.
                ReferenceControl.setSkipRatingApp(RatingJalnotiaAppActivity.this, true);
                finish();
            }
        });
    }
}
