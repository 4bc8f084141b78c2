/*
 * Searches the full phrase list, which ServerDataController loads asynchronously and hands back
 * through handler. The handler marks bookmarks and installs a PhraseAdapter that typing then
 * filters. Tapping a row plays that entry's cached audio. The play-all toggle steps through
 * lstphrase with a 1.5 second gap between clips and wraps to the start after the last one. A
 * missing audio file triggers a category request whose answer opens the download screen.
 * indexCurrentEntry, isPlayingAllSound and the single MediaPlayer mp are shared by all of these
 * paths.
 */
package com.jalnotia.korean2000vocabulary.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalnotia.korean2000vocabulary.DownloadAudioActivity;
import com.jalnotia.korean2000vocabulary.ListeningTestActivity;
import com.jalnotia.korean2000vocabulary.PracticePhraseActivity;
import com.jalnotia.korean2000vocabulary.R;
import com.jalnotia.korean2000vocabulary.RecorderActivity;
import com.jalnotia.korean2000vocabulary.adapter.PhraseAdapter;
import com.jalnotia.korean2000vocabulary.common.Def;
import com.jalnotia.korean2000vocabulary.common.DefMessage;
import com.jalnotia.korean2000vocabulary.controller.ServerDataController;
import com.jalnotia.korean2000vocabulary.database.BookMarkDB;
import com.jalnotia.korean2000vocabulary.entry.GeneralEntry;
import com.jalnotia.korean2000vocabulary.interfaceobject.OnClickPhrase;

import mivavo.lib.common.AdsUtil;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilStorage;
import mivavo.lib.common.UtilToast;
import mivavo.lib.common.WebserviceMess;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * this screen is used for searching phrase entry
 */
public class SearchFragment extends Fragment implements OnClickPhrase {
	private View fragment;
	/**
	 * The full, unfiltered list; it is null until handler runs, and playback and download lookups
	 * index into it.
	 */
	ArrayList<GeneralEntry> lstphrase;
	/**
	 * One player reused for single plays and play-all; it is reset before each clip and released
	 * in onDetach.
	 */
	MediaPlayer mp;
	ListView list;
	EditText etsearch;
	Toolbar toolbar;
	PhraseAdapter adapter;
	ImageView img_delete, imgPlayAllSound;

	GeneralEntry entry = new GeneralEntry();
	/**
	 * An index into lstphrase, not into the filtered adapter; playSoundSd converts a row position
	 * to this index.
	 */
	int indexCurrentEntry = 0;
	/**
	 * The completion callback and each delayed step check this flag, so clearing it ends play-all
	 * after the current clip.
	 */
	boolean isPlayingAllSound = false;

	/**
	 * The list fades in even when the response is null. Bookmark flags are applied to the entries
	 * before the adapter is built, so rows show them at once.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			UtilFunction.fadeInView(list, 400);
			WebserviceMess response = (WebserviceMess) msg.obj;
			if (response == null) {
				return false;
			}
			lstphrase = (ArrayList<GeneralEntry>) response.getData();

			// # set bookmark
			BookMarkDB bookMarkDB = new BookMarkDB(getActivity());
			bookMarkDB.setBookmark(lstphrase);
			adapter = new PhraseAdapter(getActivity(), R.layout.item_phrase,
					lstphrase, SearchFragment.this);
			adapter.setSearch(true);
			list.setAdapter(adapter);
			return false;
		}

	});

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		fragment = inflater.inflate(R.layout.fragment_search, container, false);
		toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.menu_search));
		imgPlayAllSound = (ImageView) fragment
				.findViewById(R.id.img_play_all_sound);

		list = (ListView) fragment.findViewById(R.id.listphrase);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				playSoundSd(position);
			}
		});

		img_delete = (ImageView) fragment.findViewById(R.id.img_delete);
		img_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				etsearch.setText("");
			}
		});

		etsearch = (EditText) fragment.findViewById(R.id.etsearch);
		etsearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int lengthBefore, int lengthAfter) {
				// The adapter is null until the data arrives, so text typed earlier filters
				// nothing until the next edit.
				if (adapter != null)
					adapter.getFilter().filter(s.toString());
				if (!etsearch.getText().toString().equals("")) {
					img_delete.setVisibility(View.VISIBLE);
				} else {
					img_delete.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// recorder
		fragment.findViewById(R.id.cb_recorder).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Leaving for another screen turns play-all off; a delayed step that is
						// already queued then returns at the guard in playAllSound.
						isPlayingAllSound = false;
						imgPlayAllSound.setImageResource(R.drawable.ic_play);
						Intent intent = new Intent(getActivity(),
								RecorderActivity.class);

						intent.putExtra(DefMessage.EXTRA_IS_SEARCH, true);
						// The target screen receives the position in the full list; the listening
						// screen below gets only the search flag.
						intent.putExtra(DefMessage.EXTRA_POSITION_PHRASE_ENTRY,
								indexCurrentEntry);
						startActivity(intent);
					}
				});

		fragment.findViewById(R.id.cb_speaking).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						isPlayingAllSound = false;
						imgPlayAllSound.setImageResource(R.drawable.ic_play);
						Intent intent = new Intent(getActivity(),
								PracticePhraseActivity.class);
						intent.putExtra(DefMessage.EXTRA_IS_SEARCH, true);
						intent.putExtra(DefMessage.EXTRA_POSITION_PHRASE_ENTRY,
								indexCurrentEntry);
						startActivity(intent);
					}
				});

		fragment.findViewById(R.id.cb_listening).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						isPlayingAllSound = false;
						imgPlayAllSound.setImageResource(R.drawable.ic_play);
						Intent intent = new Intent(getActivity(),
								ListeningTestActivity.class);
						intent.putExtra(DefMessage.EXTRA_IS_SEARCH, true);
						startActivity(intent);
					}
				});

		fragment.findViewById(R.id.ic_play_all_sound).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Turning play-all off only changes the icon, and the clip already playing
						// finishes. indexOf in playSoundSd can return -1, which is reset to 0 here
						// before playback.
						isPlayingAllSound = !isPlayingAllSound;
						if (isPlayingAllSound) {
							if (indexCurrentEntry < 0) {
								indexCurrentEntry = 0;
							}
							imgPlayAllSound.setImageResource(R.drawable.ic_pause);
							playAllSound();
						} else {
							imgPlayAllSound.setImageResource(R.drawable.ic_play);
						}
					}
				});

		// Runs each time the view is built, so the list is reloaded every time.
		getdata();
		ViewGroup lnadmob = (ViewGroup) fragment.findViewById(R.id.lnAdmob);
		AdsUtil.addAdMod(getActivity(), lnadmob);

		return fragment;
	}

	/**
	 * get all data for searching
	 */
	private void getdata() {
		// The answer arrives on handler, which then installs the adapter.
		WebserviceMess requestMess = new WebserviceMess();
		requestMess.setMessId(Def.MESS_ID_GET_ALL_LIST_PHRASE);
		ServerDataController serverDataController = new ServerDataController(
				getActivity(), handler, requestMess);
		serverDataController
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * play every entry in turn, starting at the current one
	 */
	protected boolean playAllSound() {
		// This guard is what stops the delayed chain after play-all is switched off.
		if (!isPlayingAllSound) {
			return false;
		}
		// Any error from reset is ignored, and the same player is reused.
		if (mp != null) {
			try {
				mp.reset();
			} catch (Exception e) {
			}
		} else {
			mp = new MediaPlayer();
		}
		try {
			if (mp.isPlaying()) {
				mp.stop();
				mp.release();
			}
			adapter.setIndexCurrent(indexCurrentEntry);
			adapter.notifyDataSetChanged();

			// When no cached file exists, the category download is started and false is returned.
			// isPlayingAllSound stays set, so onResume, after the user comes back from the
			// download screen, starts play-all again at the same entry.
			File audioFile = UtilStorage.getCacheFile(getActivity(),
					Def.SDCARD_FOLDER + File.separator + Def.SDCARD_AUDIO_FOLDER,
					lstphrase.get(indexCurrentEntry).getMp3());
			if (audioFile != null) {
				// The player receives the descriptor, and the stream is closed in finally whether
				// or not setDataSource succeeds.
				FileInputStream fis = new FileInputStream(audioFile);
				try {
					mp.setDataSource(fis.getFD());
				} finally {
					fis.close();
				}
			} else {
				downloadAudioCategory();
				return false;
			}
			mp.prepare();
			mp.setVolume(1.0F, 1.0F);
			mp.setLooping(false);
			// After each clip, the next step waits 1500 ms, moves to the next index, wraps past
			// the end, scrolls that row to the top, and plays again. For example, with 3 entries,
			// index 2 becomes 3, which is greater than 2, so it goes back to 0.
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer player) {
					if (isPlayingAllSound) {
						Handler handler = new Handler();
						Runnable r = new Runnable() {
							@Override
							public void run() {
								indexCurrentEntry++;
								if (indexCurrentEntry > lstphrase.size() - 1) {
									indexCurrentEntry = 0;
								}
								list.smoothScrollToPositionFromTop(
										indexCurrentEntry, 0, 500);
								playAllSound();
							}
						};
						handler.postDelayed(r, 1500);
					}
				}
			});
			mp.start();
			return true;
		} catch (Exception e) {
			// The loop ends here, so play all is shown as off.
			isPlayingAllSound = false;
			imgPlayAllSound.setImageResource(R.drawable.ic_play);
		}
		return false;
	}

	/**
	 * The response data is the category entry, which is passed on to DownloadAudioActivity.
	 */
	Handler handlerdownloadCategory = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			WebserviceMess response = (WebserviceMess) msg.obj;
			// The answer can arrive after the user has left the screen; nothing is opened then.
			if (response == null || !isAdded()) {
				return false;
			}
			GeneralEntry entry = (GeneralEntry) response.getData();
			Intent intent = new Intent(getActivity(),
					DownloadAudioActivity.class);
			intent.putExtra(Def.EXTRA_CATEFORY_ENTRY, entry);
			startActivity(intent);
			return false;
		}

	});

	/**
	 * start download audio
	 */
	private void downloadAudioCategory() {
		// When the device is offline, only a message is shown and no request is made.
		if (!UtilFunction.isOnline(getActivity())) {
			UtilToast.showMessage(
					getActivity().getString(
							R.string.no_internet_connect_download_audio),
					getActivity());
			return;
		}
		WebserviceMess requestMess = new WebserviceMess();
		requestMess.setMessId(Def.MESS_ID_GET_CATEGORY);
		// The request names the category of the entry currently selected in lstphrase.
		requestMess.setData(lstphrase.get(indexCurrentEntry).getCatId());
		ServerDataController serverDataController = new ServerDataController(
				getActivity(), handlerdownloadCategory, requestMess);
		serverDataController
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * play single audio
	 */
	protected boolean playSound() {
		// Unlike playAllSound, a missing file does not return early: prepare runs with no data
		// source, throws, and the catch below releases the player and starts the download.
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

			File audioFile = UtilStorage.getCacheFile(getActivity(),
					Def.SDCARD_FOLDER + File.separator + Def.SDCARD_AUDIO_FOLDER,
					lstphrase.get(indexCurrentEntry).getMp3());
			if (audioFile != null) {
				FileInputStream fis = new FileInputStream(audioFile);
				try {
					mp.setDataSource(fis.getFD());
				} finally {
					fis.close();
				}
			}

			mp.prepare();
			mp.setVolume(1.0F, 1.0F);
			mp.setLooping(false);
			mp.start();
			return true;
		} catch (Exception e) {
			// no cached audio: fetch the category's audio
			mp.release();
			// Clearing the field makes the next call build a fresh player instead of resetting a
			// released one.
			mp = null;
			downloadAudioCategory();
		}
		return false;
	}

	/**
	 * This class plays rows by index, so this callback and playSoundAsset below do nothing here.
	 */
	@Override
	public void playSoundSd(String path) {
	}

	@Override
	public void playSoundAsset(String name_file) {
	}

	@Override
	public void playSoundSd(int index) {
		// The tapped row in the possibly filtered adapter is mapped back to its position in
		// lstphrase; indexOf gives -1 when no element is equal to it.
		indexCurrentEntry = lstphrase.indexOf(adapter.getItem(index));
		adapter.setIndexCurrent(index);
		adapter.notifyDataSetChanged();
		// Playing a single row turns play-all off and resets its icon.
		isPlayingAllSound = false;
		imgPlayAllSound.setImageResource(R.drawable.ic_play);
		playSound();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Bookmark flags are reapplied from the database on every resume, so the rows show changes
		// made while the fragment was not visible.
		if (adapter != null && lstphrase != null) {
			// # set bookmark
			BookMarkDB bookMarkDB = new BookMarkDB(getActivity());
			bookMarkDB.setBookmark(lstphrase);

			adapter.setData(lstphrase);
			adapter.notifyDataSetChanged();
		}
		// A play-all that was left on, for example during a download, starts again from
		// indexCurrentEntry.
		if (isPlayingAllSound) {
			imgPlayAllSound.setImageResource(R.drawable.ic_pause);
			playAllSound();
		} else {
			imgPlayAllSound.setImageResource(R.drawable.ic_play);
		}
	}

	@Override
	public void onDetach() {
		// The flag is cleared first, so a queued step does nothing when it runs, and then the
		// player is released.
		isPlayingAllSound = false;
		if (mp != null) {
			mp.release();
		}
		super.onDetach();
	}
}
