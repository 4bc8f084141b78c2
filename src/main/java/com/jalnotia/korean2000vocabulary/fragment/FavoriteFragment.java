/*
 * Shows the entries marked for reminding, loaded from BookMarkDB on a worker thread and handed to
 * the main thread through handler, which builds or refreshes the PhraseAdapter and shows either
 * the empty panel or the list. Audio is read from the cache folder into one shared MediaPlayer,
 * either once for a tapped row or as a play-all loop that chains clips through the completion
 * listener. A missing clip file triggers a category request to ServerDataController, and its
 * answer opens DownloadAudioActivity. lsttopic, indexCurrentEntry and isPlayingAllSound are shared
 * by the row callbacks, the practice buttons and both playback paths.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class FavoriteFragment extends Fragment implements OnClickPhrase {

    private View fragment;
    PhraseAdapter adapter;
    ArrayList<GeneralEntry> lsttopic;
    ListView list;
    LinearLayout ln_empty;
    GeneralEntry entry = new GeneralEntry();
    boolean isResume = false;
    /**
     * Row to scroll to and play once the list is shown; -1, kept when no argument is given, means
     * none.
     */
    int posReminder = -1;
    MediaPlayer mp;
    /**
     * Index into lsttopic of the clip being played or highlighted; the recorder and speaking
     * screens open at this position.
     */
    int indexCurrentEntry = 0;
    ImageView imgPlayAllSound;
    /**
     * Set by the play-all toggle; playing a single clip or opening a practice screen clears it,
     * which stops the loop from advancing.
     */
    boolean isPlayingAllSound = false;
    Toolbar toolbar;
    /**
     * Created without a Looper, so it runs on the thread that constructs the fragment; getListFav
     * posts here from its worker thread so the views are updated on that thread.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            UtilFunction.fadeInView(list, 400);
            if (lsttopic == null || lsttopic.size() == 0) {
                ln_empty.setVisibility(View.VISIBLE);
                fragment.findViewById(R.id.ln_practice).setVisibility(View.GONE);
                fragment.findViewById(R.id.line_practice).setVisibility(View.GONE);
                if (isResume && adapter != null) {
                    adapter.setData(lsttopic);
                    adapter.notifyDataSetChanged();
                    isResume = false;
                }
                return false;
            }
            ln_empty.setVisibility(View.GONE);
            // The practice row needs more than four entries: five shows it, four hides it.
            if (lsttopic.size() > 4) {
                fragment.findViewById(R.id.ln_practice).setVisibility(View.VISIBLE);
                fragment.findViewById(R.id.line_practice).setVisibility(View.VISIBLE);
            } else {
                fragment.findViewById(R.id.ln_practice).setVisibility(View.GONE);
                fragment.findViewById(R.id.line_practice).setVisibility(View.GONE);
            }
            if (isResume && adapter != null) {
                adapter.setData(lsttopic);
                adapter.notifyDataSetChanged();
                isResume = false;
            } else {
                // The fragment is passed as the OnClickPhrase callback for the rows.
                adapter = new PhraseAdapter(getActivity(), R.layout.item_phrase, lsttopic, FavoriteFragment.this);
                list.setAdapter(adapter);
                if (posReminder != -1) {
                    // Waits 400 ms, the same as the fade-in, before scrolling; indexCurrentEntry
                    // is set before playSound because playSound reads the clip to play from it.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            list.smoothScrollToPositionFromTop(posReminder, 0, 500);
                            indexCurrentEntry = posReminder;
                            playSound();
                            adapter.setPosReminder(posReminder);
                            adapter.notifyDataSetChanged();
                        }
                    }, 400);
                }
            }
            return false;
        }
    });
    Handler handlerdownloadCategory = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // ServerDataController posts its result here as a WebserviceMess whose data is the
            // category GeneralEntry handed to the download screen.
            WebserviceMess webresponse = (WebserviceMess) msg.obj;
            // The answer can arrive after the user has left the screen; nothing is opened then.
            if (webresponse == null || !isAdded())
                return false;
            GeneralEntry entInfor = (GeneralEntry) webresponse.getData();
            Intent intent = new Intent(getActivity(), DownloadAudioActivity.class);
            intent.putExtra(Def.EXTRA_CATEFORY_ENTRY, entInfor);
            startActivity(intent);
            return false;
        }
    });

    /**
     * The position is stored as a boxed Integer and read back in onCreate with getInt, defaulting
     * to -1.
     */
    public static FavoriteFragment newInstance(int pos) {
        FavoriteFragment fragment = new FavoriteFragment();
        Bundle args = new Bundle();
        args.putSerializable(Def.EXTRA_PHRASE_ENTRY_POS, pos);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            posReminder = arguments.getInt(Def.EXTRA_PHRASE_ENTRY_POS, -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_fav, container, false);
        ln_empty = (LinearLayout) fragment.findViewById(R.id.ln_empty);
        list = (ListView) fragment.findViewById(R.id.list_fav);
        imgPlayAllSound = (ImageView) fragment.findViewById(R.id.img_play_all_sound);
        // Looked up in the host activity's layout, not the fragment's, so that layout must contain
        // R.id.toolbar.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.favorite));
        fragment.findViewById(R.id.cb_recorder).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the flag keeps the loop from moving to the next entry; a clip already
                // playing runs to its end.
                isPlayingAllSound = false;
                imgPlayAllSound.setImageResource(R.drawable.ic_play);
                Intent it = new Intent(getActivity(), RecorderActivity.class);
                // The whole list is passed, which works because ArrayList and GeneralEntry are
                // Serializable; before the load finishes lsttopic is still null.
                it.putExtra(DefMessage.EXTRA_PHRASE_LIST_DATA, lsttopic);
                it.putExtra(DefMessage.EXTRA_POSITION_PHRASE_ENTRY, indexCurrentEntry);
                startActivity(it);
            }
        });
        fragment.findViewById(R.id.cb_speaking).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPlayingAllSound = false;
                imgPlayAllSound.setImageResource(R.drawable.ic_play);
                Intent it = new Intent(getActivity(), PracticePhraseActivity.class);
                it.putExtra(DefMessage.EXTRA_PHRASE_LIST_DATA, lsttopic);
                it.putExtra(DefMessage.EXTRA_POSITION_PHRASE_ENTRY, indexCurrentEntry);
                startActivity(it);
            }
        });
        fragment.findViewById(R.id.cb_listening).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPlayingAllSound = false;
                imgPlayAllSound.setImageResource(R.drawable.ic_play);
                Intent it = new Intent(getActivity(), ListeningTestActivity.class);
                it.putExtra(DefMessage.EXTRA_PHRASE_LIST_DATA, lsttopic);
                startActivity(it);
            }
        });
        fragment.findViewById(R.id.ic_play_all_sound).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // One control toggles play all; a negative index is reset to 0 before the loop
                // starts from the current entry.
                isPlayingAllSound = !isPlayingAllSound;
                if (isPlayingAllSound) {
                    if (indexCurrentEntry < 0)
                        indexCurrentEntry = 0;
                    imgPlayAllSound.setImageResource(R.drawable.ic_pause);
                    playAllSound();
                } else {
                    imgPlayAllSound.setImageResource(R.drawable.ic_play);
                }
            }
        });
        getListFav();
        ViewGroup lnAdmob = (ViewGroup) fragment.findViewById(R.id.lnAdmob);

        AdsUtil.addAdMod(getActivity(),lnAdmob);
        return fragment;
    }

    private void getListFav() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // getActivity is read on the worker thread and is null if the fragment has been
                // detached by then.
                BookMarkDB bookMarkDB = new BookMarkDB(getActivity());
                lsttopic = bookMarkDB.getAllRemindEntry();
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * Plays the entry at indexCurrentEntry and, on completion, schedules the next one; returns
     * false without playing when the loop is off, the file is missing or any step throws.
     */
    protected boolean playAllSound() {
        if (!isPlayingAllSound)
            return false;
        if (mp != null) {
            try {
                // Reset returns the reused player to its idle state so a new data source can be
                // set; an error from it is ignored.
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
            // A null file means the clip is not in the cache: the category download is requested
            // and the loop stops advancing, though the flag stays set.
            File file = UtilStorage.getCacheFile(getActivity(), Def.SDCARD_FOLDER + File.separator + Def.SDCARD_AUDIO_FOLDER,
                    lsttopic.get(indexCurrentEntry).getMp3());
            if (file == null) {
                downloadAudioCategory();//check load if audio isn't exist 
                return false;
            }
            // MediaPlayer keeps its own reference to the descriptor, so the stream can be closed
            // once setDataSource returns.
            FileInputStream fis = new FileInputStream(file);
            try {
                mp.setDataSource(fis.getFD());
            } finally {
                fis.close();
            }
            mp.prepare();
            mp.setVolume(1f, 1f);
            mp.setLooping(false);
            // Because playAllSound checks the flag first, turning play all off during the 1.5 s
            // pause ends the loop.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (isPlayingAllSound) {
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // Wraps to the first entry: with three entries, index 2 advances
                                // to 3, which is past the last, so it becomes 0.
                                indexCurrentEntry++;
                                if (indexCurrentEntry > lsttopic.size() - 1) {
                                    indexCurrentEntry = 0;
                                }
                                list.smoothScrollToPositionFromTop(indexCurrentEntry, 0, 500);
                                playAllSound();
                            }
                        }, 1500);

                    }
                }
            });
            mp.start();
            return true;
        } catch (Exception e) {
            // The loop ends here, so play all is shown as off.
            isPlayingAllSound = false;
            imgPlayAllSound.setImageResource(R.drawable.ic_play);
            return false;
        }
    }

    /**
     * Asks the server for the category of the current entry; the answer goes to
     * handlerdownloadCategory, which opens the download screen. When offline, only a toast is
     * shown.
     */
    private void downloadAudioCategory() {
        if (!UtilFunction.isOnline(getActivity())) {
            UtilToast.showMessage(getActivity().getString(R.string.no_internet_connect_download_audio), getActivity());
            return;
        }
        WebserviceMess webmess = new WebserviceMess();
        webmess.setMessId(Def.MESS_ID_GET_CATEGORY);
        webmess.setData(lsttopic.get(indexCurrentEntry).getCatId());
        new ServerDataController(getActivity(), handlerdownloadCategory, webmess).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Plays only the entry at indexCurrentEntry and sets no completion listener, so nothing
     * follows it.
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
            File file = UtilStorage.getCacheFile(getActivity(), Def.SDCARD_FOLDER + File.separator + Def.SDCARD_AUDIO_FOLDER,
                    lsttopic.get(indexCurrentEntry).getMp3());
            // When the file is missing no data source is set, so prepare throws
            // IllegalStateException and the catch below requests the download.
            if (file != null) {
                FileInputStream fis = new FileInputStream(file);
                try {
                    mp.setDataSource(fis.getFD());
                } finally {
                    fis.close();
                }
            }
            mp.prepare();
            mp.setVolume(1f, 1f);
            mp.setLooping(false);
            mp.start();

            return true;
        } catch (Exception e) {
            // The player is released and cleared so the next call builds a new one instead of
            // reusing a released instance.
            mp.release();
            mp = null;
            downloadAudioCategory();//check load if audio isn't exist 
        }
        return false;
    }

    /**
     * On the first resume the adapter is not built yet, so the list is left alone; later resumes
     * pass the list to BookMarkDB.setBookmark and redraw it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null && lsttopic != null) {
            BookMarkDB db = new BookMarkDB(getActivity());
            db.setBookmark(lsttopic);
            adapter.setData(lsttopic);
            adapter.notifyDataSetChanged();
        }

        // A loop that was running restarts the clip at indexCurrentEntry from its beginning.
        if (isPlayingAllSound) {
            imgPlayAllSound.setImageResource(R.drawable.ic_pause);
            playAllSound();
        } else {
            imgPlayAllSound.setImageResource(R.drawable.ic_play);
        }
    }

    @Override
    public void onDetach() {
        // The flag is cleared first so a pending completion callback does not start another clip.
        isPlayingAllSound = false;
        if (mp != null) {
            mp.release();
        }
        super.onDetach();
    }

    @Override
    public void playSoundSd(String url) {
    }

    @Override
    public void playSoundSd(int pos) {

        // A row tap ends play all, moves the highlight to that row and plays its clip once.
        indexCurrentEntry = pos;
        adapter.setIndexCurrent(indexCurrentEntry);
        adapter.notifyDataSetChanged();
        isPlayingAllSound = false;
        imgPlayAllSound.setImageResource(R.drawable.ic_play);
        playSound();
    }

    @Override
    public void playSoundAsset(String pinyin) {
    }

}
