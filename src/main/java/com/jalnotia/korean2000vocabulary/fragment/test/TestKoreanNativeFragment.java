/*
 * Four-choice quiz in which the user picks the translation of the current entry. The current entry
 * and three distractor entries arrive as arguments and are kept across recreation through the
 * saved state. initQuestion puts the correct translation in one of four slots at random, and the
 * distractors fill the others in order. Each answer tap goes through onClick to next, which
 * compares the tapped text with the translation, updates coins and score, and on the first correct
 * answer highlights it and, after two seconds, asks TestActivity for the next question. The
 * isCorrect flag keeps later taps from scoring again.
 */
package com.jalnotia.korean2000vocabulary.fragment.test;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import at.markushi.ui.CircleButton;

import com.jalnotia.korean2000vocabulary.R;
import com.jalnotia.korean2000vocabulary.TestActivity;
import com.jalnotia.korean2000vocabulary.common.Def;
import com.jalnotia.korean2000vocabulary.common.DefMessage;
import com.jalnotia.korean2000vocabulary.entry.GeneralEntry;

import mivavo.lib.common.UtilRandom;

/**
 * Displays a Korean word and lets the user pick its translation from four
 * answers.
 */
public class TestKoreanNativeFragment extends BaseTestFragment implements View.OnClickListener {
    private View fragment;
    private CircleButton cbPlaySound;
    private TextView tvAnswer1;
    private TextView tvAnswer2;
    private TextView tvAnswer3;
    private TextView tvAnswer4;
    private TextView tvPinyin;
    private TextView tvLanguage;
    private GeneralEntry currenPhraseEntry;
    /**
     * The three distractor entries, whose translations fill the other answer slots. All three must
     * be non-null when initQuestion runs.
     */
    private GeneralEntry ran2Entry;
    private GeneralEntry ran3Entry;
    private GeneralEntry ran4Entry;
    /**
     * Set once a correct answer is given and never reset in this class. After that, further taps
     * neither add score nor subtract it.
     */
    boolean isCorrect = false;

    // Instead of a constructor we create a new instance and pass the data
    // using arguments
    public static TestKoreanNativeFragment newInstance(GeneralEntry phraseEntry, GeneralEntry ran2Entry,
                                                       GeneralEntry ran3Entry, GeneralEntry ran4Entry) {
        TestKoreanNativeFragment fragment = new TestKoreanNativeFragment();
        // Supply the entries as arguments
        Bundle args = new Bundle();
        // Each of the four keys is written again in onSaveInstanceState, so onCreate reads the
        // arguments and the saved state the same way.
        args.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, phraseEntry);
        args.putSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY, ran2Entry);
        args.putSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY, ran3Entry);
        args.putSerializable(DefMessage.EXTRA_PHRASE_RAN4_ENTRY, ran4Entry);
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
            ran4Entry = (GeneralEntry) bundle.getSerializable(DefMessage.EXTRA_PHRASE_RAN4_ENTRY);
        }
        // On recreation, the saved entries replace those read from the arguments.
        if (savedInstanceState != null) {
            currenPhraseEntry = (GeneralEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
            ran2Entry = (GeneralEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY);
            ran3Entry = (GeneralEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY);
            ran4Entry = (GeneralEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_RAN4_ENTRY);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, currenPhraseEntry);
        outState.putSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY, ran2Entry);
        outState.putSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY, ran3Entry);
        outState.putSerializable(DefMessage.EXTRA_PHRASE_RAN4_ENTRY, ran4Entry);

        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_test_korean_native, container, false);
        cbPlaySound = fragment.findViewById(R.id.ic_speak);
        tvAnswer1 = fragment.findViewById(R.id.tv_answer1);
        tvAnswer2 = fragment.findViewById(R.id.tv_answer2);
        tvAnswer3 = fragment.findViewById(R.id.tv_answer3);
        tvAnswer4 = fragment.findViewById(R.id.tv_answer4);
        tvPinyin = fragment.findViewById(R.id.tvyinpin);
        tvLanguage = fragment.findViewById(R.id.tvLanguage);
        cbPlaySound.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The sound path is built from the entry's mp3 name, e.g. a name "abc" gives
                // "mp3/abc.m4a".
                playSound("mp3/" + currenPhraseEntry.getMp3() + ".m4a");
            }
        });
        // All four answers share onClick, which tells them apart by view id.
        tvAnswer1.setOnClickListener(this);
        tvAnswer2.setOnClickListener(this);
        tvAnswer3.setOnClickListener(this);
        tvAnswer4.setOnClickListener(this);
        // initQuestion needs all views found above, so it runs last.
        initQuestion();
        return this.fragment;
    }

    public void initQuestion() {
        if (!isAdded()) {
            return;
        }
        // The pinyin stays blank until initNewQuestion reveals it together with the answer.
        tvPinyin.setText("");
        tvLanguage.setText(currenPhraseEntry.getTitle());
        // Every answer is reset to the normal background, so earlier highlights are cleared.
        tvAnswer1.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        tvAnswer2.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        tvAnswer3.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        tvAnswer4.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        // The switch treats 0 to 3 as the slot for the correct translation. For example, 2 puts it
        // in tvAnswer3, and the ran2, ran3 and ran4 translations fill answers 1, 2 and 4 in that
        // order. A value outside 0 to 3 leaves the answer texts unchanged.
        int random = UtilRandom.random(0, 3);
        switch (random) {
            case 0: {
                tvAnswer1.setText(currenPhraseEntry.getTranslate());
                tvAnswer2.setText(ran2Entry.getTranslate());
                tvAnswer3.setText(ran3Entry.getTranslate());
                tvAnswer4.setText(ran4Entry.getTranslate());
                break;
            }
            case 1: {
                tvAnswer1.setText(ran2Entry.getTranslate());
                tvAnswer2.setText(currenPhraseEntry.getTranslate());
                tvAnswer3.setText(ran3Entry.getTranslate());
                tvAnswer4.setText(ran4Entry.getTranslate());
                break;
            }
            case 2: {
                tvAnswer1.setText(ran2Entry.getTranslate());
                tvAnswer2.setText(ran3Entry.getTranslate());
                tvAnswer3.setText(currenPhraseEntry.getTranslate());
                tvAnswer4.setText(ran4Entry.getTranslate());
                break;
            }
            case 3: {
                tvAnswer1.setText(ran2Entry.getTranslate());
                tvAnswer2.setText(ran3Entry.getTranslate());
                tvAnswer3.setText(ran4Entry.getTranslate());
                tvAnswer4.setText(currenPhraseEntry.getTranslate());
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A tap arriving after the fragment is detached is dropped, because the calls below need
        // the activity.
        if (!isAdded()) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_answer1: {
                next(tvAnswer1.getText().toString());
                break;
            }
            case R.id.tv_answer2: {
                next(tvAnswer2.getText().toString());
                break;
            }
            case R.id.tv_answer3: {
                next(tvAnswer3.getText().toString());
                break;
            }
            case R.id.tv_answer4: {
                next(tvAnswer4.getText().toString());
                break;
            }
        }
    }

    private boolean next(String answer) {
        if (isAdded()) {
            // A null answer is handled like a wrong one, but it also reveals the correct answer
            // and moves on.
            if (answer == null) {
                playincorrect();
                ((TestActivity) getActivity()).updateTextCoin();
                ((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_INCORRECT);
                initNewQuestion();

                return false;
            }
            // Exact string match against the current translation. A distractor with an identical
            // translation would also count as correct.
            if (!answer.equals(currenPhraseEntry.getTranslate())) {
                // A wrong answer plays the error sound and refreshes coins. It does not reveal the
                // answer or move on, so the user can try again.
                playincorrect();
                ((TestActivity) getActivity()).updateTextCoin();
                // A question already solved costs nothing more while its answer is shown.
                if (!isCorrect)
                    ((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_INCORRECT);
                return false;
            }
            ((TestActivity) getActivity()).updateTextCoin();
            // Only the first correct tap scores, plays the sound and schedules the move. Later
            // correct taps only refresh coins.
            if (!isCorrect) {
                ((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_CORRECT);
                playCorrect();
                initNewQuestion();
            }
            // The return value is not used by onClick.
            isCorrect = true;
            return true;
        }
        return false;
    }

    private void initNewQuestion() {
        tvPinyin.setText(currenPhraseEntry.getPinyin());
        // Finds the slot holding the correct translation by comparing texts. If none of the first
        // three matches, tvAnswer4 is marked.
        if (tvAnswer1.getText().equals(currenPhraseEntry.getTranslate())) {
            tvAnswer1.setBackgroundResource(R.drawable.background_answer_correct);
        } else if (tvAnswer2.getText().equals(currenPhraseEntry.getTranslate())) {
            tvAnswer2.setBackgroundResource(R.drawable.background_answer_correct);
        } else if (tvAnswer3.getText().equals(currenPhraseEntry.getTranslate())) {
            tvAnswer3.setBackgroundResource(R.drawable.background_answer_correct);
        } else {
            tvAnswer4.setBackgroundResource(R.drawable.background_answer_correct);
        }
        // The two-second delay leaves the highlight and pinyin on screen before TestActivity moves
        // on. The isAdded check skips the call if the fragment was detached meanwhile.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    ((TestActivity) getActivity()).nextQuestion();
                }
            }
        }, 2000);
    }
}
