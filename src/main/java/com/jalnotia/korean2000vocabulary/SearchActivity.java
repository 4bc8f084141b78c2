/*
 * Loads the full phrase list from the server once, marks bookmarks on it, and shows it in a list
 * that filters as the user types; tapping a row plays that phrase's cached audio. The handler is
 * the only place that creates the adapter, so filtering and playback depend on the reply having
 * arrived. onResume re-applies bookmarks to the same list and pushes it back into the adapter, so
 * bookmark changes made on other screens show on return.
 */
package com.jalnotia.korean2000vocabulary;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotia.korean2000vocabulary.adapter.PhraseAdapter;
import com.jalnotia.korean2000vocabulary.common.Def;
import com.jalnotia.korean2000vocabulary.common.Util;
import com.jalnotia.korean2000vocabulary.controller.ServerDataController;
import com.jalnotia.korean2000vocabulary.database.BookMarkDB;
import com.jalnotia.korean2000vocabulary.entry.GeneralEntry;
import com.jalnotia.korean2000vocabulary.interfaceobject.OnClickPhrase;

import mivavo.lib.base.BaseActivity;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;
import mivavo.lib.common.UtilStorage;
import mivavo.lib.common.WebserviceMess;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class SearchActivity extends BaseActivity implements OnClickPhrase {

	/**
	 * Full unfiltered list from the server; the adapter may show only a filtered subset of it.
	 */
	ArrayList<GeneralEntry> lstphrase;
	PhraseAdapter adapter;
	ListView list;
	ImageView img_delete;
	EditText etsearch;
	GeneralEntry entry = new GeneralEntry();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UtilLanguage.updateLanguage(this);
		Util.changeSystemStatusBar(R.color.main_jalnotia_status_bar, this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.activity_search);
		list = (ListView) findViewById(R.id.listphrase);
		img_delete = (ImageView) findViewById(R.id.img_delete);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.menu_search);
		// The reply arrives later on the main thread, after the rest of onCreate has set up the
		// search box.
		getdata();

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				playSound(position);
			}
		});
		// Clearing the text fires onTextChanged, which resets the filter to the empty string and
		// hides this button again.
		img_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				etsearch.setText("");
			}
		});
		etsearch = (EditText) findViewById(R.id.etsearch);
		etsearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Text typed before the reply arrives only toggles the clear button; nothing is
				// filtered then.
				if (adapter != null) {
					adapter.getFilter().filter(s.toString());
				}
				if (!etsearch.getText().toString().equals("")) {
					img_delete.setVisibility(View.VISIBLE);
				} else {
					img_delete.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
		findViewById(R.id.img_back).setVisibility(View.VISIBLE);
		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initAds(true, true, false, false);
	}

	private void getdata() {
		WebserviceMess request = new WebserviceMess();
		request.setMessId(Def.MESS_ID_GET_ALL_LIST_PHRASE);
		ServerDataController controller = new ServerDataController(this, handler, request);
		controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// The list fades in even when the reply is null, in which case it stays without an
			// adapter.
			UtilFunction.fadeInView(list, 500);
			WebserviceMess mess = (WebserviceMess) msg.obj;
			if (mess == null)
				return false;
			// The same list object goes to BookMarkDB and the adapter, and onResume later reuses
			// it.
			lstphrase = (ArrayList<GeneralEntry>) mess.getData();
			new BookMarkDB(SearchActivity.this).setBookmark(lstphrase);
			adapter = new PhraseAdapter(SearchActivity.this, R.layout.item_phrase, lstphrase, SearchActivity.this);
			adapter.setSearch(true);
			list.setAdapter(adapter);
			return false;
		}
	});

	MediaPlayer mp;

	/**
	 * The position comes from the adapter, so the entry is read from the adapter's shown rows.
	 */
	protected boolean playSound(int position) {
		if (mp != null) {
			mp.reset();
		} else {
			mp = new MediaPlayer();
		}
		try {
			if (mp.isPlaying()) {
				mp.stop();
				mp.release();
			}
			// A null cache file leaves the player without a source, so prepare() throws and the
			// catch returns false.
			File fileInMemory = UtilStorage.getCacheFile(this, Def.SDCARD_FOLDER + File.separator + Def.SDCARD_AUDIO_FOLDER, ((GeneralEntry) adapter.getItem(position)).getMp3());
			if (fileInMemory != null) {
				FileInputStream fIn = new FileInputStream(fileInMemory);
				try {
					mp.setDataSource(fIn.getFD());
				} finally {
					// Closing right after setDataSource is allowed; the player holds its own
					// reference to the descriptor.
					fIn.close();
				}
			}
			mp.prepare();
			mp.setVolume(1f, 1f);
			mp.setLooping(false);
			mp.start();
		} catch (Exception ex) {
			// Releases and drops the player on any failure, so the next tap creates a new one.
			mp.release();
			mp = null;
			return false;
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first onResume runs before the reply, so this guard skips it.
		if (adapter != null && lstphrase != null) {
			new BookMarkDB(this).setBookmark(lstphrase);
			adapter.setData(lstphrase);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		if (mp != null) {
			mp.release();
		}
		super.onDestroy();
	}

	@Override
	public void playSoundSd(String path) {
	}

	@Override
	public void playSoundSd(int index) {
		playSound(index);
	}

	@Override
	public void playSoundAsset(String path) {
	}

}
