/*
 * Dialog-styled activity that splits the phrase extra at spaces and shows the words in a grid.
 * Tapping a word passes it, with the source code in fromLangCd, to UtilFunction.translate. It
 * closes from tv_close or back, using a zoom transition.
 */
package mivavo.lib.base;

import android.app.ActionBar;
import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.jalnotia.library.R;

import mivavo.lib.base.adapter.PlusTranslateAdapter;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;

public class BasePlusTranslateActivity extends Activity {
    public static final String EXTRA_PHRASE = "EXTRA_PHRASE";
    public static final String EXTRA_FROM_TRANSLATE = "EXTRA_PHRASE";

    /**
     * Source language code passed with every tapped word. It is fixed to "en" here.
     */
    String fromLangCd = "en";

    private GridView list;

    String[] lstphrase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilLanguage.updateLanguage(this);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dialog_plus);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Sets the window width to 0.9 of the screen width, with height wrapping the content.
        getWindow().setLayout(UtilFunction.getSreenWidth(this, 0.9), ActionBar.LayoutParams.WRAP_CONTENT);

        String sentence = (String) getIntent().getSerializableExtra(EXTRA_PHRASE);
        // A missing or empty phrase ends setup here, before the grid adapter and the close handler
        // are set.
        if (sentence == null || sentence.equals(""))
            return;
        // Example: "good morning" gives ["good", "morning"]. Two spaces in a row produce an empty
        // word between them.
        lstphrase = sentence.split(" ");
        list = (GridView) findViewById(R.id.gridview_translate);
        if (sentence != null) {
            adapter = new PlusTranslateAdapter(this, lstphrase);
            list.setAdapter(adapter);
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes lstphrase directly, because the adapter was built from the
                // same array.
                UtilFunction.translate(BasePlusTranslateActivity.this, lstphrase[position], fromLangCd);
            }
        });

        findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    PlusTranslateAdapter adapter;


    /**
     * The default back handling calls finish, so back presses also get the zoom transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.animator.zoom_in, R.animator.zoom_out);
    }

}
