/*
 * Main screen with a toolbar, a slide-out menu sized to the display, and one content area that
 * holds a single fragment at a time. A menu click toggles the menu through helper, and a Timer
 * then waits 300 ms before acting. Actions that swap fragments store a code in typeChangeFragment
 * and send an empty message to handerChangeFragment, whose callback runs fragmentChange on the
 * thread that created the handler. onCreate also schedules reminder alarms and sets up the shared
 * image loader and ads. Each onStart fetches a file in the background before loading the app list,
 * and finish may open a rating or app screen when the device is online.
 */
package com.jalnotia.korean2000vocabulary;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalnotia.korean2000vocabulary.common.Def;
import com.jalnotia.korean2000vocabulary.common.Util;
import com.jalnotia.korean2000vocabulary.fragment.FavoriteFragment;
import com.jalnotia.korean2000vocabulary.fragment.PhraseFragment;
import com.jalnotia.korean2000vocabulary.fragment.SearchFragment;
import com.jalnotia.korean2000vocabulary.fragment.SettingFragment;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import mivavo.lib.awabeapp.AdmodJalnotiaAppActivity;
import mivavo.lib.awabeapp.AppEntry;
import mivavo.lib.awabeapp.JalnotiaAppActivity;
import mivavo.lib.awabeapp.DefJalnotiaApp;
import mivavo.lib.awabeapp.RatingJalnotiaAppActivity;
import mivavo.lib.base.BaseActionBarActivity;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;
import mivavo.lib.common.UtilStorage;
import mivavo.lib.controler.ReferenceControl;
import mivavo.lib.materialdesign.menu.MaterialMenuDrawable;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import other.extras.toolbar.BaseActivityHelper;
import other.extras.toolbar.MaterialMenuIconToolbar;

public class HomeActivity extends BaseActionBarActivity implements OnClickListener {

	Toolbar toolbar;

	/**
	 * Tracks the menu state; changeStatus(getState()) is the toggle call used throughout. It is
	 * created in setUpMenu and is null before that runs.
	 */
	protected BaseActivityHelper helper;
	private MaterialMenuIconToolbar materialMenu;

	LinearLayout menu_app_jalnotia, menu_phrase, menu_fav, menu_rating, menu_email, menu_search;
	LinearLayout menuSetting;

	/**
	 * Static, so it holds the instance stored by the most recent call to initImageLoader from any
	 * caller.
	 */
	public static ImageLoader imageloader;

	/**
	 * Code of the pending menu action, read by fragmentChange; it starts at 1, and each timer task
	 * overwrites it before messaging the handler.
	 */
	int typeChangeFragment = 1;
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage, and with it
	 * every fragment transaction, runs there even though the message is sent from a Timer thread.
	 */
	Handler handerChangeFragment = new Handler(new Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			fragmentChange();

			return false;
		}
	});

	/**
	 * Same pattern for sharing: the Timer thread sends a message here so that the share call runs
	 * on the main thread.
	 */
	Handler handlerShareFb = new Handler(new Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			UtilFunction.share(HomeActivity.this, getString(R.string.app_name), getString(R.string.learning_korean_des));

			return false;
		}
	});

	/**
	 * 0: Phrase fragment<br>
	 * 1: Search fragment<br>
	 * 2: Favorite fragment<br>
	 * 4: Setting fragment<br>
	 * 5: Korean writing<br>
	 * 
	 * @return the typeChangeFragment
	 */
	public int getTypeChangeFragment() {
		return typeChangeFragment;
	}

	/**
	 * 0: Phrase fragment<br>
	 * 1: Search fragment<br>
	 * 2: Favorite fragment<br>
	 * 4: Setting fragment<br>
	 * 5: Korean writing<br>
	 * 
	 * @param typeChangeFragment
	 *            the typeChangeFragment to set
	 */
	public void setTypeChangeFragment(int typeChangeFragment) {
		this.typeChangeFragment = typeChangeFragment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		UtilLanguage.updateLanguage(this);
		Util.changeSystemStatusBar(R.color.main_jalnotia_status_bar, this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.activity_home);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		menu_app_jalnotia = (LinearLayout) findViewById(R.id.menu_app_jalnotia);
		menu_phrase = (LinearLayout) findViewById(R.id.menu_phrase);
		menu_fav = (LinearLayout) findViewById(R.id.menu_fav);
		menu_rating = (LinearLayout) findViewById(R.id.menu_rating);
		menu_email = (LinearLayout) findViewById(R.id.menu_mail);
		menu_search = (LinearLayout) findViewById(R.id.menu_search);
		this.menuSetting = (LinearLayout) findViewById(R.id.menu_setting);

		menu_app_jalnotia.setOnClickListener(this);
		menu_phrase.setOnClickListener(this);
		menu_fav.setOnClickListener(this);
		menu_rating.setOnClickListener(this);
		menu_email.setOnClickListener(this);
		menu_search.setOnClickListener(this);
		menuSetting.setOnClickListener(this);
		// The header gets a listener so that taps on it are consumed by the empty case in onClick.
		findViewById(R.id.ln_menu_header).setOnClickListener(this);
		findViewById(R.id.menu_share).setOnClickListener(this);
		findViewById(R.id.menu_writing).setOnClickListener(this);

		// setUpHeader installs a toolbar listener that reads helper, which is created only in
		// setUpMenu. This works because helper is read at click time, after both methods have run.
		setUpHeader();
		setUpMenu();

		// The first fragment is placed directly, without the 300 ms delay that menu clicks use.
		initFragment();

		Util.setAlarmLearnDaily(this, Def.NUM_DAY_ALARM_LEARN_DAILY);
		Util.setAlarmLearnWordFav(this);

		// Fragment transactions commit later on the main thread, so the loader is configured by
		// the time the fragment views are created.
		initImageLoader(this);

		initAds(true, false, false);
	}

	private void initFragment() {
		// When the intent carries a position, the favorites list opens at that index; -1, the
		// default, opens the phrase list.
		int intFavoriPos = getIntent().getIntExtra(Def.EXTRA_PHRASE_ENTRY_POS, -1);
		if (intFavoriPos == -1) {
			changeFragment(new PhraseFragment());
		} else {
			changeFragment(FavoriteFragment.newInstance(intFavoriPos));
		}
	}

	private void setUpHeader() {
		setSupportActionBar(toolbar);

		toolbar.setNavigationOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the current state back to changeStatus, the same call every menu item
				// makes before acting.
				helper.changeStatus(helper.getState());
			}
		});

		findViewById(R.id.img_dictionary).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UtilFunction.startComboTranslate(HomeActivity.this);
			}
		});
	}

	private void setUpMenu() {
		// The anonymous subclass tells the white, thin-stroke menu icon which view id holds the
		// toolbar.
		materialMenu = new MaterialMenuIconToolbar(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN) {

			@Override
			public int getToolbarViewId() {
				return R.id.toolbar;
			}
		};

		materialMenu.setNeverDrawTouch(false);

		helper = new BaseActivityHelper();
		helper.init(getWindow().getDecorView(), materialMenu);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		View cat_menu = findViewById(R.id.menu);

		RelativeLayout.LayoutParams lm = (RelativeLayout.LayoutParams) cat_menu.getLayoutParams();
		lm.height = RelativeLayout.LayoutParams.MATCH_PARENT;

		// Landscape is checked before tablet, so a tablet in landscape also gets 55%; a 1080 px
		// wide portrait phone gets (int)(1080 * 0.77) = 831 px.
		if (UtilFunction.isLandScape(this)) {
			lm.width = (int) (dm.widthPixels * 0.55);

		} else if (UtilFunction.isTablet(this)) {
			lm.width = (int) (dm.widthPixels * 0.66);
		} else {
			lm.width = (int) (dm.widthPixels * 0.77);
		}
		cat_menu.setLayoutParams(lm);
	}

	/**
	 * Replaces whatever is in main_fragment under the tag "fragment", with a fade; nothing is
	 * added to the back stack, so Back does not return to the previous fragment.
	 */
	private void changeFragment(Fragment newFragment) {
		// replace fragment
		getFragmentManager().beginTransaction().replace(R.id.main_fragment, newFragment, "fragment")
				.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
	}

	/**
	 * Every item except the header first toggles the menu, then acts 300 ms later on a new Timer
	 * thread.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ln_menu_header:
			// Header taps are swallowed and do nothing.
			break;

		case R.id.menu_app_jalnotia: {
			helper.changeStatus(helper.getState());
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					Intent intent = new Intent(HomeActivity.this, JalnotiaAppActivity.class);
					startActivity(intent);
				}
			}, 300);
			break;
		}
		case R.id.menu_phrase: {
			helper.changeStatus(helper.getState());
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					// The code is stored before the message is sent, so fragmentChange reads the
					// new value.
					setTypeChangeFragment(Def.TYPE_CHANGE_FRAGMENT_PHRASE);
					handerChangeFragment.sendEmptyMessage(0);
				}
			}, 300);
			break;
		}
		case R.id.menu_fav: {
			helper.changeStatus(helper.getState());
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					setTypeChangeFragment(Def.TYPE_CHANGE_FRAGMENT_FAV);
					handerChangeFragment.sendEmptyMessage(0);
				}
			}, 300);
			break;
		}
		case R.id.menu_search: {
			helper.changeStatus(helper.getState());
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					setTypeChangeFragment(Def.TYPE_CHANGE_FRAGMENT_SEARCH);
					handerChangeFragment.sendEmptyMessage(0);
				}
			}, 300);
			break;
		}
		case R.id.menu_setting: {
			helper.changeStatus(helper.getState());
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					setTypeChangeFragment(Def.TYPE_CHANGE_FRAGMENT_SETTING);
					handerChangeFragment.sendEmptyMessage(0);
				}
			}, 300);
			break;
		}
		case R.id.menu_share: {
			helper.changeStatus(helper.getState());
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					// The share call is routed through handlerShareFb so it runs on the main
					// thread.
					handlerShareFb.sendEmptyMessage(0);
				}
			}, 300);
			break;
		}

		case R.id.menu_writing: {
			helper.changeStatus(helper.getState());
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					setTypeChangeFragment(Def.TYPE_CHANGE_OPEN_WRITING);
					handerChangeFragment.sendEmptyMessage(0);
				}
			}, 300);
			break;
		}
		case R.id.menu_rating: {
			helper.changeStatus(helper.getState());
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					// Opens the market page for this app's own package name.
					UtilFunction.gotoAppMarket(HomeActivity.this, getPackageName());
				}
			}, 300);
			break;
		}
		case R.id.menu_mail: {
			helper.changeStatus(helper.getState());
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					UtilFunction.sendFeedback(HomeActivity.this, getString(R.string.app_name),
							getString(R.string.email_deverloper));
				}
			}, 300);
			break;
		}

		}

	}

	private void fragmentChange() {
		// Codes without a case are ignored; the writing code opens a separate screen and leaves
		// the current fragment in place.
		switch (getTypeChangeFragment()) {
		case Def.TYPE_CHANGE_FRAGMENT_PHRASE: {
			changeFragment(new PhraseFragment());
			break;
		}
		case Def.TYPE_CHANGE_FRAGMENT_FAV: {
			changeFragment(new FavoriteFragment());
			break;
		}
		case Def.TYPE_CHANGE_FRAGMENT_SEARCH: {
			changeFragment(new SearchFragment());
			break;
		}
		case Def.TYPE_CHANGE_FRAGMENT_SETTING: {
			changeFragment(new SettingFragment());
			break;
		}

		case Def.TYPE_CHANGE_OPEN_WRITING: {
			UtilFunction.startKoreanWriting(this);
			break;
		}
		}
	}

	/**
	 * Configures the library's singleton ImageLoader and stores it in imageloader. Default display
	 * options clear views before loading, fade in over 200 ms after a 5 ms delay, cache in memory
	 * and on disk, and decode full ARGB_8888 bitmaps.
	 */
	public static void initImageLoader(Context context) {
		// This configuration tuning is custom. You can tune every option, you
		// may tune some of them,
		// or you can create default configuration by
		// ImageLoaderConfiguration.createDefault(this);
		// method.

		DisplayImageOptions options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
				.displayer(new FadeInBitmapDisplayer(200)).delayBeforeLoading(5).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(false).bitmapConfig(Bitmap.Config.ARGB_8888).handler(new Handler()).build();

		// Two loader threads below normal priority, FIFO order, one cached size per image in
		// memory, and a 1 MiB LRU memory cache (1 * 1024 * 1024 bytes).
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPoolSize(2)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(1 * 1024 * 1024))
				.memoryCacheSize(1 * 1024 * 1024).memoryCacheSizePercentage(13)
				.imageDownloader(new BaseImageDownloader(context)).defaultDisplayImageOptions(options).build();
		ImageLoader.getInstance().init(config);
		imageloader = ImageLoader.getInstance();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * When online, at most one extra screen starts before finishing: the rating screen unless
	 * rating is skipped; otherwise the app screen if the base class supplies an entry; otherwise
	 * the rating screen if the app is not yet rated. Offline, it just finishes.
	 */
	@Override
	public void finish() {
		if (UtilFunction.isOnline(this)) {
			AppEntry app = getAppEntryAdmod();
			if (!DefJalnotiaApp.isSkipRatingApp(this)) {
				Intent intent = new Intent(this, RatingJalnotiaAppActivity.class);
				startActivity(intent);
			} else if (app != null) {
				Intent intent = new Intent(this, AdmodJalnotiaAppActivity.class);
				intent.putExtra(AdmodJalnotiaAppActivity.EXTRA_APP_ENTRY, app);
				startActivity(intent);
			} else if (!ReferenceControl.isRatedApp(HomeActivity.this)) {
				Intent intent = new Intent(this, RatingJalnotiaAppActivity.class);
				startActivity(intent);
			}

			super.finish();

		} else {
			super.finish();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// startup runs on every onStart, so each return to this screen repeats the fetch.
		startup();
	}

	private void startup() {
		if (UtilFunction.isOnline(this)) {
			// 2097152 bytes (2 MiB) is the free-space argument for picking the folder; when no
			// folder is found, nothing is fetched and getAppList is not called either.
			File root = UtilStorage.getStorageDirByMinFreeSpace(HomeActivity.this, "com.jalnotia",
					2097152L, true);

			if (root != null) {
				final String des = root.getAbsolutePath();
				final File fileDes = new File(des, getString(R.string.sdcard_jalnotia_db_new));
				// The downloader writes to a file named by a string resource in that folder;
				// onDone loads the app list.
				final DownloadFile downloadFile = new DownloadFile(fileDes.getAbsolutePath(), new OnDownload() {

					@Override
					public void onDone() {
						getAppList();
					}
				});

				// After 8 seconds, a download that is still running is cancelled; this handler
				// belongs to the main thread, since onStart runs there.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (downloadFile.getStatus() == AsyncTask.Status.RUNNING) {
							downloadFile.cancel(true);
						}
					}
				}, 8000L);

				// Runs on the thread pool, so it is not queued behind other AsyncTasks.
				downloadFile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

		} else {

			// Offline, the app list is loaded right away, without any fetch.
			getAppList();
		}
	}
}
