/*
 * Shows one vocabulary entry, plays its bundled audio, and lets the user record their own
 * pronunciation, stop it, and play it back. It can also toggle the entry's bookmark flag and open
 * a translation. The entry comes in through the arguments in onCreate, and onCreateView reads it
 * without a null check. A take follows one chain: record click, permission check, preRecordTimer,
 * startRecorder, countDownTimer, stopRecorder. The recorder field is shared state: onCreateView
 * creates it, startRecorder replaces it, and the listen button and onDestroyView use whichever one
 * is current.
 */
package com.jalnotia.korean2000vocabulary.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import com.jalnotia.korean2000vocabulary.R;
import com.jalnotia.korean2000vocabulary.common.Def;
import com.jalnotia.korean2000vocabulary.common.DefMessage;
import com.jalnotia.korean2000vocabulary.database.BookMarkDB;
import com.jalnotia.korean2000vocabulary.entry.GeneralEntry;
import com.jalnotia.korean2000vocabulary.fragment.test.BaseTestFragment;
import com.jalnotia.korean2000vocabulary.object.Recorder;

import mivavo.lib.common.UtilFunction;

/**
 * A recorder screen
 */
public class RecorderFragment extends BaseTestFragment {
	private View fragment;
	private TextView tvEnglish, tvTranslate, tvPinyin, tvRecord, tvStop;
	private CircleButton cbPlaySound;
	private ImageView imgFav, imgTranslate, imgStar1, imgStar2, imgStar3,
			imgStar4, imgStar5;
	private LinearLayout lnBtnRecord, lnBtnStop, lnBtnListen;

	/**
	 * Limits the length of a take; it is only created in startRecorder, and stopRecorder cancels
	 * it, so stopRecorder expects a take to have been started.
	 */
	private CountDownTimer countDownTimer;
	/**
	 * Counts the user down before recording begins; onDestroyView cancels it if it is still
	 * running.
	 */
	private CountDownTimer preRecordTimer;

	/**
	 * The entry on screen, including its remind flag, which addFav flips in place.
	 */
	private GeneralEntry phraseEntry;
	private Recorder recorder;

	/**
	 * The entry is stored in the arguments so the fragment can be rebuilt with it after
	 * re-creation.
	 */
	public static RecorderFragment newInstance(GeneralEntry entry) {
		RecorderFragment fragment = new RecorderFragment();
		Bundle args = new Bundle();
		args.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, entry);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		if (bundle != null) {
			phraseEntry = (GeneralEntry) bundle
					.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
		}

		// Read after the arguments, so when both exist the saved copy wins, along with any
		// bookmark toggle made before the state was saved.
		if (savedInstanceState != null) {
			phraseEntry = (GeneralEntry) savedInstanceState
					.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the current entry, whose remind flag addFav may have changed, so a rebuilt
		// fragment shows the toggled state.
		outState.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, phraseEntry);
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragment = inflater.inflate(R.layout.fragment_recorder, container,
				false);

		tvEnglish = (TextView) fragment.findViewById(R.id.tvenglish);
		tvPinyin = (TextView) fragment.findViewById(R.id.tvyinpin);
		tvTranslate = (TextView) fragment.findViewById(R.id.tvtranslate);
		cbPlaySound = (CircleButton) fragment.findViewById(R.id.ic_speak);
		imgFav = (ImageView) fragment.findViewById(R.id.img_fav);
		imgTranslate = (ImageView) fragment.findViewById(R.id.img_translate);
		imgStar1 = (ImageView) fragment.findViewById(R.id.img_star1);
		imgStar2 = (ImageView) fragment.findViewById(R.id.img_star2);
		imgStar3 = (ImageView) fragment.findViewById(R.id.img_star3);
		imgStar4 = (ImageView) fragment.findViewById(R.id.img_star4);
		imgStar5 = (ImageView) fragment.findViewById(R.id.img_star5);

		// buttons for recorder
		lnBtnRecord = (LinearLayout) fragment.findViewById(R.id.ln_btn_record);
		lnBtnStop = (LinearLayout) fragment.findViewById(R.id.ln_btn_stop);
		lnBtnListen = (LinearLayout) fragment.findViewById(R.id.ln_btn_listen);
		tvRecord = (TextView) fragment.findViewById(R.id.tv_record);
		tvStop = (TextView) fragment.findViewById(R.id.tv_stop);

		// phraseEntry must be set by now, because each of these reads dereferences it.
		tvEnglish.setText(phraseEntry.getTitle());
		tvPinyin.setText(phraseEntry.getPinyin());

		// The text is only filled in when it is non-empty; the isShowMean check below then decides
		// visibility, overriding the GONE set here.
		if (phraseEntry.getTranslate().equals("")) {
			tvTranslate.setVisibility(View.GONE);
		} else {
			tvTranslate.setText(phraseEntry.getTranslate());
		}

		if (phraseEntry.isShowMean()) {
			tvTranslate.setVisibility(View.VISIBLE);
		} else {
			tvTranslate.setVisibility(View.GONE);
		}

		updateStar(phraseEntry.getStar());
		updateRemindUI();
		// detect recorded
		recorder = new Recorder(getActivity(), phraseEntry.getTitle());
		// This recorder is only used to learn whether a take already exists for this title, so
		// listen is shown only then.
		if (recorder.isRecorded()) {
			lnBtnListen.setVisibility(View.VISIBLE);
		} else {
			lnBtnListen.setVisibility(View.GONE);
		}
		// The bundled clip plays once when the screen opens; the path is built as
		// "mp3/<name>.m4a", and the button below replays the same path.
		playSound("mp3/" + phraseEntry.getMp3() + ".m4a");

		cbPlaySound.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playSound("mp3/" + phraseEntry.getMp3()
						+ ".m4a");
			}
		});

		imgFav.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addFav();
			}
		});

		lnBtnRecord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without RECORD_AUDIO only the request (code 10) is made; recording starts on a
				// later tap once the permission is granted.
				if (ActivityCompat.checkSelfPermission(getActivity(),
						Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
					// Permission is not granted
					ActivityCompat
							.requestPermissions(
									getActivity(),
									new String[] { Manifest.permission.RECORD_AUDIO },
									10);
				} else {
					// Record and listen stay disabled through the countdown and the take;
					// stopRecorder makes them clickable again.
					lnBtnRecord.setClickable(false);
					lnBtnListen.setClickable(false);
					// 3010 ms with 1000 ms ticks: the first tick comes at start with 3010 left, so
					// 3010 / 1000 shows 3, and later ticks show 2 and 1 before onFinish.
					preRecordTimer = new CountDownTimer(3001 + 9, 1000) {

						@Override
						public void onTick(long millisUntilFinished) {
							// Integer division truncates the remaining time to whole seconds, e.g.
							// 2010 ms shows 2.
							tvRecord.setText("" + millisUntilFinished / 1000);
						}

						@Override
						public void onFinish() {
							// The label changes to the recording text just before the microphone
							// starts.
							tvRecord.setText(R.string.btn_recording);
							startRecorder();
						}
					}.start();
				}
			}
		});

		lnBtnStop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				stopRecorder();
			}
		});

		lnBtnListen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// After a take, this is the recorder made in startRecorder, so the newest take is
				// what plays.
				recorder.playSoundRecorded();
			}
		});

		// trigger translate
		imgTranslate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the entry's title with the learning-language code.
				UtilFunction.translate(getActivity(),
						phraseEntry.getTitle(), Def.LANG_CODE_LEARNING);
			}
		});

		return fragment;
	}

	/**
	 * Leaving the screen ends the countdown, a take in progress and its playback, so no timer
	 * touches the old views and the microphone is let go.
	 */
	@Override
	public void onDestroyView() {
		if (preRecordTimer != null)
			preRecordTimer.cancel();
		if (countDownTimer != null)
			countDownTimer.cancel();
		if (recorder.isRecording())
			recorder.stop();
		recorder.release();
		super.onDestroyView();
	}

	/**
	 * trigger start recorder
	 */
	private void startRecorder() {
		// Replaces the recorder built in onCreateView, so listen and onDestroyView now work on
		// this take.
		recorder = new Recorder(getActivity(), phraseEntry.getTitle());
		recorder.start();
		// 9020 ms: the first tick shows 9020 / 1000 = 9 on the stop button, and after about nine
		// seconds onFinish stops the take without a tap.
		countDownTimer = new CountDownTimer(9001 + 9 + 10, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				tvStop.setText("" + millisUntilFinished / 1000);
			}

			@Override
			public void onFinish() {
				stopRecorder();
			}
		};
		countDownTimer.start();
		// The stop button appears only once recording is actually running.
		lnBtnStop.setVisibility(View.VISIBLE);
	}

	/**
	 * trigger stop recorder
	 */
	private void stopRecorder() {
		// Called from the stop button or from the timer's onFinish; cancelling the timer in the
		// second case does no harm. Record then returns to its normal label, and listen is shown
		// because a take now exists.
		recorder.stop();
		countDownTimer.cancel();
		lnBtnStop.setVisibility(View.GONE);
		lnBtnRecord.setClickable(true);
		lnBtnListen.setClickable(true);
		tvRecord.setText(R.string.btn_record);
		lnBtnListen.setVisibility(View.VISIBLE);

	}

	/**
	 * update star UI
	 */
	public void updateStar(int star) {
		// Values 1 to 5 light that many stars from the left; any other value, such as 0 or 6,
		// turns all five off.
		switch (star) {
		case 1:
			imgStar1.setImageResource(R.drawable.ic_star_on);
			imgStar2.setImageResource(R.drawable.ic_star_off);
			imgStar3.setImageResource(R.drawable.ic_star_off);
			imgStar4.setImageResource(R.drawable.ic_star_off);
			imgStar5.setImageResource(R.drawable.ic_star_off);
			break;
		case 2:
			imgStar1.setImageResource(R.drawable.ic_star_on);
			imgStar2.setImageResource(R.drawable.ic_star_on);
			imgStar3.setImageResource(R.drawable.ic_star_off);
			imgStar4.setImageResource(R.drawable.ic_star_off);
			imgStar5.setImageResource(R.drawable.ic_star_off);
			break;
		case 3:
			imgStar1.setImageResource(R.drawable.ic_star_on);
			imgStar2.setImageResource(R.drawable.ic_star_on);
			imgStar3.setImageResource(R.drawable.ic_star_on);
			imgStar4.setImageResource(R.drawable.ic_star_off);
			imgStar5.setImageResource(R.drawable.ic_star_off);
			break;
		case 4:
			imgStar1.setImageResource(R.drawable.ic_star_on);
			imgStar2.setImageResource(R.drawable.ic_star_on);
			imgStar3.setImageResource(R.drawable.ic_star_on);
			imgStar4.setImageResource(R.drawable.ic_star_on);
			imgStar5.setImageResource(R.drawable.ic_star_off);
			break;
		case 5:
			imgStar1.setImageResource(R.drawable.ic_star_on);
			imgStar2.setImageResource(R.drawable.ic_star_on);
			imgStar3.setImageResource(R.drawable.ic_star_on);
			imgStar4.setImageResource(R.drawable.ic_star_on);
			imgStar5.setImageResource(R.drawable.ic_star_on);
			break;

		default:
			imgStar1.setImageResource(R.drawable.ic_star_off);
			imgStar2.setImageResource(R.drawable.ic_star_off);
			imgStar3.setImageResource(R.drawable.ic_star_off);
			imgStar4.setImageResource(R.drawable.ic_star_off);
			imgStar5.setImageResource(R.drawable.ic_star_off);
			break;
		}
	}

	/**
	 * toggle phrase entry in bookmark db
	 */
	private void addFav() {
		// The in-memory flag is flipped first, then the database is updated: removeRemindEntry on
		// the way off, addBookmarkEntry on the way on. Finally the icon is redrawn from the new
		// flag.
		BookMarkDB bookMarkDB = new BookMarkDB(getActivity());
		if (phraseEntry.isRemind()) {
			phraseEntry.setRemind(false);
			bookMarkDB.removeRemindEntry(phraseEntry);
			Toast.makeText(getActivity(), R.string.delete_remind, Toast.LENGTH_LONG).show();
		} else {
			phraseEntry.setRemind(true);
			bookMarkDB.addBookmarkEntry(phraseEntry);
			Toast.makeText(getActivity(), R.string.add_remind_sucessful, Toast.LENGTH_LONG).show();
		}
		updateRemindUI();
	}

	/**
	 * update favourite icon from phrase entry status
	 */
	private void updateRemindUI() {
		// Called once when the view is built and again after each toggle, so the icon always
		// follows phraseEntry's flag.
		if (phraseEntry.isRemind()) {
			imgFav.setImageResource(R.drawable.ic_favorate_on);
		} else {
			imgFav.setImageResource(R.drawable.ic_favorate_off);
		}
	}
}
