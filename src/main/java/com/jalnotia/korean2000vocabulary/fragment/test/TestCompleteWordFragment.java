/*
 * Builds a word-ordering exercise for one GeneralEntry. The title is split into words, or into
 * single characters when it has only one word, and each piece is shown twice: in order as slot
 * TextViews, and shuffled as Buttons. Tapping a button compares its text with the word at slot
 * posCompleteSen. A match fills that slot, hides the button and moves to the next slot; a miss
 * shakes the button, and from the third miss on it highlights the right button instead. wordArray,
 * listChoose, posCompleteSen and countHint are shared by run, the click listener and getHintView.
 * Filling the last slot starts a two-second timer that reaches TestActivity.nextQuestion through
 * handlernextQuestion.
 */
package com.jalnotia.korean2000vocabulary.fragment.test;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnotia.korean2000vocabulary.R;
import com.jalnotia.korean2000vocabulary.TestActivity;
import com.jalnotia.korean2000vocabulary.common.Def;
import com.jalnotia.korean2000vocabulary.common.DefMessage;
import com.jalnotia.korean2000vocabulary.entry.GeneralEntry;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TestCompleteWordFragment extends BaseTestFragment {
    private View fragment;
    /**
     * The entry under test. It comes from the arguments or the saved state in onCreate and must be
     * non-null before onCreateView, because run dereferences it.
     */
    private GeneralEntry currenPhraseEntry;
    private FlexboxLayout flexboxWord;
    private FlexboxLayout flexboxChoose;
    private TextView tvMean;
    /**
     * The title pieces in order. Each index is also the view id of that piece's slot TextView.
     */
    private List<String> wordArray;
    /**
     * The shuffled copy of wordArray. Each index is also the view id of that piece's Button.
     */
    private List<String> listChoose = new ArrayList<>();
    /**
     * Index of the next slot to fill. It only moves forward, one step per correct tap, plus one
     * extra step over a missing slot view.
     */
    private int posCompleteSen;
    /**
     * Counts wrong taps since the last correct one. At 2 a wrong tap shows the hint instead of
     * shaking, and a correct tap resets it to 0.
     */
    private int countHint = 0;
    /**
     * Built with the main looper during fragment creation, so a message sent from the Timer thread
     * runs nextQuestion on the UI thread. The isAdded check prevents casting a null activity after
     * the fragment is detached.
     */
    Handler handlernextQuestion = new Handler(msg -> {
        if (isAdded()) {
            ((TestActivity) getActivity()).nextQuestion();
        }
        return false;
    });

    // Instead of a constructor we create a new instance and pass the data
    // using arguments
    public static TestCompleteWordFragment newInstance(GeneralEntry phraseEntry) {
        TestCompleteWordFragment fragment = new TestCompleteWordFragment();
        // Supply the entry as an argument
        Bundle args = new Bundle();
        // The same key is used in onSaveInstanceState, so one read path in onCreate serves both
        // the arguments and the saved state.
        args.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, phraseEntry);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            currenPhraseEntry = (GeneralEntry) bundle.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
        }
        // When the fragment is being restored, the saved entry replaces the one read from the
        // arguments.
        if (savedInstanceState != null) {
            currenPhraseEntry = (GeneralEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, currenPhraseEntry);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_complete_word, container, false);
        initView();
        return this.fragment;
    }

    // Get ids and init views
    public void initView() {
        // Before the fragment is attached, getActivity and getResources would fail later in run,
        // so the build is skipped.
        if (!isAdded()) {
            return;
        }
        flexboxWord = fragment.findViewById(R.id.flexbox_word);
        flexboxChoose = fragment.findViewById(R.id.flexbox_choose);
        tvMean = fragment.findViewById(R.id.tvMean);
        flexboxWord.setFlexDirection(FlexDirection.ROW);
        flexboxChoose.setFlexDirection(FlexDirection.ROW);
        // run needs the three views found above and the flex directions set before it adds
        // children.
        run();
    }

    private void nextQuestion() {
        // The TimerTask runs on the Timer's own background thread, which is why it only sends a
        // message to the UI-thread handler.
        Timer timer = new Timer();

        timer.schedule(new TimerTask() {
            public void run() {
                handlernextQuestion.sendEmptyMessage(0);
                // One task only, so its thread ends here.
                timer.cancel();
            }
        }, 2 * 1000);
    }

    private void run() {
        // A Handler made here posts to this thread's looper. The entry's sound plays half a second
        // after the views are built.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                playSound(currenPhraseEntry.getMp3());
            }
        }, 500);
        tvMean.setText(currenPhraseEntry.getTranslate());
        // Splits on single spaces, e.g. "a b c" gives [a, b, c]. A double space yields an empty
        // piece, which gets no slot or button below.
        wordArray = new ArrayList<>(Arrays.asList(currenPhraseEntry.getTitle().trim().split(" ")));
        if (wordArray.size() <= 1) {
            // A one-word title is split into single characters instead, so a word such as "학교" is
            // ordered letter by letter as "학" and "교".
            wordArray = new ArrayList<>(Arrays.asList(currenPhraseEntry.getTitle().trim().split("")));
        }
        posCompleteSen = 0;
        // listChoose receives exactly as many items as wordArray, so index i is valid in both
        // lists in the loop below.
        getRandomItem(wordArray);
        if (listChoose != null && listChoose.size() > 0) {
            // Skipping an empty piece leaves a gap in the slot ids. The click listener steps over
            // one such gap when findViewById returns null.
            for (int i = 0; i < wordArray.size(); i++) {
                if (!TextUtils.isEmpty(wordArray.get(i))) {
                    createListWord(i, wordArray.get(i), flexboxWord);
                }
                if (!TextUtils.isEmpty(listChoose.get(i))) {
                    createListChoose(i, listChoose.get(i), flexboxChoose);
                }
            }
        }

    }

    private void getRandomItem(List<String> list) {

        // Draw-and-remove shuffle on a working copy, so each piece is taken exactly once. For [a,
        // b, c], the first draw picks from 3 items, the next from 2, the last from 1.
        List<String> temp = new ArrayList<>(list);
        int size = temp.size();

        for (int i = 0; i < size; i++) {
            // Math.random lies in [0, 1), so the cast yields an index from 0 to temp.size() - 1.
            int randomIndex = (int) (Math.random() * temp.size()); // 0 incl. -
            // list.size()-1
            // incl.
            listChoose.add(temp.get(randomIndex));
            temp.remove(randomIndex);
        }

    }

    @SuppressLint("ResourceAsColor")
    private void createListWord(int pos, String word, FlexboxLayout flexboxLayout) {
        TextView textView = new TextView(getActivity());
        // The slot id equals its position, which lets the click listener find slot posCompleteSen
        // inside flexboxWord. Button ids reuse the same numbers, but they are only looked up
        // inside flexboxChoose.
        textView.setId(pos);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._11ssp));
        textView.setText(word);
        textView.setBackgroundResource(R.drawable.textview_line);
        // The slot text starts in background_main_color and is switched to #212121 only when its
        // word is placed.
        textView.setTextColor(getResources().getColor(R.color.background_main_color));
        int padding = getResources().getDimensionPixelSize(R.dimen._4sdp);
        int margin = getResources().getDimensionPixelSize(R.dimen._2sdp);
        textView.setPadding(padding, padding, padding, padding);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(margin, margin, margin, margin);
        textView.setLayoutParams(layoutParams);

        flexboxLayout.addView(textView);
    }

    @SuppressLint("ResourceAsColor")
    private void createListChoose(int pos, String word, FlexboxLayout flexboxLayout) {
        final Button button = new Button(getActivity());
        button.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        button.setText(word);
        button.setTextColor(Color.parseColor("#212121"));
        // getHintView walks these ids from 0 up to listChoose.size() - 1.
        button.setId(pos);

        button.setTextSize(18);
        button.setGravity(Gravity.CENTER);
        int margin = getResources().getDimensionPixelSize(R.dimen._2sdp);

        button.setOnClickListener(v -> {
            // A used button has its text cleared, so further taps on it are ignored even before it
            // turns invisible.
            if (!TextUtils.isEmpty(button.getText().toString())) {
                // Once every slot is filled, posCompleteSen equals the size and taps do nothing.
                if (posCompleteSen < wordArray.size()) {
                    TextView textView = flexboxWord.findViewById(posCompleteSen);
                    // Only one consecutive missing slot is skipped. The lookup after the increment
                    // is not checked again.
                    if (textView == null) {
                        posCompleteSen++;
                        textView = flexboxWord.findViewById(posCompleteSen);
                    }
                    // The comparison ignores case. Buttons holding the same word are
                    // interchangeable, because the first one tapped fills the slot.
                    if (wordArray.get(posCompleteSen).toLowerCase().equalsIgnoreCase(button.getText().toString().toLowerCase())) {
                        textView.setTextColor(Color.parseColor("#212121"));
                        textView.setText(wordArray.get(posCompleteSen));
                        button.setVisibility(View.INVISIBLE);
                        button.setText("");
                        // The last slot schedules the next question two seconds ahead. Score and
                        // sound for this tap still apply afterwards.
                        if (posCompleteSen >= wordArray.size() - 1) {
                            nextQuestion();
                        }
                        playCorrect();
                        ((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_CORRECT);
                        countHint = 0;
                        posCompleteSen++;
                    } else {
                        // After two misses, countHint stays at 2 until a correct tap. Every
                        // further miss re-highlights the answer and replays the entry's sound, and
                        // each miss still costs Def.NUM_SCORE_INCORRECT.
                        if (countHint >= 2) {
                            getHintView();
                            playSound(currenPhraseEntry.getMp3());
                        } else {
                            playincorrect();
                            startShakeButton(button);
                            countHint++;
                        }
                        ((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_INCORRECT);
                    }
                }
            }
        });
        button.setPadding(margin, 0, margin, 0);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(margin, margin, margin, margin);
        button.setLayoutParams(layoutParams);
        flexboxLayout.addView(button);
    }

    /**
     * Scans the button ids in shuffled order and marks the first button whose text equals the
     * expected word. Used buttons have empty text and so are passed over.
     */
    private void getHintView() {
        for (int i = 0; i < listChoose.size(); i++) {
            Button btn = flexboxChoose.findViewById(i);
            if (btn != null) {
                if (btn.getText().equals(wordArray.get(posCompleteSen))) {
                    btn.setBackgroundResource(R.drawable.btn_main_background);
                    return;
                }
            }
        }
    }

    private void startShakeButton(View button) {
        // Loads the shake animation from resources and plays it on the wrong button.
        Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
        button.startAnimation(shake); // starts animation
    }
}
