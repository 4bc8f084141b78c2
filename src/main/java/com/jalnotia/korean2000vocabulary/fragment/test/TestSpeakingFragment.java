/*
 * Shows one phrase for a speaking test: its title, its pinyin and, when non-empty, its
 * translation, along with a row of five stars and a skip button. The entry travels through the
 * arguments bundle and saved state in the same way across newInstance, onCreate and
 * onSaveInstanceState. The skip button hands control to the hosting TestActivity. updateStar lets
 * code outside this class show a rating once onCreateView has bound the star views.
 */
package com.jalnotia.korean2000vocabulary.fragment.test;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnotia.korean2000vocabulary.R;
import com.jalnotia.korean2000vocabulary.TestActivity;
import com.jalnotia.korean2000vocabulary.common.DefMessage;
import com.jalnotia.korean2000vocabulary.entry.GeneralEntry;

public class TestSpeakingFragment extends BaseTestFragment
{

	private View fragment;
	private GeneralEntry phraseEntry;

	private TextView tvEnglish;
	private TextView tvPinyin;
	private TextView tvTranslate;
	private ImageView imgStar1, imgStar2, imgStar3, imgStar4, imgStar5;

	/**
	 * Stores the entry under one Serializable key so that onCreate can restore it after
	 * recreation.
	 */
	public static TestSpeakingFragment newInstance(GeneralEntry phraseEntry)
	{
		TestSpeakingFragment fragment = new TestSpeakingFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, phraseEntry);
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
			phraseEntry = (GeneralEntry) bundle.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
		}

		// Read after the arguments, so saved state takes precedence over them.
		if (savedInstanceState != null)
		{
			phraseEntry = (GeneralEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, phraseEntry);
		super.onSaveInstanceState(outState);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_test_speaking, container, false);

        tvEnglish = (TextView) fragment.findViewById(R.id.tvenglish);
        tvPinyin = (TextView) fragment.findViewById(R.id.tvyinpin);
        tvTranslate = (TextView) fragment.findViewById(R.id.tvtranslate);
        imgStar1 = (ImageView) fragment.findViewById(R.id.img_star1);
        imgStar2 = (ImageView) fragment.findViewById(R.id.img_star2);
        imgStar3 = (ImageView) fragment.findViewById(R.id.img_star3);
        imgStar4 = (ImageView) fragment.findViewById(R.id.img_star4);
        imgStar5 = (ImageView) fragment.findViewById(R.id.img_star5);

        tvEnglish.setText(phraseEntry.getTitle());
        tvPinyin.setText(phraseEntry.getPinyin());
        // An empty translation hides the view with GONE instead of leaving a blank line, so the
        // layout closes up around it.
        if (phraseEntry.getTranslate().equals(""))
		{
			tvTranslate.setVisibility(View.GONE);
		}
		else
		{
			tvTranslate.setText(phraseEntry.getTranslate());
		}

		// Skip is guarded by isAdded, so a tap that arrives after detachment does not reach a
		// missing activity.
		fragment.findViewById(R.id.tv_skip).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (isAdded())
				{
                    ((TestActivity) getActivity()).skipQuestion();
                }
            }
        });

        return fragment;
    }

	/**
	 * Lights the first star-count stars from the left and turns off the rest; for example, 3 turns
	 * stars one to three on and four and five off. Any value outside 1 to 5, such as 0 or 6, turns
	 * all five off. onCreateView must have run first, since the star fields are only assigned
	 * there.
	 */
	public void updateStar(int star)
	{
		switch (star)
		{
			case 1:
				imgStar1.setImageResource(R.drawable.ic_star_on);
				imgStar2.setImageResource(R.drawable.ic_star_off);
				imgStar3.setImageResource(R.drawable.ic_star_off);
				imgStar4.setImageResource(R.drawable.ic_star_off);
				imgStar5.setImageResource(R.drawable.ic_star_off);
				break;
			case 2:
				imgStar1.setImageResource(R.drawable.ic_star_on);
				imgStar2.setImageResource(R.drawable.ic_star_on);
				imgStar3.setImageResource(R.drawable.ic_star_off);
				imgStar4.setImageResource(R.drawable.ic_star_off);
				imgStar5.setImageResource(R.drawable.ic_star_off);
				break;
			case 3:
				imgStar1.setImageResource(R.drawable.ic_star_on);
				imgStar2.setImageResource(R.drawable.ic_star_on);
				imgStar3.setImageResource(R.drawable.ic_star_on);
				imgStar4.setImageResource(R.drawable.ic_star_off);
				imgStar5.setImageResource(R.drawable.ic_star_off);
				break;
			case 4:
				imgStar1.setImageResource(R.drawable.ic_star_on);
				imgStar2.setImageResource(R.drawable.ic_star_on);
				imgStar3.setImageResource(R.drawable.ic_star_on);
				imgStar4.setImageResource(R.drawable.ic_star_on);
				imgStar5.setImageResource(R.drawable.ic_star_off);
				break;
			case 5:
				imgStar1.setImageResource(R.drawable.ic_star_on);
				imgStar2.setImageResource(R.drawable.ic_star_on);
				imgStar3.setImageResource(R.drawable.ic_star_on);
				imgStar4.setImageResource(R.drawable.ic_star_on);
				imgStar5.setImageResource(R.drawable.ic_star_on);
				break;
			// Clears every star for zero, negative and too-large ratings alike.
			default:
				imgStar1.setImageResource(R.drawable.ic_star_off);
				imgStar2.setImageResource(R.drawable.ic_star_off);
				imgStar3.setImageResource(R.drawable.ic_star_off);
				imgStar4.setImageResource(R.drawable.ic_star_off);
				imgStar5.setImageResource(R.drawable.ic_star_off);
				break;
		}
	}
}
