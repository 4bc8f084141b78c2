/*
 * Shows the phrases of one category passed in the intent, plays their cached audio one at a time
 * or in a loop, and opens the practice screens with the loaded list. onCreate sends the category
 * id to ServerDataController on a worker thread. The result comes back through handler, which
 * applies bookmark state from BookMarkDB, binds PhraseAdapter and checks whether the category's
 * audio still has to be downloaded. Single playback and play-all share one MediaPlayer and the
 * fields indexCurrentEntry and isPlayingAllSound. Any row tap or practice button clears the
 * play-all flag, and that flag is what stops the loop.
 */
package com.jalnotia.korean2000vocabulary;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnotia.korean2000vocabulary.adapter.PhraseAdapter;
import com.jalnotia.korean2000vocabulary.common.Def;
import com.jalnotia.korean2000vocabulary.common.DefMessage;
import com.jalnotia.korean2000vocabulary.common.Util;
import com.jalnotia.korean2000vocabulary.controller.ServerDataController;
import com.jalnotia.korean2000vocabulary.database.BookMarkDB;
import com.jalnotia.korean2000vocabulary.entry.GeneralEntry;
import com.jalnotia.korean2000vocabulary.interfaceobject.OnClickPhrase;

import mivavo.lib.base.BaseActivity;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;
import mivavo.lib.common.UtilStorage;
import mivavo.lib.common.UtilToast;
import mivavo.lib.common.WebserviceMess;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class ListPharseActivity extends BaseActivity implements OnClickPhrase {

    ListView listView;
    PhraseAdapter adapter;
    ArrayList<GeneralEntry> lstPhrase;
    /**
     * Position in lstPhrase of the highlighted and playing phrase; it is also passed to the
     * recorder and practice screens as their starting position.
     */
    int indexCurrentEntry = 0;
    /**
     * One player reused for every phrase: created lazily, reset before each use, released in
     * finish, and set to null after a failure in playSound.
     */
    MediaPlayer mp;
    /**
     * The completion callback and playAllSound read this flag; clearing it ends the loop at its
     * next step, not in the middle of the current sound.
     */
    boolean isPlayingAllSound = false;
    ImageView imgPlayAllSound;
    /**
     * Replaced in onCreate by the intent extra; its id selects the phrases, its title is shown,
     * and onResume stores its star.
     */
    GeneralEntry categoryEntry = new GeneralEntry();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilLanguage.updateLanguage(this);
        Util.changeSystemStatusBar(R.color.main_jalnotia_status_bar, this);
        // Hardware volume keys control the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_list_phrase);

        // The caller must supply a GeneralEntry under this key, because its title is read on the
        // next lines.
        categoryEntry = (GeneralEntry) getIntent().getSerializableExtra(Def.EXTRA_CATEFORY_ENTRY);

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(categoryEntry.getTitle());

        imgPlayAllSound = (ImageView) findViewById(R.id.img_play_all_sound);


        listView = (ListView) findViewById(R.id.listtopic);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The row position is used directly as the index into lstPhrase.
                playSoundSd(position);
            }
        });
        // Initialize action bar
        findViewById(R.id.img_back).setVisibility(View.VISIBLE);// Show
        // this
        // button
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.img_search).setVisibility(View.VISIBLE);// Show
        // this
        // button
        findViewById(R.id.img_search).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intentSearch = new Intent(ListPharseActivity.this, SearchActivity.class);
                startActivity(intentSearch);
            }
        });

        findViewById(R.id.img_favorite).setVisibility(View.VISIBLE);// Show
        // this
        // button
        findViewById(R.id.img_favorite).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMessageAddFav();
            }
        });

        // Recoder button
        findViewById(R.id.cb_recorder).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reset play all button
                isPlayingAllSound = false;
                // Clearing the flag before leaving means that when onResume runs later, play-all
                // is not restarted.
                imgPlayAllSound.setImageResource(R.drawable.ic_play);

                Intent intentPhraseList = new Intent(ListPharseActivity.this, RecorderActivity.class);
                // lstPhrase stays null until the server result has arrived in handler.
                intentPhraseList.putExtra(DefMessage.EXTRA_PHRASE_LIST_DATA, lstPhrase);
                intentPhraseList.putExtra(DefMessage.EXTRA_POSITION_PHRASE_ENTRY, indexCurrentEntry);
                startActivity(intentPhraseList);

            }
        });
        // Speaking button
        findViewById(R.id.cb_speaking).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reset play all botton
                isPlayingAllSound = false;
                imgPlayAllSound.setImageResource(R.drawable.ic_play);

                Intent intentPhraseList = new Intent(ListPharseActivity.this, PracticePhraseActivity.class);
                intentPhraseList.putExtra(DefMessage.EXTRA_PHRASE_LIST_DATA, lstPhrase);
                intentPhraseList.putExtra(DefMessage.EXTRA_POSITION_PHRASE_ENTRY, indexCurrentEntry);
                startActivity(intentPhraseList);

            }
        });

        // lISTENING button
        findViewById(R.id.cb_listening).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reset play all button
                isPlayingAllSound = false;
                imgPlayAllSound.setImageResource(R.drawable.ic_play);

                Intent intentPhraseList = new Intent(ListPharseActivity.this, ListeningTestActivity.class);
                intentPhraseList.putExtra(DefMessage.EXTRA_PHRASE_LIST_DATA, lstPhrase);
                // The listening test gets only the list, with no starting position.
                startActivity(intentPhraseList);

            }
        });

        findViewById(R.id.ic_play_all_sound).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Turning play-all off does not stop the current sound; it plays to the end, and
                // its completion callback then finds the flag cleared and does not advance.
                isPlayingAllSound = !isPlayingAllSound;
                if (isPlayingAllSound) {
                    // Clamps the start index so lstPhrase.get never receives a negative value.
                    if (indexCurrentEntry < 0) indexCurrentEntry = 0;
                    imgPlayAllSound.setImageResource(R.drawable.ic_pause);
                    playAllSound();
                } else {
                    imgPlayAllSound.setImageResource(R.drawable.ic_play);
                }

            }
        });

        //Get data from server
        getData();

        initAds(true, false, false, true);

    }

    /**
     * Runs on the thread pool executor rather than the default serial AsyncTask executor, so other
     * queued tasks cannot delay the request; handler receives the result.
     */
    private void getData() {
        WebserviceMess message = new WebserviceMess();
        message.setMessId(Def.MESS_ID_GET_LIST_TOPIC);
        message.setData(categoryEntry.getId());
        ServerDataController sdc = new ServerDataController(this, handler, message);
        sdc.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void downloadAudio() {
        String pathData = Def.SDCARD_FOLDER + File.separator + Def.SDCARD_AUDIO_FOLDER;
        // A category with no phrases has no audio to fetch.
        if (lstPhrase.size() == 0) return;
        // Only the first phrase's mp3 is checked: if it is cached, the whole category counts as
        // downloaded and nothing more is fetched.
        File fCheckData = UtilStorage.getCacheFile(this, pathData, lstPhrase.get(0).getMp3());
        if (fCheckData != null) return;
        //else: Download audio
        if (!UtilFunction.isOnline(this)) {
            UtilToast.showMessage(getString(R.string.no_internet_connect_download_audio), this);
            return;
        }
        // The download screen receives the category, not the phrase list.
        Intent intent = new Intent(ListPharseActivity.this, DownloadAudioActivity.class);
        intent.putExtra(Def.EXTRA_CATEFORY_ENTRY, categoryEntry);
        startActivity(intent);
    }

    @Override
    public void finish() {
        // The player is released but the field still holds it, which is why onPause and
        // playAllSound wrap their calls on it in try blocks.
        if (mp != null) {
            mp.release();
        }
        super.finish();
        overridePendingTransition(R.animator.open_main, R.animator.close_next);
    }

    private void showMessageAddFav() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alert_dialog_general, null);
        builder.setView(dialogView);
        TextView tvMessage = (TextView) dialogView.findViewById(R.id.tv_message);
        TextView tvCancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
        TextView tvOk = (TextView) dialogView.findViewById(R.id.tv_ok);

        tvMessage.setText(R.string.add_all_favorite);

        // Any exception from showing the dialog is ignored, so the dialog simply does not appear;
        // the listeners below are still attached.
        final AlertDialog alertDialog = builder.create();
        try {
            alertDialog.show();
            alertDialog.setCanceledOnTouchOutside(true);
        } catch (Exception e) {
        }

        tvOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The database writes run off the UI thread. Each phrase is flagged as a reminder
                // and stored, and handlerAddAllRemind is then asked to refresh the list on the
                // main thread.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        BookMarkDB db = new BookMarkDB(getBaseContext());
                        for (GeneralEntry generalEntry : lstPhrase) {
                            generalEntry.setRemind(true);
                            db.addBookmarkEntry(generalEntry);

                        }
                        handlerAddAllRemind.sendEmptyMessage(0);

                    }
                }).start();

                alertDialog.dismiss();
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
     * Built while the activity is constructed on the main thread, so the server result is handled
     * on the UI thread and can touch views.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // The list fades in even when the result is null.
            UtilFunction.fadeInView(listView, 500);
            WebserviceMess messResult = (WebserviceMess) msg.obj;

            // With no result, lstPhrase and adapter stay null; onResume checks for that, and the
            // play and practice actions have no list to use.
            if (messResult == null) return false;

            //Set data to list
            lstPhrase = (ArrayList<GeneralEntry>) messResult.getData();

            //Update remind
            BookMarkDB db = new BookMarkDB(ListPharseActivity.this);
            db.setBookmark(lstPhrase);

            adapter = new PhraseAdapter(ListPharseActivity.this, R.layout.item_phrase, lstPhrase, ListPharseActivity.this);
            listView.setAdapter(adapter);

            // Called only after the list is bound, since it reads lstPhrase.get(0).
            downloadAudio();
            return false;
        }
    });

    /**
     * Runs on the main thread once the background bookmark loop has finished, so the toast and
     * adapter refresh happen on the UI thread.
     */
    Handler handlerAddAllRemind = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            Toast.makeText(getBaseContext(), R.string.add_remind_sucessful, Toast.LENGTH_SHORT).show();
            // Bookmark state is read back from the database before the adapter is refreshed, so
            // the rows show what was actually stored.
            new BookMarkDB(getBaseContext()).setBookmark(lstPhrase);
            adapter.setData(lstPhrase);
            adapter.notifyDataSetChanged();
            return false;
        }
    });

    @Override
    protected void onPause() {
        super.onPause();
        // Play-all does not go on behind other screens; onResume starts the current phrase again.
        // After finish the player is already released, and pausing it throws.
        if (isPlayingAllSound && mp != null) {
            try {
                if (mp.isPlaying()) mp.pause();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs straight after onCreate, before the server answers; this guard skips
        // the refresh until the list and adapter exist. On return from another screen it reloads
        // bookmark state and saves the category's averaged star.
        if (adapter != null && lstPhrase != null) {
            BookMarkDB db = new BookMarkDB(this);
            db.setBookmark(lstPhrase);
            adapter.setData(lstPhrase);
            adapter.notifyDataSetChanged();

            //Update category
            categoryEntry.setStar(getStar());
            db.addCategoryBookmark(categoryEntry, Def.TYPE_PHRASE);
        }

        // Restarts the current phrase from its beginning, because playAllSound resets the player
        // first.
        if (isPlayingAllSound) {
            imgPlayAllSound.setImageResource(R.drawable.ic_pause);
            playAllSound();
        } else {
            imgPlayAllSound.setImageResource(R.drawable.ic_play);
        }
    }

    /**
     * Integer average of the phrases' stars, truncated: stars 3, 4 and 4 sum to 11, and 11 / 3
     * gives 3. An empty or missing list gives 0, which avoids dividing by zero.
     */
    private int getStar() {
        int star = 0;
        if (lstPhrase == null || lstPhrase.size() == 0) return star;
        for (GeneralEntry generalEntry : lstPhrase) {
            star += generalEntry.getStar();
        }
        //Average star
        star = star / lstPhrase.size();
        return star;
    }

    /**
     * Required by OnClickPhrase but does nothing on this screen.
     */
    @Override
    public void playSoundAsset(String fileName) {

    }


    /**
     * Required by OnClickPhrase but does nothing; playback goes through the int overload.
     */
    @Override
    public void playSoundSd(String fileName) {

    }

    /**
     * Plays the phrase at indexCurrentEntry once. It sets no completion listener, so playback
     * stops after that phrase. Returns false on failure, and playSoundSd ignores the result.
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

            // If the mp3 is not cached, no data source is set, so prepare fails and the catch
            // below drops the player.
            File audioFile = UtilStorage.getCacheFile(this, Def.SDCARD_FOLDER + File.separator + Def.SDCARD_AUDIO_FOLDER, lstPhrase.get(indexCurrentEntry).getMp3());
            if (audioFile != null) {
                FileInputStream fis = new FileInputStream(audioFile);
                try {
                    // MediaPlayer keeps its own reference to the file descriptor, so the stream
                    // can be closed as soon as setDataSource returns.
                    mp.setDataSource(fis.getFD());
                } finally {
                    fis.close();
                }
            }

            mp.prepare();
            // Looping is turned off so that the completion callback can fire.
            mp.setVolume(1f, 1f);
            mp.setLooping(false);

            mp.start();
        } catch (Exception e) {
            // Release and drop the player after any failure so the next call builds a new one
            // instead of reusing it in an error state.
            mp.release();
            mp = null;
            return false;
        }
        return true;
    }

    @Override
    public void playSoundSd(int position) {
        indexCurrentEntry = position;
        // Moves the highlight to the tapped row before the sound starts.
        adapter.setIndexCurrent(indexCurrentEntry);
        adapter.notifyDataSetChanged();
        // Stop play-all and reset its button
        isPlayingAllSound = false;
        imgPlayAllSound.setImageResource(R.drawable.ic_play);

        playSound();

    }

    /**
     * Returns at once when play-all has been turned off. This is how a delayed next-phrase task
     * from the completion callback ends the loop.
     */
    protected boolean playAllSound() {
        if (!isPlayingAllSound) return false;
        if (mp != null) {
            try {
                // Any exception from reset is ignored, and the same player object is used for the
                // next attempt.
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

            // Moves the highlight to the phrase about to play on each step of the loop.
            adapter.setIndexCurrent(indexCurrentEntry);
            adapter.notifyDataSetChanged();

            // If the cached file is missing, no data source is set and prepare throws. The catch
            // then returns false and the loop stops, with play-all shown as off.
            File audioFile = UtilStorage.getCacheFile(this, Def.SDCARD_FOLDER + File.separator + Def.SDCARD_AUDIO_FOLDER, lstPhrase.get(indexCurrentEntry).getMp3());
            if (audioFile != null) {
                FileInputStream fis = new FileInputStream(audioFile);
                try {
                    mp.setDataSource(fis.getFD());
                } finally {
                    fis.close();
                }
            }

            mp.prepare();
            mp.setVolume(1f, 1f);
            mp.setLooping(false);

            // After each phrase, if play-all is still on, waits 1500 ms, moves to the next index
            // and wraps to the start. With 5 phrases, index 4 becomes 5, which is greater than 4,
            // so it resets to 0. The list then scrolls to that row and the next phrase plays.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (isPlayingAllSound) {
                        Handler handlerNextSound = new Handler();
                        handlerNextSound.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                indexCurrentEntry++;
                                if (indexCurrentEntry > lstPhrase.size() - 1) {
                                    indexCurrentEntry = 0;
                                }
                                listView.smoothScrollToPositionFromTop(indexCurrentEntry, 0, 500);
                                playAllSound();
                            }
                        }, 1500);

                    }

                }
            });

            mp.start();
        } catch (Exception e) {
            // Unlike playSound, this failure path keeps the player; it only turns play-all off and
            // shows the play icon again.
            isPlayingAllSound = false;
            imgPlayAllSound.setImageResource(R.drawable.ic_play);
            return false;
        }
        return true;
    }

}
