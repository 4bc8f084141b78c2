/*
 * Runs one listening question in the other direction: the word's audio is played and the learner
 * picks its translation from four text choices. newInstance stores the target entry and three
 * distractor entries in the arguments, and onCreate reads them back, with saved state overriding
 * them. onCreateView binds the views before initQuestion puts the correct translation in a random
 * slot and plays the audio after half a second. Taps reach next through onClick, which compares
 * the tapped text with the target translation and reports coin and score updates to the hosting
 * TestActivity. On the first correct pick, initNewQuestion shows the pinyin and title, highlights
 * the right slot and asks the activity for the next question two seconds later.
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

public class TestListeningNativeFragment extends BaseTestFragment implements View.OnClickListener{

    /**
     * Target entry: its audio is played and its translation is the only right choice. ran2Entry to
     * ran4Entry provide the wrong translations.
     */
    private GeneralEntry currenPhraseEntry;
    private GeneralEntry ran2Entry;
    private GeneralEntry ran3Entry;
    private GeneralEntry ran4Entry;

    private View fragment;
    private CircleButton cbPlaySound;

    private TextView tvAnswer1;
    private TextView tvAnswer2;
    private TextView tvAnswer3;
    private TextView tvAnswer4;
    private TextView tvPinyin;
    private TextView tvLanguage;
    /**
     * Set to true by the first correct pick and never reset here. From then on, taps on this
     * question neither add nor subtract score and schedule no further advance.
     */
    boolean isCorrect = false;


    /**
     * The entries are kept in the arguments Bundle so that they are still there when the system
     * recreates the fragment through its no-argument constructor. onCreate reads them back under
     * the same DefMessage keys.
     */
    public static TestListeningNativeFragment newInstance (GeneralEntry currenPhraseEntry,  GeneralEntry ran2Entry,  GeneralEntry ran3Entry,  GeneralEntry ran4Entry) {
        TestListeningNativeFragment fragment = new TestListeningNativeFragment();
        Bundle args = new Bundle();
        args.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, currenPhraseEntry);
        args.putSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY, ran2Entry);
        args.putSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY, ran3Entry);
        args.putSerializable(DefMessage.EXTRA_PHRASE_RAN4_ENTRY, ran4Entry);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Each key is cast to GeneralEntry. If a key is absent, that field is left null.
            currenPhraseEntry = (GeneralEntry) arguments.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
            ran2Entry = (GeneralEntry) arguments.getSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY);
            ran3Entry = (GeneralEntry) arguments.getSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY);
            ran4Entry = (GeneralEntry) arguments.getSerializable(DefMessage.EXTRA_PHRASE_RAN4_ENTRY);
        }
        // Because this runs second, entries saved by onSaveInstanceState win over the original
        // arguments whenever the fragment is recreated.
        if (savedInstanceState != null) {
            currenPhraseEntry = (GeneralEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
            ran2Entry = (GeneralEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY);
            ran3Entry = (GeneralEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY);
            ran4Entry = (GeneralEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_RAN4_ENTRY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses exactly the keys that onCreate reads from savedInstanceState.
        outState.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, currenPhraseEntry);
        outState.putSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY, ran2Entry);
        outState.putSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY, ran3Entry);
        outState.putSerializable(DefMessage.EXTRA_PHRASE_RAN4_ENTRY, ran4Entry);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The lookups below have to finish before initQuestion is called, since it sets text and
        // backgrounds on each of these views.
        fragment = inflater.inflate(R.layout.fragment_test_listening_native, container, false);
        cbPlaySound = (CircleButton) fragment.findViewById(R.id.ic_speak);
        tvAnswer1 = (TextView) fragment.findViewById(R.id.tv_answer1);
        tvAnswer2 = (TextView) fragment.findViewById(R.id.tv_answer2);
        tvAnswer3 = (TextView) fragment.findViewById(R.id.tv_answer3);
        tvAnswer4 = (TextView) fragment.findViewById(R.id.tv_answer4);

        tvPinyin = (TextView) fragment.findViewById(R.id.tvyinpin);
        tvLanguage = (TextView) fragment.findViewById(R.id.tvLanguage);

        // Replays the target audio on demand. It does not affect scoring or isCorrect.
        cbPlaySound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, an entry whose mp3 name is "abc" plays "mp3/abc.m4a".
                playSound("mp3/" + currenPhraseEntry.getMp3() + ".m4a") ;
            }
        });
        tvAnswer1.setOnClickListener(this);
        tvAnswer2.setOnClickListener(this);
        tvAnswer3.setOnClickListener(this);
        tvAnswer4.setOnClickListener(this);
        initQuestion();
        return fragment;
    }

    /**
     * Clears the pinyin and title shown by initNewQuestion and resets every choice's background,
     * then fills the choices. It returns at once while the fragment is detached.
     */
    public void initQuestion() {
        if (!isAdded()) {
            return;
        }

        tvPinyin.setText("");
        tvLanguage.setText("");
        tvAnswer1.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        tvAnswer2.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        tvAnswer3.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        tvAnswer4.setBackgroundResource(R.drawable.layer_card_background_selector_answer);

        //playSound
        Handler handler = new Handler();
        // The 500 ms delay gives the layout time to appear before the audio starts.
        handler.postDelayed(new Runnable() {

            //Do something after 500ms
            @Override
            public void run() {
                playSound("mp3/" + currenPhraseEntry.getMp3() + ".m4a") ;
            }
        }, 500);

        //random answer
        int random = UtilRandom.random(0, 3);
        // Case n puts the target translation in slot n + 1 and fills the remaining slots with
        // ran2, ran3 and ran4 in order. For example, random = 1 gives ran2, target, ran3, ran4.
        // Only the values 0 to 3 have a case.
        switch (random) {
            case 0:
                tvAnswer1.setText(currenPhraseEntry.getTranslate());
                tvAnswer2.setText(ran2Entry.getTranslate());
                tvAnswer3.setText(ran3Entry.getTranslate());
                tvAnswer4.setText(ran4Entry.getTranslate());
                break;

            case 1:
                tvAnswer1.setText(ran2Entry.getTranslate());
                tvAnswer2.setText(currenPhraseEntry.getTranslate());
                tvAnswer3.setText(ran3Entry.getTranslate());
                tvAnswer4.setText(ran4Entry.getTranslate());
                break;

            case 2:
                tvAnswer1.setText(ran2Entry.getTranslate());
                tvAnswer2.setText(ran3Entry.getTranslate());
                tvAnswer3.setText(currenPhraseEntry.getTranslate());
                tvAnswer4.setText(ran4Entry.getTranslate());
                break;

            case 3:
                tvAnswer1.setText(ran2Entry.getTranslate());
                tvAnswer2.setText(ran3Entry.getTranslate());
                tvAnswer3.setText(ran4Entry.getTranslate());
                tvAnswer4.setText(currenPhraseEntry.getTranslate());
                break;
        }
    }

    @Override
    public void onClick(View view) {
        if (!isAdded()) {
            return;
        }
        // Each choice hands over its visible text, so next compares strings rather than slot
        // positions.
        switch (view.getId()) {
            case R.id.tv_answer1:
                next(tvAnswer1.getText().toString());
                break;

            case R.id.tv_answer2:
                next(tvAnswer2.getText().toString());
                break;

            case R.id.tv_answer3:
                next(tvAnswer3.getText().toString());
                break;

            case R.id.tv_answer4:
                next(tvAnswer4.getText().toString());
                break;
        }
    }

    /**
     * Checks the chosen answer and updates coins and score.
     */
    private boolean next(String answer) {
        // This check must precede the TestActivity casts below, because getActivity returns null
        // while the fragment is detached.
        if (!isAdded()) {
            return false;
        }

        //check correct
        if (answer == null) {
            // Unlike a wrong choice, this branch also reveals the answer and schedules the move to
            // the next question.
            playincorrect();
            ((TestActivity) getActivity()).updateTextCoin();
            ((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_INCORRECT);
            initNewQuestion();
            return false;
        }

        // A wrong translation keeps the question open: no reveal and no advance, so another choice
        // can still be tapped.
        if (!answer.equals(currenPhraseEntry.getTranslate())) {
            playincorrect();
            ((TestActivity) getActivity()).updateTextCoin();
            // A question already solved costs nothing more while its answer is shown.
            if (!isCorrect)
                ((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_INCORRECT);
            return false;
        }

        ((TestActivity) getActivity()).updateTextCoin();
        // Scoring, the success sound and the scheduled advance happen only on the first correct
        // pick. Later taps on it just refresh the coin text.
        if (!isCorrect) {
            ((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_CORRECT);
            playCorrect();
            initNewQuestion();
        }

        // Assigned after the check above so that the first correct tap is still seen as unsolved.
        isCorrect = true;
        return true;
    }

    /**
     * Reveals the solution, marks the correct answer and moves on after a delay.
     */
    private void initNewQuestion() {
        // Fills the two fields that initQuestion emptied with the target's pinyin and its title.
        tvPinyin.setText(currenPhraseEntry.getPinyin());
        tvLanguage.setText(currenPhraseEntry.getTitle());

        // The first slot whose text matches the target translation gets the correct background.
        // When none of the first three matches, slot 4 is marked without being compared.
        if (tvAnswer1.getText().equals(currenPhraseEntry.getTranslate())) {
            tvAnswer1.setBackgroundResource(R.drawable.background_answer_correct);
        } else if (tvAnswer2.getText().equals(currenPhraseEntry.getTranslate())) {
            tvAnswer2.setBackgroundResource(R.drawable.background_answer_correct);
        } else if (tvAnswer3.getText().equals(currenPhraseEntry.getTranslate())) {
            tvAnswer3.setBackgroundResource(R.drawable.background_answer_correct);
        } else {
            tvAnswer4.setBackgroundResource(R.drawable.background_answer_correct);
        }

        // Two seconds keeps the revealed pinyin and title visible before the activity loads the
        // next question.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            //Do something after 2000ms
            @Override
            public void run() {
                // The fragment may have been removed during the delay, so nextQuestion is called
                // only while it is still attached.
                if( isAdded()){
                    ((TestActivity) getActivity()).nextQuestion();
                }
            }
        }, 2000);
    }

}
