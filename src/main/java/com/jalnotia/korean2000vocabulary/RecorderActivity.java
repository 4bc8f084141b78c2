/*
 * Shows one phrase at a time in a RecorderFragment, lets the user step forward or back through a
 * phrase list, and plays the current phrase's cached audio when the fragment asks for it. The list
 * comes straight from the intent, or, in search mode or when a category id is given, from a
 * ServerDataController request whose reply reaches the shared handler. That handler marks
 * bookmarks through BookMarkDB and then shows the first phrase. data and indexCurrent are the
 * state everything shares: navigation moves indexCurrent, builds a fragment for
 * data.get(indexCurrent), and playSound reads the same index to pick the mp3. With a category id,
 * each step picks a random index instead of moving by one.
 */
package com.jalnotia.korean2000vocabulary;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalnotia.korean2000vocabulary.common.Def;
import com.jalnotia.korean2000vocabulary.common.DefMessage;
import com.jalnotia.korean2000vocabulary.common.Util;
import com.jalnotia.korean2000vocabulary.controller.ServerDataController;
import com.jalnotia.korean2000vocabulary.database.BookMarkDB;
import com.jalnotia.korean2000vocabulary.entry.GeneralEntry;
import com.jalnotia.korean2000vocabulary.fragment.RecorderFragment;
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

public class RecorderActivity extends BaseActivity implements OnClickPhrase {

	ArrayList<GeneralEntry> data = new ArrayList<>();
	/**
	 * Entry shown by the current fragment; it is kept in step with data.get(indexCurrent) and is
	 * read by getNameSpeech.
	 */
	GeneralEntry phraseCurrentEntry = new GeneralEntry();
	/**
	 * Position of the shown phrase in data; it starts from the intent extra and is the index
	 * playSound uses to find the audio file.
	 */
	int indexCurrent = 0;
	boolean isSearch = false;
	/**
	 * -1 means no category: phrases then advance in order, while any other value makes every step
	 * random.
	 */
	int categoryId = -1;
	RecorderFragment curentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UtilLanguage.updateLanguage(this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		Util.changeSystemStatusBar(R.color.background_green_600_color, this);
		setContentView(R.layout.activity_recorder);
		// In search or category mode this list is replaced by the server reply in the handler, so
		// it only matters on the third branch below.
		data = (ArrayList<GeneralEntry>) getIntent().getSerializableExtra(DefMessage.EXTRA_PHRASE_LIST_DATA);
		indexCurrent = getIntent().getIntExtra(DefMessage.EXTRA_POSITION_PHRASE_ENTRY, 0);
		categoryId = getIntent().getIntExtra("CATEGORY_ID", -1);
		isSearch = getIntent().getBooleanExtra(DefMessage.EXTRA_IS_SEARCH, false);
		findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.img_hand_right).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				nextQuestion();
			}
		});
		findViewById(R.id.img_hand_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				previousQuestion();
			}
		});
		initAds(true, true, false, false);
		// Search mode wins over a category id; only when neither applies is the intent's list
		// shown at once, without a server round trip.
		if (isSearch) {
			getAllData();
		} else if (categoryId != -1) {
			getData();
		} else {
			UtilFunction.fadein(this, R.id.main_fragment, 1200);
			initSpeakPhrase();
		}
	}

	private void getAllData() {
		WebserviceMess request = new WebserviceMess();
		request.setMessId(Def.MESS_ID_GET_ALL_LIST_PHRASE);
		ServerDataController controller = new ServerDataController(this, handler, request);
		controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Receives the controller's reply for either request type. A null message object returns
	 * early, so the fragment area stays empty and navigation does nothing. Bookmark flags are
	 * applied to the entries before the first fragment is built from them.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			WebserviceMess mess = (WebserviceMess) msg.obj;
			if (mess == null) {
				return false;
			}
			data = (ArrayList<GeneralEntry>) mess.getData();
			new BookMarkDB(RecorderActivity.this).setBookmark(data);
			UtilFunction.fadein(RecorderActivity.this, R.id.main_fragment, 500);
			initSpeakPhrase();
			return false;
		}
	});

	/**
	 * Returns without a fragment when the list is empty, so later taps on the arrows are also
	 * ignored by their own guards. In category mode even the first phrase is random: the intent's
	 * index and the bounds 0 and size-1 go to UtilRandom.getRandomIndex.
	 */
	private void initSpeakPhrase() {
		if (data == null || data.size() == 0) {
			return;
		}
		if (categoryId != -1) {
			indexCurrent = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
		}
		phraseCurrentEntry = data.get(indexCurrent);
		curentFragment = RecorderFragment.newInstance(phraseCurrentEntry);
		changeFragment(curentFragment);
	}

	private void getData() {
		WebserviceMess request = new WebserviceMess();
		request.setMessId(Def.MESS_ID_GET_LIST_TOPIC);
		request.setData(categoryId);
		ServerDataController controller = new ServerDataController(this, handler, request);
		controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * This is the plain fade version, used for the first phrase. Its animations are set before
	 * replace(), so they apply to it.
	 */
	protected void changeFragment(BaseTestFragment f) {
		f.setOnClickPhrase(this);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.animator.fade_in, R.animator.fade_out);
		transaction.replace(R.id.main_fragment, f, "fragment");
		transaction.commit();
	}

	/**
	 * Next slides the new fragment in from the right and the old one out to the left; previous
	 * mirrors that. The shared tag "fragment" and replace() keep a single phrase fragment in the
	 * container.
	 */
	private void changeFragment(BaseTestFragment f, boolean isGoToNext) {
		f.setOnClickPhrase(this);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		if (isGoToNext) {
			transaction.setCustomAnimations(R.animator.slide_fragment_horizontal_right_in, R.animator.slide_fragment_horizontal_left_out);
		} else {
			transaction.setCustomAnimations(R.animator.slide_fragment_horizontal_left_in, R.animator.slide_fragment_horizontal_right_out);
		}
		transaction.replace(R.id.main_fragment, f, "fragment");
		transaction.commit();

	}

	/**
	 * Sequential mode wraps around: with 5 entries, index 4 goes to 0.
	 */
	private void nextQuestion() {
		if (data == null || data.size() == 0) {
			return;
		}
		if (categoryId != -1) {
			indexCurrent = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
		} else {
			indexCurrent++;
			if (indexCurrent >= data.size()) {
				indexCurrent = 0;
			}
		}
		phraseCurrentEntry = data.get(indexCurrent);
		curentFragment = RecorderFragment.newInstance(phraseCurrentEntry);
		changeFragment(curentFragment, true);
	}

	/**
	 * Sequential mode wraps backward: with 5 entries, index 0 goes to 4.
	 */
	private void previousQuestion() {
		if (data == null || data.size() == 0) {
			return;
		}
		if (categoryId != -1) {
			indexCurrent = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
		} else {
			indexCurrent--;
			if (indexCurrent < 0) {
				indexCurrent = data.size() - 1;
			}
		}
		phraseCurrentEntry = data.get(indexCurrent);
		curentFragment = RecorderFragment.newInstance(phraseCurrentEntry);
		changeFragment(curentFragment, false);
	}

	/**
	 * Strips ?, ', ., comma and ! plus outer spaces from the title, keeping inner spaces; for
	 * example "Hello, world!" becomes "Hello world".
	 */
	private String getNameSpeech() {
		String mname = phraseCurrentEntry.getTitle();
		return mname.trim().replace("?", "").replace("\'", "").trim().replace(".", "").trim().replace(",", "").trim()
				.replace("!", "").trim();
	}

	@Override
	protected void onAdShowed() {
		super.onAdShowed();
	}

	/**
	 * The OK button shows an interstitial only when the device is online, and otherwise shows a
	 * no-connection toast. Any exception from show() is ignored, so the button listeners are still
	 * attached afterwards.
	 */
	private void showAskViewAd() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View viewLayout = inflater.inflate(R.layout.alert_dialog_general, null);
		builder.setView(viewLayout);
		TextView tvMess = (TextView) viewLayout.findViewById(R.id.tv_message);
		TextView tvCancel = (TextView) viewLayout.findViewById(R.id.tv_cancel);
		TextView tvOk = (TextView) viewLayout.findViewById(R.id.tv_ok);
		// The value 10 fills the single format slot of the message string.
		tvMess.setText(String.format(getString(R.string.mess_ask_view_ad_coin_plus), 10));
		final AlertDialog alertDialog = builder.create();
		try {
			alertDialog.show();
			alertDialog.setCanceledOnTouchOutside(true);
		} catch (Exception ex) {
		}
		tvOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				if (!UtilFunction.isOnline(RecorderActivity.this)) {
					UtilToast.showMessage(R.string.no_internet_connect, RecorderActivity.this);
				} else {
					displayInterstitial();
				}

			}
		});
		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * One player serves the whole activity; it is created lazily by playSound and released in
	 * onDestroy.
	 */
	private MediaPlayer mp;

	/**
	 * Reuses one MediaPlayer, resetting it before each clip. Returns false and releases and drops
	 * the player on any failure, so the next call builds a new one.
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
			// The file name is the current entry's mp3 looked up in the cached audio folder. When
			// no file comes back, no data source is set, so prepare() throws and the catch returns
			// false.
			File fileInMemory = UtilStorage.getCacheFile(this, Def.SDCARD_FOLDER + File.separator + Def.SDCARD_AUDIO_FOLDER, data.get(indexCurrent).getMp3());
			if (fileInMemory != null) {
				FileInputStream fIn = new FileInputStream(fileInMemory);
				try {
					mp.setDataSource(fIn.getFD());
				} finally {
					// The stream can be closed as soon as setDataSource returns, because the
					// player keeps its own reference to the descriptor.
					fIn.close();
				}
			}
			mp.prepare();
			mp.setVolume(1f, 1f);
			mp.setLooping(false);
			mp.start();
		} catch (Exception ex) {
			mp.release();
			mp = null;
			return false;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		// mp is null here if no clip was ever played or the last attempt failed.
		if (mp != null) {
			mp.release();
		}
		super.onDestroy();
	}

	@Override
	public void playSoundSd(String path) {
		playSound();
	}

	@Override
	public void playSoundAsset(String path) {
	}

    @Override
    public void playSoundSd(int index) {

    }
}
