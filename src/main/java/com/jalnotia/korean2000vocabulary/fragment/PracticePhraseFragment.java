/*
 * Shows one phrase as a practice card. The card carries its title, pinyin and translation, a 0–5
 * star rating, a picture fetched through HomeActivity's shared image loader, a speak button and a
 * button that opens a translation in UtilFunction.translate. A bookmark toggle flips the entry's
 * remind flag and records the change in BookMarkDB. The entry comes from the arguments, or from
 * saved state after recreation, and onCreateView reads it directly, so the entry must be set
 * before the view is built.
 */
package com.jalnotia.korean2000vocabulary.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import com.jalnotia.korean2000vocabulary.HomeActivity;
import com.jalnotia.korean2000vocabulary.R;
import com.jalnotia.korean2000vocabulary.common.Def;
import com.jalnotia.korean2000vocabulary.common.DefMessage;
import com.jalnotia.korean2000vocabulary.database.BookMarkDB;
import com.jalnotia.korean2000vocabulary.entry.GeneralEntry;
import com.jalnotia.korean2000vocabulary.fragment.test.BaseTestFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import mivavo.lib.common.UtilFunction;

public class PracticePhraseFragment extends BaseTestFragment {
    private View fragment;
    private CircleButton cbPlaySound;
    private ImageView imgFav;
    private ImageView imgTranslate;
    private TextView tvEnglish;
    private TextView tvPinyin;
    private TextView tvTranslate;
    private ImageView imgStar1;
    private ImageView imgStar2;
    private ImageView imgStar3;
    private ImageView imgStar4;
    private ImageView imgStar5;
    /**
     * The single entry every view and action reads from; addFav changes its remind flag in place.
     */
    private GeneralEntry phraseEntry;
    /**
     * Universal Image Loader options: the app icon drawable is shown while the picture loads and
     * when loading fails. Results are cached in memory and on disk, so revisiting a card reuses
     * the picture.
     */
    DisplayImageOptions optionsImage = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.ic_jalnotia)
            .showImageOnLoading(R.drawable.ic_jalnotia).cacheInMemory(true).considerExifParams(true).cacheOnDisk(true)
            .build();

    /**
     * Stores the entry under DefMessage.EXTRA_PHRASE_ENTRY, the same key onCreate and
     * onSaveInstanceState use.
     */
    public static PracticePhraseFragment newInstance(GeneralEntry wordEntry) {
        PracticePhraseFragment fragment = new PracticePhraseFragment();
        Bundle args = new Bundle();
        args.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, wordEntry);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            phraseEntry = (GeneralEntry) bundle.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
        }
        // Saved state is read after the arguments so a recreated fragment keeps the entry as it
        // was last saved, including any remind change.
        if (savedInstanceState != null) {
            phraseEntry = (GeneralEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Persists the entry, with its current remind flag, for onCreate to restore.
        outState.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, phraseEntry);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_practice_phrase, container, false);

        tvEnglish = (TextView) fragment.findViewById(R.id.tvenglish);
        tvPinyin = (TextView) fragment.findViewById(R.id.tvyinpin);
        tvTranslate = (TextView) fragment.findViewById(R.id.tvtranslate);
        cbPlaySound = (CircleButton) fragment.findViewById(R.id.ic_speak);
        imgFav = (ImageView) fragment.findViewById(R.id.img_fav);
        imgTranslate = (ImageView) fragment.findViewById(R.id.img_translate);
        imgStar1 = (ImageView) fragment.findViewById(R.id.img_star1);
        imgStar2 = (ImageView) fragment.findViewById(R.id.img_star2);
        imgStar3 = (ImageView) fragment.findViewById(R.id.img_star3);
        imgStar4 = (ImageView) fragment.findViewById(R.id.img_star4);
        imgStar5 = (ImageView) fragment.findViewById(R.id.img_star5);

        tvEnglish.setText(phraseEntry.getTitle());
        tvPinyin.setText(phraseEntry.getPinyin());
        // An empty translation hides the view entirely instead of leaving a blank line. The call
        // also requires getTranslate() to be non-null.
        if(phraseEntry.getTranslate().equals("")){
            tvTranslate.setVisibility(View.GONE);
        }else {
            tvTranslate.setText(phraseEntry.getTranslate());
        }
        // The entry's isShowTranslate flag decides whether the translate button is offered at all.
        if (phraseEntry.isShowTranslate()) {
            imgTranslate.setVisibility(View.VISIBLE);
        } else {
            imgTranslate.setVisibility(View.GONE);
        }

        updateStar(phraseEntry.getStar());
        updateRemindUI();
        // Skipped when the shared loader is null, so the image view keeps whatever its layout
        // sets.
        if(HomeActivity.imageloader!= null){
            // The picture URL is the base URL resource plus the image name with spaces removed and
            // lowercased, plus ".png". For example, an image name of "Good Morning" requests
            // "goodmorning.png".
            HomeActivity.imageloader.displayImage(getActivity().getString(R.string.url_image_word) + phraseEntry.getImage().replace(" ", "").toLowerCase() + ".png",
                    (ImageView) fragment.findViewById(R.id.img_word), optionsImage);
        }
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

        imgTranslate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the phrase title together with Def.LANG_CODE_LEARNING to the translate
                // helper.
                UtilFunction.translate(getActivity(),phraseEntry.getTitle(), Def.LANG_CODE_LEARNING);
            }
        });
        return fragment;
    }

    /**
     * Lights the first `star` stars left to right and turns the rest off, so 3 gives on, on, on,
     * off, off. Any value outside 1–5, including 0 or a negative, turns all five off.
     */
    public void updateStar(int star) {
        switch (star) {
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
            default:
                imgStar1.setImageResource(R.drawable.ic_star_off);
                imgStar2.setImageResource(R.drawable.ic_star_off);
                imgStar3.setImageResource(R.drawable.ic_star_off);
                imgStar4.setImageResource(R.drawable.ic_star_off);
                imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
        }
    }

    /**
     * Toggles the entry's remind flag and applies the matching BookMarkDB call. removeRemindEntry
     * runs when the flag was set and addBookmarkEntry when it was not. It then shows a toast and
     * redraws the icon.
     */
    private void addFav() {
        BookMarkDB bookMarkDB = new BookMarkDB(getActivity());
        if (phraseEntry.isRemind()) {
            phraseEntry.setRemind(false);
            bookMarkDB.removeRemindEntry(phraseEntry);
            Toast.makeText(getActivity(), R.string.delete_remind, Toast.LENGTH_LONG).show();
        } else {
            phraseEntry.setRemind(true);
            bookMarkDB.addBookmarkEntry(phraseEntry);
            Toast.makeText(getActivity(), R.string.add_remind_sucessful, Toast.LENGTH_LONG).show();
        }
        updateRemindUI();
    }

    /**
     * Picks the filled or empty bookmark icon from the entry's remind flag; it runs on view
     * creation and after each toggle.
     */
    private void updateRemindUI() {
        if (phraseEntry.isRemind()) {
            imgFav.setImageResource(R.drawable.ic_favorate_on);
        } else {
            imgFav.setImageResource(R.drawable.ic_favorate_off);
        }
    }
}
