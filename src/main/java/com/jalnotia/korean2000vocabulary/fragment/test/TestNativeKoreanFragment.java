/*
 * Runs one multiple-choice question: the prompt shows an entry's translation, and the four cards
 * show the correct entry's title and three other titles, with the correct one at a random card.
 * The four entries arrive through the arguments bundle from newInstance and are restored from
 * saved state in onCreate; onCreateView then binds the views and calls initQuestion. A card tap
 * goes through onClick to next, which compares the card text with the correct title and reports
 * coins and score to the hosting TestActivity. The first correct tap reveals the pinyin,
 * highlights the right card and asks the activity for the next question two seconds later.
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

public class TestNativeKoreanFragment extends BaseTestFragment implements View.OnClickListener
{

	private View fragment;
	/**
	 * The entry being asked; its title is the right answer and its translation is the prompt.
	 */
	private GeneralEntry currenPhraseEntry;
	/**
	 * Other entries whose titles fill the three wrong cards.
	 */
	private GeneralEntry ran2Entry;
	private GeneralEntry ran3Entry;
	private GeneralEntry ran4Entry;

	private CircleButton cbPlaySound;
	private TextView tvAnswer1, tvAnswer2, tvAnswer3, tvAnswer4;
	private TextView tvPinyin;
	private TextView tvTranslate;
	/**
	 * Set once the right card is tapped, after which next adds no further score, correct or
	 * incorrect; nothing in this class clears it.
	 */
	boolean isCorrect = false;

	/**
	 * Packs the four entries as Serializable values under separate keys, so onCreate can rebuild
	 * them after the system recreates the fragment.
	 */
	public static TestNativeKoreanFragment newInstance(GeneralEntry currenPhraseEntry,
	                                                   GeneralEntry ran2Entry, GeneralEntry ran3Entry, GeneralEntry ran4Entry)
	{
		TestNativeKoreanFragment fragment = new TestNativeKoreanFragment();

		Bundle bundle = new Bundle();
		bundle.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, currenPhraseEntry);
		bundle.putSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY, ran2Entry);
		bundle.putSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY, ran3Entry);
		bundle.putSerializable(DefMessage.EXTRA_PHRASE_RAN4_ENTRY, ran4Entry);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		if (bundle != null)
		{
			currenPhraseEntry = (GeneralEntry) bundle.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
			ran2Entry = (GeneralEntry) bundle.getSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY);
			ran3Entry = (GeneralEntry) bundle.getSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY);
			ran4Entry = (GeneralEntry) bundle.getSerializable(DefMessage.EXTRA_PHRASE_RAN4_ENTRY);
		}

		// Saved state is read after the arguments, so values written by onSaveInstanceState take
		// precedence over the originals.
		if (savedInstanceState != null)
		{
			currenPhraseEntry = (GeneralEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
			ran2Entry = (GeneralEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY);
			ran3Entry = (GeneralEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY);
			ran4Entry = (GeneralEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_RAN4_ENTRY);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, currenPhraseEntry);
		outState.putSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY, ran2Entry);
		outState.putSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY, ran3Entry);
		outState.putSerializable(DefMessage.EXTRA_PHRASE_RAN4_ENTRY, ran4Entry);
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		fragment = inflater.inflate(R.layout.fragment_test_native_korean, container, false);

		cbPlaySound = (CircleButton) fragment.findViewById(R.id.ic_speak);
		tvAnswer1 = (TextView) fragment.findViewById(R.id.tv_answer1);
		tvAnswer2 = (TextView) fragment.findViewById(R.id.tv_answer2);
		tvAnswer3 = (TextView) fragment.findViewById(R.id.tv_answer3);
		tvAnswer4 = (TextView) fragment.findViewById(R.id.tv_answer4);
		tvPinyin = (TextView) fragment.findViewById(R.id.tvyinpin);
		tvTranslate = (TextView) fragment.findViewById(R.id.tv_translate);

		cbPlaySound.setOnClickListener(new View.OnClickListener()
		{
            @Override
            public void onClick(View view)
            {
                playSound();
            }
        });

		tvAnswer1.setOnClickListener(this);
		tvAnswer2.setOnClickListener(this);
		tvAnswer3.setOnClickListener(this);
		tvAnswer4.setOnClickListener(this);

		// Must run after the lookups above, because initQuestion writes into those views.
		initQuestion();

		return fragment;
	}

	public void initQuestion()
	{
		if (!isAdded())
		{
			return;
		}

		// The pinyin stays blank until the question is answered, when initNewQuestion fills it in.
		tvPinyin.setText("");
		tvTranslate.setText(currenPhraseEntry.getTranslate());

		// Resets every card to the normal answer background, clearing any correct highlight from
		// an earlier display.
		tvAnswer1.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
		tvAnswer2.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
		tvAnswer3.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
		tvAnswer4.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
		// The switch handles values 0 to 3, and the value picks which card gets the correct title;
		// the other titles fill the remaining cards in the order ran2, ran3, ran4. For example, 2
		// puts the correct title on the third card.
		int rand = UtilRandom.random(0, 3);

		// place the correct answer at a random position
		switch (rand)
		{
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
	public void onClick(View v)
	{
		if (!isAdded())
		{
			return;
		}

		switch (v.getId())
		{
			case R.id.tv_answer1:
				// The tapped card's displayed text is what next compares against the correct
				// title.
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
			default:
				break;
		}
	}

	/**
	 * Returns true for a correct answer and false otherwise. Coins are refreshed on every tap, but
	 * the score changes only while the question is unsolved.
	 */
	private boolean next(String result)
	{
		if (!isAdded())
		{
			return false;
		}

		if (result == null)
		{
			playincorrect();
			((TestActivity) getActivity()).updateTextCoin();
			((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_INCORRECT);
			initNewQuestion();
			return false;
		}
		else
		{
			// A wrong pick leaves the question open so the user can try again, and no new question
			// is scheduled here.
			if (!result.equals(currenPhraseEntry.getTitle()))
			{
				playincorrect();
				((TestActivity) getActivity()).updateTextCoin();
				// A question already solved costs nothing more while its answer is shown.
				if (!isCorrect)
					((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_INCORRECT);
				return false;
			}
		}
		((TestActivity) getActivity()).updateTextCoin();
		// Only the first correct tap scores, plays the sound and schedules the next question;
		// later taps on the right card just refresh the coins.
		if (!isCorrect)
		{
			((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_CORRECT);
			playCorrect();
			initNewQuestion();
		}
		isCorrect = true;

		return true;
	}

	/**
	 * Shows the pinyin, marks the card holding the correct title, then moves on.
	 */
	private void initNewQuestion()
	{
		tvPinyin.setText(currenPhraseEntry.getPinyin());


		// The cards are checked in order, and the fourth is marked when none of the first three
		// match.
		if (tvAnswer1.getText().equals(currenPhraseEntry.getTitle()))
		{
			tvAnswer1.setBackgroundResource(R.drawable.background_answer_correct);
		}
		else if (tvAnswer2.getText().equals(currenPhraseEntry.getTitle()))
		{
			tvAnswer2.setBackgroundResource(R.drawable.background_answer_correct);
		}
		else if (tvAnswer3.getText().equals(currenPhraseEntry.getTitle()))
		{
			tvAnswer3.setBackgroundResource(R.drawable.background_answer_correct);
		}
		else
		{
			tvAnswer4.setBackgroundResource(R.drawable.background_answer_correct);
		}


		// The two-second delay keeps the revealed answer on screen; the isAdded check avoids
		// calling into the activity if the fragment was detached in the meantime.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (isAdded())
				{
					((TestActivity) getActivity()).nextQuestion();
				}
			}

		}, 2000);
	}
}
