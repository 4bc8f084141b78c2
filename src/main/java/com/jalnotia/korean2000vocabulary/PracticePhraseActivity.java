/*
 * Shows practice phrases one at a time in a PracticePhraseFragment inside R.id.main_fragment. The
 * list and start position come from the intent; for a search, the list is instead fetched through
 * ServerDataController and arrives later on handler, which runs it through BookMarkDB before
 * display. initPhrase places the first fragment with a fade, and showPhrase swaps it for a
 * neighbour with a slide. Each fragment gets this activity as its OnClickPhrase, so its sound
 * request lands in playSound. playSound plays the current phrase's cached mp3 on one MediaPlayer
 * that is reused and released in onDestroy.
 */
package com.jalnotia.korean2000vocabulary;

import android.app.FragmentTransaction;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.jalnotia.korean2000vocabulary.common.Def;
import com.jalnotia.korean2000vocabulary.common.DefMessage;
import com.jalnotia.korean2000vocabulary.common.Util;
import com.jalnotia.korean2000vocabulary.controller.ServerDataController;
import com.jalnotia.korean2000vocabulary.database.BookMarkDB;
import com.jalnotia.korean2000vocabulary.entry.GeneralEntry;
import com.jalnotia.korean2000vocabulary.fragment.PracticePhraseFragment;
import com.jalnotia.korean2000vocabulary.interfaceobject.OnClickPhrase;

import mivavo.lib.base.BaseActivity;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;
import mivavo.lib.common.UtilStorage;
import mivavo.lib.common.WebserviceMess;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * Shows one phrase at a time in a PracticePhraseFragment and steps through the list with the
 * previous and next buttons, wrapping at both ends.
 */
public class PracticePhraseActivity extends BaseActivity implements OnClickPhrase {

	/**
	 * Replaced wholesale, either by the intent extra or by the handler's result; it is null when
	 * the extra is absent, which initPhrase and showPhrase check before indexing.
	 */
	ArrayList<GeneralEntry> data = new ArrayList<>();
	/**
	 * Index into data of the phrase on screen; playSound reads it to pick the audio file, and
	 * showPhrase moves it.
	 */
	int indexCurrent = 0;
	/**
	 * Decides in onCreate whether the list is fetched or taken from the intent.
	 */
	boolean isSearch = false;
	/**
	 * Created lazily by playSound and reset between plays; nulled after a failed play so the next
	 * play builds a fresh one.
	 */
	private MediaPlayer mp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UtilLanguage.updateLanguage(this);
		// Makes the hardware volume keys change the media stream, the one the phrase audio plays
		// on, even while nothing is playing.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		Util.changeSystemStatusBar(R.color.main_jalnotia_status_bar, this);
		setContentView(R.layout.activity_practice_phrase);
		data = (ArrayList<GeneralEntry>) getIntent().getSerializableExtra(DefMessage.EXTRA_PHRASE_LIST_DATA);
		// Defaults to 0, the first phrase, when no position is passed.
		indexCurrent = getIntent().getIntExtra(DefMessage.EXTRA_POSITION_PHRASE_ENTRY, 0);
		isSearch = getIntent().getBooleanExtra(DefMessage.EXTRA_IS_SEARCH, false);
		findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.img_next).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// May step one past the end; showPhrase wraps it to 0.
				showPhrase(indexCurrent + 1, true);
			}
		});
		findViewById(R.id.img_previous).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// May reach -1; showPhrase wraps it to the last phrase.
				showPhrase(indexCurrent - 1, false);
			}
		});
		initAds(true, true, false, false);
		// A search request carries no list, so all words are loaded with message id 4.
		if (isSearch) {
			WebserviceMess request = new WebserviceMess();
			request.setMessId(Def.MESS_ID_GET_ALL_LIST_PHRASE);
			// Nothing is placed in the container until handler receives the list.
			new ServerDataController(this, handler, request).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			// Only the direct path fades here; the search path fades once its data has arrived.
			UtilFunction.fadein(this, R.id.main_fragment, 1200);
			initPhrase();
		}
	}

	/**
	 * Handles the fetched search list; the message id is not checked, and a null result leaves the
	 * screen empty.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			WebserviceMess mess = (WebserviceMess) msg.obj;
			if (mess == null) {
				return false;
			}
			data = (ArrayList<GeneralEntry>) mess.getData();
			// Runs before initPhrase, so the first fragment is built from entries that setBookmark
			// has already handled.
			new BookMarkDB(PracticePhraseActivity.this).setBookmark(data);
			UtilFunction.fadein(PracticePhraseActivity.this, R.id.main_fragment, 500);
			initPhrase();
			return false;
		}
	});

	private void initPhrase() {
		// With no list there is nothing to show, so it returns instead of failing on get.
		if (data == null || data.size() == 0) {
			return;
		}
		PracticePhraseFragment f = PracticePhraseFragment.newInstance(data.get(indexCurrent));
		f.setOnClickPhrase(this);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.animator.fade_in, R.animator.fade_out);
		// Replacing under one tag keeps a single phrase fragment in the container.
		transaction.replace(R.id.main_fragment, f, "fragment");
		transaction.commit();
	}

	/**
	 * Shows the phrase at index, wrapping past either end, and slides in from the side of the move.
	 */
	private void showPhrase(int index, boolean isGoToNext) {
		if (data == null || data.size() == 0) {
			return;
		}
		// Adding size before the modulo keeps the result non-negative; with 5 phrases, -1 gives
		// (−1+5)%5 = 4 and 5 gives 10%5 = 0. This covers index values one step outside the range,
		// as the buttons pass.
		indexCurrent = (index + data.size()) % data.size();
		PracticePhraseFragment f = PracticePhraseFragment.newInstance(data.get(indexCurrent));
		f.setOnClickPhrase(this);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		// Next slides in from the right, previous from the left, matching the direction of travel.
		if (isGoToNext) {
			transaction.setCustomAnimations(R.animator.slide_fragment_horizontal_right_in, R.animator.slide_fragment_horizontal_left_out);
		} else {
			transaction.setCustomAnimations(R.animator.slide_fragment_horizontal_left_in, R.animator.slide_fragment_horizontal_right_out);
		}
		transaction.replace(R.id.main_fragment, f, "fragment");
		transaction.commit();
	}

	/**
	 * Plays the cached audio of the phrase at indexCurrent; returns false and releases and drops
	 * the player on any failure, such as audio not yet downloaded.
	 */
	protected boolean playSound() {
		if (mp != null) {
			// reset returns the player to its idle state, so a new data source can be set.
			mp.reset();
		} else {
			mp = new MediaPlayer();
		}
		try {
			File fileInMemory = UtilStorage.getCacheFile(this, Def.SDCARD_FOLDER + File.separator + Def.SDCARD_AUDIO_FOLDER, data.get(indexCurrent).getMp3());
			// When the file is not cached, no source is set, so prepare throws and the catch
			// returns false.
			if (fileInMemory != null) {
				FileInputStream fIn = new FileInputStream(fileInMemory);
				try {
					// The player keeps its own hold on the descriptor, so the stream is closed as
					// soon as the call returns.
					mp.setDataSource(fIn.getFD());
				} finally {
					fIn.close();
				}
			}
			mp.prepare();
			mp.setVolume(1f, 1f);
			mp.setLooping(false);
			mp.start();
		} catch (Exception ex) {
			// Release the failed player and drop it, so the next call creates a new one rather
			// than resetting a released one.
			mp.release();
			mp = null;
			return false;
		}
		return true;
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
		// The path is ignored; the phrase at indexCurrent is played, and the success flag is
		// dropped.
		playSound();
	}

	@Override
	public void playSoundAsset(String path) {
	}

	@Override
	public void playSoundSd(int index) {
	}
}
