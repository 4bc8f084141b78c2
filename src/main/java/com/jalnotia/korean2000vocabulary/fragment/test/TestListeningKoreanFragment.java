/*
 * Runs one listening question: the word's audio is played and the learner picks its title from
 * four text choices. newInstance stores the target entry and three distractor entries in the
 * arguments, and onCreate reads them back, with saved state taking precedence. onCreateView binds
 * the views and calls initQuestion, which puts the correct title in a random slot and plays the
 * audio after a short delay. Each tap goes through onClick to next, which compares the tapped text
 * with the target title and reports coin and score changes to the hosting TestActivity. The first
 * correct pick calls initNewQuestion, which reveals the solution and asks the activity for the
 * next question two seconds later.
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

public class TestListeningKoreanFragment extends BaseTestFragment implements View.OnClickListener{

    /**
     * Target entry: its audio is played and its title is the one right answer. The three fields
     * below supply the wrong choices.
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
    private TextView tvTranslate;
    /**
     * Becomes true on the first correct pick and is never cleared in this class. After that, later
     * taps on this question change no score and schedule no second advance.
     */
    boolean isCorrect = false;


    /**
     * The entries travel in the arguments Bundle rather than in constructor parameters. The system
     * recreates a fragment with its no-argument constructor and restores its arguments, so the
     * entries survive recreation. onCreate reads them back with the same DefMessage keys.
     */
    public static TestListeningKoreanFragment newInstance (GeneralEntry currenPhraseEntry,  GeneralEntry ran2Entry,  GeneralEntry ran3Entry,  GeneralEntry ran4Entry) {
        TestListeningKoreanFragment fragment = new TestListeningKoreanFragment();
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
            // The casts expect each key to hold a GeneralEntry. A key that is absent leaves that
            // field null.
            currenPhraseEntry = (GeneralEntry) arguments.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
            ran2Entry = (GeneralEntry) arguments.getSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY);
            ran3Entry = (GeneralEntry) arguments.getSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY);
            ran4Entry = (GeneralEntry) arguments.getSerializable(DefMessage.EXTRA_PHRASE_RAN4_ENTRY);
        }
        // This block runs after the arguments block, so on recreation the entries written by
        // onSaveInstanceState replace those taken from the arguments.
        if (savedInstanceState != null) {
            currenPhraseEntry = (GeneralEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
            ran2Entry = (GeneralEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY);
            ran3Entry = (GeneralEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY);
            ran4Entry = (GeneralEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_RAN4_ENTRY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes under the same keys that onCreate reads from savedInstanceState.
        outState.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, currenPhraseEntry);
        outState.putSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY, ran2Entry);
        outState.putSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY, ran3Entry);
        outState.putSerializable(DefMessage.EXTRA_PHRASE_RAN4_ENTRY, ran4Entry);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All the view lookups below must finish before initQuestion runs, because it writes to
        // every one of these TextViews.
        fragment = inflater.inflate(R.layout.fragment_test_listening_korean, container, false);
        cbPlaySound = (CircleButton) fragment.findViewById(R.id.ic_speak);
        tvAnswer1 = (TextView) fragment.findViewById(R.id.tv_answer1);
        tvAnswer2 = (TextView) fragment.findViewById(R.id.tv_answer2);
        tvAnswer3 = (TextView) fragment.findViewById(R.id.tv_answer3);
        tvAnswer4 = (TextView) fragment.findViewById(R.id.tv_answer4);

        tvPinyin = (TextView) fragment.findViewById(R.id.tvyinpin);
        tvTranslate = (TextView) fragment.findViewById(R.id.tvtranslate);

        // Lets the learner replay the same audio as often as they like. It does not touch the
        // score or isCorrect.
        cbPlaySound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path is built from the entry's mp3 name. For example, a name "abc" gives
                // "mp3/abc.m4a".
                playSound("mp3/" + currenPhraseEntry.getMp3() + ".m4a");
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
     * Clears the reveal fields and the highlighted background left by initNewQuestion, then fills
     * the choices. It does nothing while the fragment is not attached.
     */
    public void initQuestion() {
        if (!isAdded()) {
            return;
        }
        tvPinyin.setText("");
        tvTranslate.setText("");
        tvAnswer1.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        tvAnswer2.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        tvAnswer3.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        tvAnswer4.setBackgroundResource(R.drawable.layer_card_background_selector_answer);

        //playSound
        Handler handler = new Handler();
        // The 500 ms delay lets the view appear before the audio starts.
        handler.postDelayed(new Runnable() {

            //Do something after 500ms
            @Override
            public void run() {
                playSound("mp3/" + currenPhraseEntry.getMp3() + ".m4a");
            }
        }, 500);

        //random answer
        int random = UtilRandom.random(0, 3);
        // Each case puts the target title in slot random + 1 and fills the other slots with ran2,
        // ran3 and ran4 in that order. For example, random = 2 gives ran2, ran3, target, ran4.
        // Only the values 0 to 3 are handled.
        switch (random) {
            case 0:
                tvAnswer1.setText(currenPhraseEntry.getTitle());
                tvAnswer2.setText(ran2Entry.getTitle());
                tvAnswer3.setText(ran3Entry.getTitle());
                tvAnswer4.setText(ran4Entry.getTitle());
                break;

            case 1:
                tvAnswer1.setText(ran2Entry.getTitle());
                tvAnswer2.setText(currenPhraseEntry.getTitle());
                tvAnswer3.setText(ran3Entry.getTitle());
                tvAnswer4.setText(ran4Entry.getTitle());
                break;

            case 2:
                tvAnswer1.setText(ran2Entry.getTitle());
                tvAnswer2.setText(ran3Entry.getTitle());
                tvAnswer3.setText(currenPhraseEntry.getTitle());
                tvAnswer4.setText(ran4Entry.getTitle());
                break;

            case 3:
                tvAnswer1.setText(ran2Entry.getTitle());
                tvAnswer2.setText(ran3Entry.getTitle());
                tvAnswer3.setText(ran4Entry.getTitle());
                tvAnswer4.setText(currenPhraseEntry.getTitle());
                break;
        }
    }

    @Override
    public void onClick(View view) {
        if (!isAdded()) {
            return;
        }
        // Each choice passes its displayed text, so next judges by matching text, not by which
        // slot holds the target.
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
        // getActivity returns null once the fragment is detached, so this check must come before
        // the casts to TestActivity below.
        if (!isAdded()) {
            return false;
        }

        //check correct
        if (answer == null) {
            // Unlike the wrong-choice branch, this branch also reveals the solution and schedules
            // the advance.
            playincorrect();
            ((TestActivity) getActivity()).updateTextCoin();
            ((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_INCORRECT);
            initNewQuestion();
            return false;
        }

        // A wrong pick leaves the question open: nothing is revealed and there is no advance, so
        // the learner can tap another choice.
        if (!answer.equals(currenPhraseEntry.getTitle())) {
            playincorrect();
            ((TestActivity) getActivity()).updateTextCoin();
            // A question already solved costs nothing more while its answer is shown.
            if (!isCorrect)
                ((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_INCORRECT);
            return false;
        }

        ((TestActivity) getActivity()).updateTextCoin();
        // Only the first correct pick scores, plays the sound and schedules the advance. Further
        // taps on it during the two-second reveal only refresh the coin text.
        if (!isCorrect) {
            ((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_CORRECT);
            playCorrect();
            initNewQuestion();
        }

        // Set after the check above so that the first correct tap still sees false.
        isCorrect = true;
        return true;
    }

    /**
     * Reveals the solution, marks the correct answer and moves on after a delay.
     */
    private void initNewQuestion() {
        // Shows the target's pinyin and translation in the fields that initQuestion cleared.
        tvPinyin.setText(currenPhraseEntry.getPinyin());
        tvTranslate.setText(currenPhraseEntry.getTranslate());

        // The first slot whose text equals the target title is highlighted. If none of the first
        // three matches, slot 4 is highlighted without being checked.
        if (tvAnswer1.getText().equals(currenPhraseEntry.getTitle())) {
            tvAnswer1.setBackgroundResource(R.drawable.background_answer_correct);
        } else if (tvAnswer2.getText().equals(currenPhraseEntry.getTitle())) {
            tvAnswer2.setBackgroundResource(R.drawable.background_answer_correct);
        } else if (tvAnswer3.getText().equals(currenPhraseEntry.getTitle())) {
            tvAnswer3.setBackgroundResource(R.drawable.background_answer_correct);
        } else {
            tvAnswer4.setBackgroundResource(R.drawable.background_answer_correct);
        }

        // The two-second delay leaves the revealed solution on screen before the activity moves
        // on.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            //Do something after 2000ms
            @Override
            public void run() {
                // The activity may have moved on or been destroyed during the delay, so the
                // advance happens only while this fragment is still attached.
                if( isAdded()){
                    ((TestActivity) getActivity()).nextQuestion();
                }
            }
        }, 2000);
    }

}
