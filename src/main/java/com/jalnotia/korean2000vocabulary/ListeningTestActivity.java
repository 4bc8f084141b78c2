/*
 * Runs a listening quiz over a list of phrase entries. The list comes from the launch intent, from
 * a server request for all phrases (search mode) or from a request for one category. Each question
 * is a random entry plus two more random entries, shown in a ListeningPhraseFragment. If the
 * question's audio is not in the cache folder, the entry's category is fetched and
 * DownloadAudioActivity opens; returning resumes with the next question. The fragment calls back
 * through OnClickPhrase to play audio on one shared MediaPlayer, which onDestroy releases.
 */
package com.jalnotia.korean2000vocabulary;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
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
import com.jalnotia.korean2000vocabulary.fragment.ListeningPhraseFragment;
import com.jalnotia.korean2000vocabulary.fragment.test.BaseTestFragment;
import com.jalnotia.korean2000vocabulary.interfaceobject.OnClickPhrase;

import mivavo.lib.base.BaseActivity;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;
import mivavo.lib.common.UtilRandom;
import mivavo.lib.common.UtilStorage;
import mivavo.lib.common.UtilToast;
import mivavo.lib.common.WebserviceMess;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class ListeningTestActivity extends BaseActivity implements OnClickPhrase {
	/**
	 * Single player reused by both play methods; null until first use and again after a failed
	 * play.
	 */
	private MediaPlayer mp;
	ArrayList<GeneralEntry> data = new ArrayList<GeneralEntry>();
	ListeningPhraseFragment curentFragment;
	GeneralEntry phraseCurrentEntry = new GeneralEntry();
	/**
	 * Index into data of the entry whose audio is the question; ran2 and ran3 index the two other
	 * entries shown with it.
	 */
	int indexCurrent = 0;
	int ran2 = 1;
	int ran3 = 2;
	int categoryId = -1;
	boolean isSearch = false;
	/**
	 * Set once DownloadAudioActivity has been started, so the next onResume loads a question with
	 * the newly cached audio.
	 */
	boolean isHaveDownload = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UtilLanguage.updateLanguage(this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		Util.changeSystemStatusBar(R.color.background_light_green_a700_color, ListeningTestActivity.this);
		setContentView(R.layout.activity_listening_phrase);
		// May be null when the extra is absent; initSpeakPhrase then returns without showing
		// anything.
		data = (ArrayList<GeneralEntry>) getIntent().getSerializableExtra(DefMessage.EXTRA_PHRASE_LIST_DATA);
		categoryId = getIntent().getIntExtra("CATEGORY_ID", -1);
		isSearch = getIntent().getBooleanExtra(DefMessage.EXTRA_IS_SEARCH, false);
		findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				finish();
			}
		});
		initAds(true, true, false, false);

		// Search mode takes priority over a category id; with neither, the list passed in the
		// intent is used as is.
		if (isSearch) {
			getAllData();
		} else if (categoryId != -1) {
			//load phrase
			getData();
		} else {
			UtilFunction.fadein(this, R.id.main_fragment, 1200);
			initSpeakPhrase();
		}
	}

	private void getAllData() {
		WebserviceMess mess = new WebserviceMess();
		mess.setMessId(Def.MESS_ID_GET_ALL_LIST_PHRASE);
		ServerDataController controller = new ServerDataController(this, handler, mess);
		controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void initSpeakPhrase() {
		if ((data == null) || (data.size() == 0)) {
			return;
		}
		// The new question index lies in 0..size-1; the previous index is passed to UtilRandom as
		// well.
		indexCurrent = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
		//download audio if not in cache
		File audioFile = UtilStorage.getCacheFile(this, Def.SDCARD_FOLDER + File.separator + Def.SDCARD_AUDIO_FOLDER, data.get(indexCurrent).getMp3());
		// A null file means the audio is not cached, so no fragment is shown until the download
		// activity has run.
		if (audioFile != null) {
			ran2 = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
			// ran3 is drawn with both indexCurrent and ran2 passed, alongside the same 0..size-1
			// range.
			ran3 = UtilRandom.getRandomIndex(indexCurrent, ran2, 0, data.size() - 1);
			phraseCurrentEntry = data.get(indexCurrent);
			curentFragment = ListeningPhraseFragment.newInstance(phraseCurrentEntry, data.get(ran2), data.get(ran3));
			changeFragment(curentFragment);
		} else {
			downloadAudioCategory();
		}
	}

	/**
	 * Same selection as initSpeakPhrase, but the fragment slides in from the right instead of
	 * fading.
	 */
	public void nextQuestion() {
		if ((data == null) || (data.size() == 0)) {
			return;
		}
		indexCurrent = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
		//download audio if not in cache
		File audioFile = UtilStorage.getCacheFile(this, Def.SDCARD_FOLDER + File.separator + Def.SDCARD_AUDIO_FOLDER, data.get(indexCurrent).getMp3());
		if (audioFile != null) {
			ran2 = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
			ran3 = UtilRandom.getRandomIndex(indexCurrent, ran2, 0, data.size() - 1);
			phraseCurrentEntry = data.get(indexCurrent);
			curentFragment = ListeningPhraseFragment.newInstance(phraseCurrentEntry, data.get(ran2), data.get(ran3));
			changeFragment(curentFragment, true);
		} else {
			downloadAudioCategory();
		}

	}

	/**
	 * Without a connection only a toast is shown and the screen keeps its current question, or
	 * stays empty.
	 */
	private void downloadAudioCategory() {
		if (!UtilFunction.isOnline(this)) {
			UtilToast.showMessage(getString(R.string.no_internet_connect_download_audio), this);
			return;
		}
		WebserviceMess mess = new WebserviceMess();
		mess.setMessId(Def.MESS_ID_GET_CATEGORY);
		// The request carries the category id of the uncached entry, not the categoryId extra.
		mess.setData(data.get(indexCurrent).getCatId());
		ServerDataController controller = new ServerDataController(this, handlerdownloadCategory, mess);
		controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Receives the category entry fetched for the missing audio and hands it to
	 * DownloadAudioActivity.
	 */
	Handler handlerdownloadCategory = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(final Message msg) {
			WebserviceMess mess = (WebserviceMess) msg.obj;
			if (mess == null)
				return false;
			GeneralEntry catEntry = (GeneralEntry) mess.getData();
			//start activity download audio
			Intent intent = new Intent(ListeningTestActivity.this, DownloadAudioActivity.class);
			intent.putExtra(Def.EXTRA_CATEFORY_ENTRY, catEntry);
			startActivity(intent);
			isHaveDownload = true;
			return false;
		}
	});

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared on every resume so later resumes do not skip questions.
		if (isHaveDownload) {
			nextQuestion();
		}
		isHaveDownload = false;
	}

	private void getData() {
		WebserviceMess mess = new WebserviceMess();
		mess.setMessId(Def.MESS_ID_GET_LIST_TOPIC);
		mess.setData(categoryId);
		ServerDataController controller = new ServerDataController(this, handler, mess);
		controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Receives the phrase list for both getData and getAllData, replaces data, passes the list to
	 * BookMarkDB.setBookmark, then fades in the first question.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(final Message msg) {
			WebserviceMess mess = (WebserviceMess) msg.obj;
			if (mess == null)
				return false;
			data = (ArrayList<GeneralEntry>) mess.getData();
			BookMarkDB db = new BookMarkDB(ListeningTestActivity.this);
			db.setBookmark(data);
			UtilFunction.fadein(ListeningTestActivity.this, R.id.main_fragment, 500);
			initSpeakPhrase();
			return false;
		}
	});

	protected void changeFragment(final BaseTestFragment fragment) {
		fragment.setOnClickPhrase(ListeningTestActivity.this);
		// Replacing under the same tag keeps exactly one question fragment in the container.
		getFragmentManager().beginTransaction().setCustomAnimations(R.animator.fade_in, R.animator.fade_out).replace(R.id.main_fragment, fragment, "fragment").commit();
	}

	private void changeFragment(final BaseTestFragment fragment, final boolean next) {
		fragment.setOnClickPhrase(ListeningTestActivity.this);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		// Only true is passed from the shown code, so the left-in animation is unused here.
		if (next) {
			transaction.setCustomAnimations(R.animator.slide_fragment_horizontal_right_in, R.animator.slide_fragment_horizontal_left_out);
		} else {
			transaction.setCustomAnimations(R.animator.slide_fragment_horizontal_left_in, R.animator.slide_fragment_horizontal_right_out);
		}
		transaction.replace(R.id.main_fragment, fragment, "fragment");
		// FragmentTransaction.commit throws IllegalStateException after the activity state is
		// saved; the exception is dropped, so that question is simply not shown.
		try {
			transaction.commit();
		} catch (Exception e) {
		}

	}

	/**
	 * Both playSoundSd overloads ignore their argument and play the current question's cached
	 * audio.
	 */
	@Override
	public void playSoundSd(final int indext) {
		playSound();
	}

	/**
	 * Returns true once playback of the named asset has started; on any failure the player is
	 * released, set to null and false is returned.
	 */
	protected boolean playSoundFromAsset(final String name) {
		if (mp != null) {
			try {
				mp.reset();
			} catch (Exception e) {
				mp = new MediaPlayer();
			}
		} else {
			mp = new MediaPlayer();
		}
		// When isPlaying is true the player is released and then reused, which throws; the catch
		// then releases and drops the player and returns false.
		try {
			if (mp.isPlaying()) {
				mp.stop();
				mp.release();
			}
			// openFd gives an offset and length inside the packaged file, so both must be passed
			// to setDataSource; it works only for assets stored uncompressed.
			AssetFileDescriptor descriptor = getAssets().openFd(name);
			try {
				mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			} finally {
				descriptor.close();
			}
			mp.prepare();
			mp.setVolume(1f, 1f);
			mp.setLooping(false);
			mp.start();
			return true;
		} catch (Exception e) {
			mp.release();
			mp = null;
			return false;
		}
	}

	/**
	 * Unlike playSoundFromAsset, a failing reset here is not caught and would propagate.
	 */
	protected boolean playSound() {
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
			// audio of the current question from the cache folder
			File audioFile = UtilStorage.getCacheFile(this, Def.SDCARD_FOLDER + File.separator + Def.SDCARD_AUDIO_FOLDER, data.get(indexCurrent).getMp3());
			// When the file is missing no data source is set, so prepare throws and the catch
			// returns false.
			if (audioFile != null) {
				FileInputStream inputStream = new FileInputStream(audioFile);
				try {
					// The descriptor is handed to the player before the stream is closed in the
					// finally block.
					mp.setDataSource(inputStream.getFD());
				} finally {
					inputStream.close();
				}
			}

			mp.prepare();
			mp.setVolume(1f, 1f);
			mp.setLooping(false);
			mp.start();
			return true;
		} catch (Exception e) {
			mp.release();
			mp = null;
			return false;
		}
	}

	@Override
	protected void onDestroy() {
		// mp may already be null after a failed play, hence the check.
		if (mp != null) {
			mp.release();
		}
		super.onDestroy();
	}

	@Override
	public void playSoundSd(final String link) {
		playSound();
	}

	/**
	 * The boolean result of playSoundFromAsset is dropped here.
	 */
	@Override
	public void playSoundAsset(final String url) {
		playSoundFromAsset(url);
	}
}
