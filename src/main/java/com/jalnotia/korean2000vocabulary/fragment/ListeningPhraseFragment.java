/*
 * Runs one timed listening question: after a short delay it calls playSound for the current phrase
 * and shows that phrase's title in one of three answer slots, with two other entries' titles in
 * the remaining slots. A ten-second countdown runs alongside. A wrong tap only calls
 * playincorrect, and the question stays open. A correct tap, or the timer running out, leads to
 * initNewQuestion. That method reveals pinyin and translation, highlights the correct slot, and
 * two seconds later asks the hosting ListeningTestActivity for the next question. The three
 * entries come from the arguments, or from saved state after recreation, and the bookmark toggle
 * changes the current entry in place.
 */
package com.jalnotia.korean2000vocabulary.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import com.jalnotia.korean2000vocabulary.ListeningTestActivity;
import com.jalnotia.korean2000vocabulary.R;
import com.jalnotia.korean2000vocabulary.common.DefMessage;
import com.jalnotia.korean2000vocabulary.database.BookMarkDB;
import com.jalnotia.korean2000vocabulary.entry.GeneralEntry;
import com.jalnotia.korean2000vocabulary.fragment.test.BaseTestFragment;

import mivavo.lib.common.UtilRandom;

public class ListeningPhraseFragment extends BaseTestFragment implements View.OnClickListener{
    private View fragment;
    private CircleButton cbPlaySound;
    private ImageView imgFav;
    private TextView tvAnswer1;
    private TextView tvAnswer2;
    private TextView tvAnswer3;
    private TextView tvTime;
    private TextView tvPinyin;
    private TextView tvTranslate;
    private CountDownTimer countDownTimer;
    /**
     * The entry being tested; every answer check compares against its title, and its remind flag
     * drives the bookmark icon.
     */
    private GeneralEntry currenPhraseEntry;
    private GeneralEntry ran2Entry;
    private GeneralEntry ran3Entry;

    /**
     * Packs the three entries into the arguments under DefMessage keys; onCreate reads them back
     * under the same keys, so any key change must be made in both places.
     */
    public static ListeningPhraseFragment newInstance(GeneralEntry currenWordEntry, GeneralEntry ran2Entry, GeneralEntry ran3Entry) {
        ListeningPhraseFragment fragment = new ListeningPhraseFragment();
        Bundle args = new Bundle();
        args.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, currenWordEntry);
        args.putSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY, ran2Entry);
        args.putSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY, ran3Entry);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            currenPhraseEntry = (GeneralEntry) bundle.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
            ran2Entry = (GeneralEntry) bundle.getSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY);
            ran3Entry = (GeneralEntry) bundle.getSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY);
        }
        // Read after the arguments so that, on recreation, the saved copies replace the argument
        // copies, keeping any remind change made by addFav.
        if (savedInstanceState != null) {
            currenPhraseEntry = (GeneralEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
            ran2Entry = (GeneralEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY);
            ran3Entry = (GeneralEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the same three keys onCreate reads, including the current entry's possibly toggled
        // remind flag.
        outState.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, currenPhraseEntry);
        outState.putSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY, ran2Entry);
        outState.putSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY, ran3Entry);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_listening_phrase, container, false);
        cbPlaySound = (CircleButton) fragment.findViewById(R.id.ic_speak);
        imgFav = (ImageView) fragment.findViewById(R.id.img_fav);
        tvAnswer1 = (TextView) fragment.findViewById(R.id.tv_answer1);
        tvAnswer2 = (TextView) fragment.findViewById(R.id.tv_answer2);
        tvAnswer3 = (TextView) fragment.findViewById(R.id.tv_answer3);
        tvTime = (TextView) fragment.findViewById(R.id.tv_time);
        tvPinyin = (TextView) fragment.findViewById(R.id.tvyinpin);
        tvTranslate = (TextView) fragment.findViewById(R.id.tvtranslate);

        // Needs currenPhraseEntry set in onCreate and imgFav looked up above, or it fails on null.
        updateRemindUI();
        cbPlaySound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playSound();
            }
        });
        imgFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFav();
            }
        });
        tvAnswer1.setOnClickListener(this);
        tvAnswer2.setOnClickListener(this);
        tvAnswer3.setOnClickListener(this);
        // Called last, after every view is found, because it writes to all the answer and reveal
        // views.
        initQuestion();
        return fragment;
    }

    public void initQuestion() {
        // A call while the fragment is detached does nothing, so no timer or delayed sound is
        // started for a fragment that is no longer shown.
        if (!isAdded())
            return;
        // Clears the previous reveal and resets all three slots to the normal background, because
        // initNewQuestion paints one slot with the correct-answer background.
        tvTime.setText("");
        tvPinyin.setText("");
        tvTranslate.setText("");
        tvAnswer1.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        tvAnswer2.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        tvAnswer3.setBackgroundResource(R.drawable.layer_card_background_selector_answer);

        // The 100 ms margin keeps the first displayed value at 10: integer division gives 10100 /
        // 1000 = 10, while a start of exactly 10000 less a few elapsed milliseconds would show 9.
        countDownTimer = new CountDownTimer(10100, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvTime.setText(millisUntilFinished / 1000 + "");
            }

            @Override
            public void onFinish() {
                tvTime.setText("0");
                // A timeout is handled like a failed answer: null makes next play the incorrect
                // sound and reveal the answer.
                next(null);
            }
        }.start();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playSound();
            }
        }, 500);
        // The random value picks the slot for the correct title: case 0 puts it in slot 1, case 1
        // in slot 2, case 2 in slot 3. The two distractors always keep the order ran2 then ran3,
        // and any other value leaves the slot texts unchanged.
        int vt = UtilRandom.random(0, 2);
        switch (vt) {
            case 0:
                tvAnswer1.setText(currenPhraseEntry.getTitle());
                tvAnswer2.setText(ran2Entry.getTitle());
                tvAnswer3.setText(ran3Entry.getTitle());
                break;
            case 1:
                tvAnswer1.setText(ran2Entry.getTitle());
                tvAnswer2.setText(currenPhraseEntry.getTitle());
                tvAnswer3.setText(ran3Entry.getTitle());
                break;
            case 2:
                tvAnswer1.setText(ran2Entry.getTitle());
                tvAnswer2.setText(ran3Entry.getTitle());
                tvAnswer3.setText(currenPhraseEntry.getTitle());
                break;
            default:
                break;
        }
    }

    /**
     * Toggles the remind flag on the entry object itself and mirrors the change in BookMarkDB.
     * Removal uses removeRemindEntry and adding uses addBookmarkEntry. It then shows a toast and
     * redraws the icon.
     */
    private void addFav() {
        BookMarkDB bookMarkDB = new BookMarkDB(getActivity());
        if (currenPhraseEntry.isRemind()) {
            currenPhraseEntry.setRemind(false);
            bookMarkDB.removeRemindEntry(currenPhraseEntry);
            Toast.makeText(getActivity(), R.string.delete_remind, Toast.LENGTH_LONG).show();
        } else {
            currenPhraseEntry.setRemind(true);
            bookMarkDB.addBookmarkEntry(currenPhraseEntry);
            Toast.makeText(getActivity(), R.string.add_remind_sucessful, Toast.LENGTH_LONG).show();
        }
        updateRemindUI();
    }

    private void updateRemindUI() {
        if (currenPhraseEntry.isRemind()) {
            imgFav.setImageResource(R.drawable.ic_favorate_on);
        } else {
            imgFav.setImageResource(R.drawable.ic_favorate_off);
        }
    }

    @Override
    public void onClick(View v) {
        if (!isAdded())
            return;
        // Each answer slot sends its own displayed text, so the check in next is a plain text
        // match against the current title.
        switch (v.getId()) {
            case R.id.tv_answer1:
                next(tvAnswer1.getText().toString());
                break;
            case R.id.tv_answer2:
                next(tvAnswer2.getText().toString());
                break;
            case R.id.tv_answer3:
                next(tvAnswer3.getText().toString());
                break;
            default:
                break;
        }
    }

    /**
     * Returns true only for a matching answer. Null means the time ran out. A non-matching answer
     * plays the incorrect sound and returns while the timer keeps running, so the user can try
     * another slot.
     */
    private boolean next(String answer) {
        if (!isAdded())
            return false;
        if (answer == null) {
            playincorrect();
            initNewQuestion();
            return false;
        }
        if (!answer.equals(currenPhraseEntry.getTitle())) {
            playincorrect();
            return false;
        }

        playCorrect();
        // Cancelling stops onFinish from later calling next(null) on an answered question. The
        // timeout path needs no cancel because the timer has already finished.
        countDownTimer.cancel();
        initNewQuestion();
        return true;
    }

    /**
     * Shows the phrase's pinyin and translation, then marks the first slot whose text equals the
     * current title. If neither of the first two slots matches, the third slot is marked without
     * being compared.
     */
    private void initNewQuestion() {
        tvPinyin.setText(currenPhraseEntry.getPinyin());
        tvTranslate.setText(currenPhraseEntry.getTranslate());
        if (tvAnswer1.getText().equals(currenPhraseEntry.getTitle())) {
            tvAnswer1.setBackgroundResource(R.drawable.background_answer_correct);
        } else if (tvAnswer2.getText().equals(currenPhraseEntry.getTitle())) {
            tvAnswer2.setBackgroundResource(R.drawable.background_answer_correct);
        } else {
            tvAnswer3.setBackgroundResource(R.drawable.background_answer_correct);
        }
        Handler handler = new Handler();
        // The two-second pause leaves the revealed answer on screen before moving on. The cast
        // requires the host to be a ListeningTestActivity, and the isAdded check skips the call
        // once the fragment is detached.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded())
                    ((ListeningTestActivity) (getActivity())).nextQuestion();
            }
        }, 2000);
    }
}
