/*
 * Runs a vocabulary quiz over a list of entries: the list, starting index and category come from
 * the launching intent, or, when the category id is not -1, the list is fetched by
 * ServerDataController and delivered to handler. Each question draws a target entry and three
 * distractor indices, picks a random test type and swaps in the matching fragment, which calls
 * back through OnClickPhrase to play audio. Speaking questions are scored either by the in-app
 * recognizer built in startVoice or, once a speaker error has been recorded, by the system speech
 * activity read back in onActivityResult. Both paths turn similarity into one to five stars, save
 * the entry, add three points per star and advance after a second. The running score lives in
 * categoryEntry, is shown in tvScore and numberBar, and is written to BookMarkDB on a background
 * thread.
 */
package com.jalnotia.korean2000vocabulary;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnotia.korean2000vocabulary.common.Def;
import com.jalnotia.korean2000vocabulary.common.DefMessage;
import com.jalnotia.korean2000vocabulary.common.Util;
import com.jalnotia.korean2000vocabulary.controller.ServerDataController;
import com.jalnotia.korean2000vocabulary.database.BookMarkDB;
import com.jalnotia.korean2000vocabulary.entry.GeneralEntry;
import com.jalnotia.korean2000vocabulary.fragment.test.BaseTestFragment;
import com.jalnotia.korean2000vocabulary.fragment.test.TestCompleteWordFragment;
import com.jalnotia.korean2000vocabulary.fragment.test.TestKoreanNativeFragment;
import com.jalnotia.korean2000vocabulary.fragment.test.TestListeningKoreanFragment;
import com.jalnotia.korean2000vocabulary.fragment.test.TestListeningNativeFragment;
import com.jalnotia.korean2000vocabulary.fragment.test.TestNativeKoreanFragment;
import com.jalnotia.korean2000vocabulary.fragment.test.TestSpeakingFragment;
import com.jalnotia.korean2000vocabulary.interfaceobject.OnClickPhrase;
import com.jalnotia.korean2000vocabulary.voice.BaseVoiceRecognizer;
import com.jalnotia.korean2000vocabulary.voice.NoPopupVoiceRecognizer;
import com.jalnotia.korean2000vocabulary.voice.Speaker;
import com.jalnotia.korean2000vocabulary.voice.VoiceRecognitionListener;
import com.daimajia.numberprogressbar.NumberProgressBar;

import mivavo.lib.base.BaseActivity;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;
import mivavo.lib.common.UtilRandom;
import mivavo.lib.common.UtilStorage;
import mivavo.lib.common.UtilToast;
import mivavo.lib.common.WebserviceMess;
import mivavo.lib.controler.ReferenceControl;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TestActivity extends BaseActivity implements OnClickPhrase {

	/**
	 * Single player shared by playSoundFromAsset and playSound; each call resets or rebuilds it,
	 * and onDestroy releases it.
	 */
	private MediaPlayer mp;
	/**
	 * Request code passed to startActivityForResult in startSpeakerGoogle and matched in
	 * onActivityResult.
	 */
	final private int SPEECH_RECOGNITION_CODE = 1111;
	Speaker speaker;
	TextView tvScore;
	NumberProgressBar numberBar;
	/**
	 * Category score when the current question began; nextQuestion compares it with the live score
	 * to spot a question that lost points.
	 */
	int scoreOld;
	BaseTestFragment curentFragment;
	ArrayList<GeneralEntry> data = new ArrayList<GeneralEntry>();
	GeneralEntry phraseCurrentEntry = new GeneralEntry();
	GeneralEntry categoryEntry = new GeneralEntry();

	int indexCurrent = 0;// position of the current phrase in data
	/**
	 * Indices of the three distractor entries; the starting values are overwritten by
	 * initSpeakPhrase or nextQuestion before any fragment reads them.
	 */
	int ran2 = 1;
	int ran3 = 2;
	int ran4 = 3;
	NoPopupVoiceRecognizer voice;
	/**
	 * Last level sent to speaker.update; reset to -2.5 at each start of speech and moved step by
	 * step in onSpeeching.
	 */
	double levelsoundBefore = -2.5;
	/**
	 * Number of listen attempts for the current phrase; onErrorOfSpeech retries while it is 3 or
	 * less.
	 */
	int countSpeech = 0;
	/**
	 * Becomes true once the recognizer reports any sound level; the five second check in
	 * onStartOfSpeech reads it to decide that the recognizer is not working.
	 */
	boolean isSuccessVoice = false;

	/**
	 * Created on the main thread, so server results arrive there and can touch views; a message
	 * without a WebserviceMess is ignored, otherwise the list is replaced, bookmark state is
	 * applied, the first question is shown and then the audio cache is checked.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			WebserviceMess mess = (WebserviceMess) msg.obj;
			if (mess == null) {
				return false;
			} else {
				data = (ArrayList) mess.getData();
				new BookMarkDB(TestActivity.this).setBookmark(data);
				UtilFunction.fadein(TestActivity.this, R.id.main_fragment, 500);
				initSpeakPhrase();
				downloadAudio();
				return false;
			}
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UtilLanguage.updateLanguage(this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		Util.changeSystemStatusBar(R.color.background_grey_500_color, this);
		setContentView(R.layout.activity_test);
		// get data from extra
		data = (ArrayList<GeneralEntry>) getIntent().getSerializableExtra(
				DefMessage.EXTRA_PHRASE_LIST_DATA);
		// Used only as the first argument to UtilRandom.getRandomIndex when the first question is
		// drawn.
		indexCurrent = getIntent().getIntExtra(
				DefMessage.EXTRA_POSITION_PHRASE_ENTRY, 0);
		categoryEntry = (GeneralEntry) getIntent().getSerializableExtra(
				Def.EXTRA_CATEFORY_ENTRY);
		// init number bar
		numberBar = (NumberProgressBar) findViewById(R.id.numberbar);
		tvScore = (TextView) findViewById(R.id.tv_score);
		// Sets the baseline before any question, so the first nextQuestion compares against the
		// score the category arrived with.
		scoreOld = categoryEntry.getScore();
		numberBar.setProgress(categoryEntry.getPercent());
		tvScore.setText(categoryEntry.getScore() + "");
		// init speaker
		speaker = new Speaker(this, findViewById(R.id.fr_speaker));
		speaker.setColorDefault(0XFFF44336);
		// img close
		findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// speaker
		findViewById(R.id.fr_speaker).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tap that asks for microphone permission does not start listening;
						// the user has to tap again once it is granted.
						if (ActivityCompat.checkSelfPermission(TestActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
							ActivityCompat.requestPermissions(TestActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 10);
						} else if (!UtilFunction.isOnline(TestActivity.this)) {
							UtilToast.showMessage(R.string.no_internet_connect,
									TestActivity.this);
						} else {
							// This flag is set by the five second check in startVoice; once true,
							// taps go to the system recognizer instead of the in-app one.
							if (ReferenceControl.isSpeakerError(TestActivity.this)) {
								startSpeakerGoogle();
							} else {
								// When the recognizer is already active the tap just listens
								// again; otherwise the speaker is raised, the phrase to say is
								// shown, and listening starts 500 ms later.
								if (speaker.isVoicing() == true) {
									if (voice != null) {
										voice.listen(getNameSpeech());
										countSpeech++;
									}
								} else {
									speaker.moveUp(500);
									Toast toast = Toast
											.makeText(
													TestActivity.this,
													TestActivity.this
															.getString(R.string.start_speaking)
															+ ": "
															+ phraseCurrentEntry
															.getTitle(),
													Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
									Timer timer500 = new Timer();
									timer500.schedule(new TimerTask() {
										@Override
										public void run() {
											// The TimerTask runs on the timer's own thread, so it
											// posts to handlerStartVoice to run startVoice on the
											// main thread.
											handlerStartVoice
													.sendEmptyMessage(0);
											// One task only, so its thread ends here.
											timer500.cancel();
										}
									}, 500);
								}
							}
						}
					}
				});
		initAds(true, true, false, false);
		// get phrase
		if (categoryEntry.getId() != -1) {
			getData();
		} else {
			UtilFunction.fadein(this, R.id.main_fragment, 1200);
			initSpeakPhrase();
		}
	}

	public void updateTextCoin() {
	}

	/**
	 * Does nothing on a null or empty list; the already chosen indices go into each later
	 * getRandomIndex call, and all draws use the range 0 to data.size() - 1, so with 5 entries
	 * every index lies in 0..4.
	 */
	public void initSpeakPhrase() {
		if (data == null || data.size() == 0) {
			return;
		}
		indexCurrent = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
		ran2 = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
		ran3 = UtilRandom.getRandomIndex(indexCurrent, ran2, 0,
				data.size() - 1);
		ran4 = UtilRandom.getRandomIndex(indexCurrent, ran2, ran3, 0,
				data.size() - 1);
		phraseCurrentEntry = data.get(indexCurrent);
		initCurrentFragment();
		changeFragment(curentFragment);
	}

	/**
	 * If the score fell during the question, for example from 30 to 27, the entry is marked for
	 * reminding and saved before the baseline moves to 27; the new question then slides in from
	 * the right.
	 */
	public void nextQuestion() {
		if (data == null || data.size() == 0) {
			return;
		}
		if (scoreOld > categoryEntry.getScore()) {
			phraseCurrentEntry.setRemind(true);
			new BookMarkDB(this).addBookmarkEntry(phraseCurrentEntry);
		}
		scoreOld = categoryEntry.getScore();
		indexCurrent = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
		ran2 = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
		ran3 = UtilRandom.getRandomIndex(indexCurrent, ran2, 0,
				data.size() - 1);
		ran4 = UtilRandom.getRandomIndex(indexCurrent, ran2, ran3, 0,
				data.size() - 1);
		phraseCurrentEntry = data.get(indexCurrent);
		initCurrentFragment();
		changeFragment(curentFragment, true);
	}

    /**
     * The first entry's isShowMean flag sets the upper bound of the random test type for the whole
     * list; each multiple-choice type shows the target with the entries at ran2, ran3 and ran4.
     */
    private void initCurrentFragment() {
        int maxType;
        if (data.get(0).isShowMean() == true) {
            maxType = Def.MAX_TYPE_WITH_NATIVE;
        } else {
            maxType = Def.MAX_TYPE;
        }
        int type = UtilRandom.random(0, maxType);
        switch (type) {
            case Def.TYPE_TEST_LISTENING_CHOOSE_KOREAN:
                curentFragment = TestListeningKoreanFragment.newInstance(phraseCurrentEntry, data.get(ran2),
                        data.get(ran3), data.get(ran4));
                break;
            case Def.TYPE_TEST_WORD_COMPLETE:
                curentFragment = TestCompleteWordFragment.newInstance(phraseCurrentEntry);
                break;
            case Def.TYPE_TEST_WORD_COMPLETE_2:
                curentFragment = TestCompleteWordFragment.newInstance(phraseCurrentEntry);
                break;
            case Def.TYPE_TEST_WORD_COMPLETE_3:
                curentFragment = TestCompleteWordFragment.newInstance(phraseCurrentEntry);
                break;
            // Types 4, 5 and any value without a case build TestSpeakingFragment and show the
            // speaker control; the speech result handlers cast curentFragment to that type.
            case 4:
                curentFragment = TestSpeakingFragment.newInstance(phraseCurrentEntry);
                speaker.show();
                break;
            case 5:
                curentFragment = TestSpeakingFragment.newInstance(phraseCurrentEntry);
                speaker.show();
                break;
            case Def.TYPE_TEST_LISTENING_CHOOSE_NATIVE:
                curentFragment = TestListeningNativeFragment.newInstance(phraseCurrentEntry, data.get(ran2),
                        data.get(ran3), data.get(ran4));
                break;
            case Def.TYPE_TEST_KOREAN_CHOOSE_NATIVE:
				curentFragment = TestKoreanNativeFragment.newInstance(phraseCurrentEntry, data.get(ran2),
                        data.get(ran3), data.get(ran4));
                break;
            case Def.TYPE_TEST_NATIVE_CHOOSE_KOREAN:
                curentFragment = TestNativeKoreanFragment.newInstance(phraseCurrentEntry, data.get(ran2),
                        data.get(ran3), data.get(ran4));
                break;
            default:
                curentFragment = TestSpeakingFragment.newInstance(phraseCurrentEntry);
                speaker.show();
                break;
        }
    }

	/**
	 * The category id is sent as the request data, and the request runs on the shared thread pool;
	 * the list comes back through handler.
	 */
	private void getData() {
		WebserviceMess mess = new WebserviceMess();
		mess.setMessId(Def.MESS_ID_GET_LIST_TOPIC);
		mess.setData(categoryEntry.getId());
		new ServerDataController(this, handler, mess).executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Only the first entry's mp3 is checked in the cache; if it is there nothing is downloaded,
	 * and if not, DownloadAudioActivity is opened for the category when a connection exists, or a
	 * toast is shown when offline.
	 */
	private void downloadAudio() {
		String audioPath = Def.SDCARD_FOLDER + File.separator + Def.SDCARD_AUDIO_FOLDER;
		// A category with no phrases has no audio to fetch.
		if (data.size() == 0) {
			return;
		}
		if (UtilStorage.getCacheFile(this, audioPath, data.get(0).getMp3()) != null) {
			// file exist
		} else {
			// file no exist
			if (UtilFunction.isOnline(this) == false) {
				UtilToast.showMessage(getString(R.string.no_internet_connect_download_audio),
						this);
			} else {
				Intent intent = new Intent(TestActivity.this, DownloadAudioActivity.class);
                intent.putExtra(Def.EXTRA_CATEFORY_ENTRY, categoryEntry);
				startActivity(intent);
			}
		}
	}

	/**
	 * Registers this activity as the fragment's OnClickPhrase before the fragment is shown.
	 */
	protected void changeFragment(BaseTestFragment f) {
		f.setOnClickPhrase(this);
		FragmentManager fm = getFragmentManager();
		// setCustomAnimations comes before replace, so the change is shown with the fade.
		fm.beginTransaction()
				.setCustomAnimations(R.animator.fade_in,
			    R.animator.fade_out)
				.replace(R.id.main_fragment, f, "fragment").commit();
	}

	/**
	 * gotoLeft picks the slide direction; nextQuestion, the only caller here, always passes true,
	 * so the new question enters from the right.
	 */
	private void changeFragment(BaseTestFragment f, boolean gotoLeft) {
		f.setOnClickPhrase(this);
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		if (gotoLeft == true) {
			transaction.setCustomAnimations(
					R.animator.slide_fragment_horizontal_right_in,
					R.animator.slide_fragment_horizontal_left_out);
		} else {
			transaction.setCustomAnimations(
					R.animator.slide_fragment_horizontal_left_in,
					R.animator.slide_fragment_horizontal_right_out);
		}
		transaction.replace(R.id.main_fragment, f, "fragment");
		transaction.commit();
	}

	/**
	 * After an interstitial the speaker is hidden at once and the next question follows one second
	 * later.
	 */
	@Override
	protected void onAdShowed() {
		super.onAdShowed();
		speaker.hideAnimation(0);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				nextQuestion();
			}
		}, 1000);
	}

	/**
	 * show ask dialog view ad
	 */
	@SuppressLint("InflateParams")
	public void showAskViewAd() {
		final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		LayoutInflater inflater = TestActivity.this.getLayoutInflater();
		View add = inflater.inflate(R.layout.alert_dialog_general, null);
		builder.setView(add);
		TextView tvMessage = (TextView) add.findViewById(R.id.tv_message);
		TextView tvCancel = (TextView) add.findViewById(R.id.tv_cancel);
		TextView tvOK = (TextView) add.findViewById(R.id.tv_ok);

		// The dialog text is filled with the number 10 through the string's format placeholder.
		tvMessage.setText(String.format(getString(R.string.mess_ask_view_ad_coin_plus), 10));
		final Dialog alertDialog = builder.create();
		// Errors from show are caught and ignored, so in that case the dialog simply does not
		// appear; the buttons are wired afterwards either way.
		try {
			alertDialog.show();
			alertDialog.setCanceledOnTouchOutside(true);
		} catch (Exception e) {
		}
		tvOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				if (UtilFunction.isOnline(TestActivity.this) == true) {
					displayInterstitial();
				} else {
					UtilToast.showMessage(R.string.no_internet_connect,
							TestActivity.this);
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
	 * Resets the retry count before each fresh start of listening, so a new phrase gets the full
	 * set of retries.
	 */
	final Handler handlerStartVoice = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			countSpeech = 0;
			startVoice();
			return false;
		}
	});

	/**
	 * add score to the category and save it
	 */
	public void updateScore(int scoreForThisQuestion) {
		// Builds the toast text, for example "+3 score" for 3, "0 score" for 0 and "-2 score" for
		// -2.
		String message = scoreForThisQuestion + " "
				+ getString(R.string.score);
		if (scoreForThisQuestion > 0) {
			message = "+" + scoreForThisQuestion + " "
					+ getString(R.string.score);
		}
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP,0, 10);
		toast.show();
		// The score is kept in categoryEntry, so the progress bar reads its percent after the
		// change.
		categoryEntry.setScore(categoryEntry.getScore()
				+ scoreForThisQuestion);
		tvScore.setText(categoryEntry.getScore() + "");
		numberBar.setProgress(categoryEntry.getPercent());
		Animation animation = AnimationUtils.loadAnimation(this,
				R.animator.scale_textview);
		tvScore.startAnimation(animation);

		// The database write runs on a new thread, reading the same categoryEntry object that the
		// UI keeps updating.
		new Thread(new Runnable() {
			@Override
			public void run() {
				new BookMarkDB(TestActivity.this).addCategoryBookmark(categoryEntry, Def.TYPE_PHRASE);
			}
		}).start();
	}

	/**
	 * The recognizer and its listener are built only on the first call and reused afterwards;
	 * every call then starts listening for the cleaned phrase.
	 */
	public void startVoice() {
		if (voice == null) {
			voice = new NoPopupVoiceRecognizer(TestActivity.this,
					new VoiceRecognitionListener() {
						@Override
						public void onStartOfSpeech() {
							speaker.setVoicing(true);
							levelsoundBefore = -2.5;
							speaker.update(levelsoundBefore);
							if (isSuccessVoice == false) {
								// If no sound level has arrived five seconds after speech starts,
								// listening is stopped and the speaker error flag is set, which
								// sends later taps to startSpeakerGoogle.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										if (isSuccessVoice == false) {
											Toast.makeText(TestActivity.this,
													"ERROR. TRY AGAIN",
													Toast.LENGTH_SHORT).show();
											speaker.stop();
											speaker.moveDown(600);
											voice.stop();
											ReferenceControl.setSpeakerError(TestActivity.this, true);
										}
									}
								}, 5000);
							}
						}

						@Override
						public void onSpeeching(double level) {
							double level1;
							isSuccessVoice = true;
							// The reported level only picks the direction: the shown level climbs
							// by 0.9 or falls by 0.4, so from -2.5 a louder reading gives -1.6,
							// and a quieter one after that gives -2.0.
							if (level > levelsoundBefore) {
								level1 = levelsoundBefore + .9;
							} else {
								level1 = levelsoundBefore - .4;
							}
							speaker.update(level1);
							levelsoundBefore = level1;
						}

						@Override
						public void onResultOfSpeech(double score, String text) {
							// Thresholds are strict: a score of 0.85 gives 4 stars and 12 points,
							// 0.92 exactly gives 4, 0.93 gives 5, and 0.4 or less gives 1 star and
							// 3 points.
							int star = 1;
							if (score > 0.92) {
								star = 5;
							} else if (score > 0.8) {
								star = 4;
							} else if (score > 0.6) {
								star = 3;
							} else if (score > 0.4) {
								star = 2;
							}
							phraseCurrentEntry.setStar(star);
							new BookMarkDB(TestActivity.this).addBookmarkEntry(phraseCurrentEntry);
							speaker.stop();
							speaker.hideAnimation(900);
							voice.stop();
							countSpeech = 0;
							((TestSpeakingFragment) curentFragment).updateStar(star);
                            updateScore(star * 3);
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									nextQuestion();
								}
							}, 1000);
						}

						@Override
						public void onErrorOfSpeech(String message) {
							// Started through handlerStartVoice, the first attempt plus errors at
							// counts 0 to 3 give four retries; the next error stops the recognizer
							// and lowers the speaker if it is still voicing.
							if (countSpeech > 3) {
								if (speaker.isVoicing() == true) {
									Toast.makeText(TestActivity.this, message
											+ ". TRY AGAIN",
											Toast.LENGTH_SHORT).show();
									speaker.stop();
									speaker.moveDown(600);
									voice.stop();
								}
							} else {
								voice.listen(getNameSpeech());
								countSpeech++;
							}
						}
					});
		}
		voice.listen(getNameSpeech());
	}

	/**
	 * Removes question marks, apostrophes, periods, commas and exclamation marks and trims, so
	 * "Hello, world!" becomes "Hello world"; the result is what both recognizers are compared
	 * against.
	 */
	private String getNameSpeech() {
		String speech = phraseCurrentEntry.getTitle().trim()
				.replace("?", "").replace("'", "").trim();
		speech = speech.replace(".", "").trim();
		speech = speech.trim().replace(",", "").trim();
		speech = speech.trim().replace("!", "").trim();
		return speech;
	}

	/**
	 * While listening, a skip only cancels the attempt and keeps the same question; otherwise it
	 * advances through an interstitial when online, which then leads to onAdShowed, or after 200
	 * ms when offline.
	 */
	public void skipQuestion() {
		if (speaker.isVoicing() == true) {
			Toast.makeText(this, "SKIP, TRY AGAIN", Toast.LENGTH_SHORT).show();
			speaker.stop();
			speaker.moveDown(600);
			voice.stop();
		} else {
			if (UtilFunction.isOnline(this)) {
				displayInterstitial();
			} else {
				speaker.hideAnimation(0);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						nextQuestion();
					}
				}, 200);
			}
		}
	}

	/**
	 * Asks the system recognizer for up to three free-form results in the learning language, with
	 * a 20000 ms silence extra; without a recognizer activity, a dialog offers the store page for
	 * the Google search app.
	 */
	private void startSpeakerGoogle() {
		Intent it = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		it.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		it.putExtra(RecognizerIntent.EXTRA_PROMPT,
				"Speak now:" + "\n" + phraseCurrentEntry.getTitle().trim());
		it.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, Def.LANG_CODE_LEARNING);
		it.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Def.LANG_CODE_LEARNING);
		it.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);

		it.putExtra("android.speech.extras.SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS", 20000);
		try {
			startActivityForResult(it, SPEECH_RECOGNITION_CODE);
		} catch (ActivityNotFoundException a) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setMessage("Sorry! Speech recognition is not supported in this device. Please enable Google!");
			alertDialog.setPositiveButton(android.R.string.yes,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							UtilFunction.gotoAppMarket(TestActivity.this, "com.google.android.googlequicksearchbox");
						}
					});
			alertDialog.setNegativeButton(android.R.string.no,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			alertDialog.show();
		}
	}

	/**
	 * Inside this method data is the returned intent, not the phrase list field.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SPEECH_RECOGNITION_CODE && resultCode == RESULT_OK
				&& data != null) {
			ArrayList<String> results = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			String said = getNameSpeech();
			// Starting at -1 lets the first result's similarity always become the best, and only
			// the best of the results is scored.
			double maxLike = -1;
			for (String string : results) {
				double similarity = BaseVoiceRecognizer.similarity(said, string);
				if (similarity > maxLike) {
					maxLike = similarity;
				}
			}
			// Uses the same thresholds as onResultOfSpeech, so 0.81 gives 4 stars and 12 points.
			int star = 1;
			if (maxLike > 0.92) {
				star = 5;
			} else if (maxLike > 0.8) {
				star = 4;
			} else if (maxLike > 0.6) {
				star = 3;
			} else if (maxLike > 0.4) {
				star = 2;
			}
			phraseCurrentEntry.setStar(star);
			new BookMarkDB(this).addBookmarkEntry(phraseCurrentEntry);
			speaker.hideAnimationForGgSpeak(600);
			((TestSpeakingFragment) curentFragment).updateStar(star);
			updateScore(star * 3);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					nextQuestion();
				}
			}, 1000);
		}
	}

    /**
     * The existing player is reused through reset, and a new one is built if reset throws or there
     * is none.
     */
    protected boolean playSoundFromAsset(String name) {
        if (mp != null) {
            try {
                mp.reset();
            } catch (Exception e) {
                mp = new MediaPlayer();
            }
        } else {
            mp = new MediaPlayer();
        }
        try {
            if (mp.isPlaying()) {
                mp.stop();
                mp.release();
            }

            // openFd throws for assets stored compressed, which lands in the catch below and
            // returns false; the descriptor is closed once the data source is set.
            AssetFileDescriptor afd = this.getAssets().openFd(name);
            try {
                mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                        afd.getLength());
            } finally {
                afd.close();
            }

            mp.prepare();
            mp.setVolume(1.0f, 1.0f);
            mp.setLooping(false);
            mp.start();
            return true;
        } catch (Exception e) {
            // On any failure the player is released and dropped, so the next call builds a fresh
            // one.
            mp.release();
            mp = null;
            return false;
        }
    }

    /**
     * Plays the cached mp3 of the entry at indexCurrent; if the file is not cached no source is
     * set, prepare throws, and the method returns false with the player released.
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
            String audioName = data.get(indexCurrent).getMp3();
            String path = Def.SDCARD_FOLDER + File.separator + Def.SDCARD_AUDIO_FOLDER;
            File f = UtilStorage.getCacheFile(this, path, audioName);
            if (f != null) {
                FileInputStream inputStream = new FileInputStream(f);
                try {
                    mp.setDataSource(inputStream.getFD());
                } finally {
                    inputStream.close();
                }
            }

            mp.prepare();
            mp.setVolume(1.0f, 1.0f);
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
     * Both playSoundSd overloads ignore their argument and always play the current entry's cached
     * audio.
     */
    @Override
    public void playSoundSd(int id) {
        playSound();
    }

    @Override
    public void playSoundSd(String name) {
        playSound();
    }

    /**
     * Plays the named asset through the shared player; the boolean result is dropped.
     */
    @Override
    public void playSoundAsset(String name) {
        playSoundFromAsset(name);
    }

    @Override
    protected void onDestroy() {
        // Closing the test lets go of the player and the recognizer.
        if (mp != null) {
            mp.release();
        }
        if (voice != null) {
            voice.stop();
        }
        super.onDestroy();
    }
}
