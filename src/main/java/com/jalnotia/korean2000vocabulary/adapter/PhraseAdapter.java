/*
 * Binds a list of phrase entries to rows that show the title, translation, a word image fetched by
 * URL, a 0 to 5 star rating, a bookmark toggle and highlight colours. The constructor's list is
 * kept in lstfilter as the full set. PhraseFilter searches that full set and replaces entries with
 * the matches, so counts, rows, clicks and bookmark taps all index into the list currently shown.
 * Tapping a row opens PracticePhraseActivity, sending either the shown list or, in search mode, a
 * flag plus the row's index mapped back into the full set. The position setters only store values,
 * and rows pick them up on their next bind.
 */
package com.jalnotia.korean2000vocabulary.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import com.jalnotia.korean2000vocabulary.HomeActivity;
import com.jalnotia.korean2000vocabulary.PracticePhraseActivity;
import com.jalnotia.korean2000vocabulary.R;
import com.jalnotia.korean2000vocabulary.common.Def;
import com.jalnotia.korean2000vocabulary.common.DefMessage;
import com.jalnotia.korean2000vocabulary.database.BookMarkDB;
import com.jalnotia.korean2000vocabulary.entry.GeneralEntry;
import com.jalnotia.korean2000vocabulary.interfaceobject.OnClickPhrase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import mivavo.lib.common.UtilFunction;

import java.util.ArrayList;
import java.util.Locale;

public class PhraseAdapter extends BaseAdapter implements Filterable {
    Context mContext;
    ArrayList<GeneralEntry> entries;
    OnClickPhrase onclickPhrase;
    /**
     * Row position drawn in red; -1 matches no row, because positions start at 0.
     */
    int posReminder = -1;
    /**
     * Row position drawn in the main colour, unless the same row is also posReminder, which takes
     * precedence in getView.
     */
    int indexCurrent = -1;
    public Resources res;
    /**
     * Decides what startSpeaking puts in the Intent: the shown list, or a search flag with a
     * remapped index.
     */
    boolean isSearch = false;
    PhraseFilter phrasefilter = new PhraseFilter();
    /**
     * Unfiltered list from the constructor; every filter pass starts from it, so widening a search
     * brings back entries an earlier, narrower query removed.
     */
    private ArrayList<GeneralEntry> lstfilter;
    /**
     * Shows the placeholder icon while loading and on failure, and caches loaded images in memory
     * and on disk.
     */
    DisplayImageOptions optionsImage = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.ic_jalnotia)
            .showImageOnLoading(R.drawable.ic_jalnotia).cacheInMemory(true)
            .considerExifParams(true).cacheOnDisk(true).build();

    /**
     * entries and lstfilter start as the same list object, so the shown list equals the full set
     * until a filter result is published.
     */
    public PhraseAdapter(Context context, int inittype,
                         ArrayList<GeneralEntry> items,
                         OnClickPhrase onclickPhrase) {
        this.mContext = context;
        this.entries = items;
        this.lstfilter = items;
        this.onclickPhrase = onclickPhrase;
    }

    public boolean isSearch() {
        return isSearch;
    }

    public void setSearch(boolean isSearch) {
        this.isSearch = isSearch;
    }

    /**
     * Returns the shown list, which is the filtered one after a search; getData returns the same
     * reference.
     */
    public ArrayList<GeneralEntry> getEntries() {
        return entries;

    }

    public ArrayList<GeneralEntry> getData() {
        return entries;
    }

    /**
     * Replaces only the shown list and does not call notifyDataSetChanged; lstfilter keeps the
     * constructor's list, so later searches still scan that one.
     */
    public void setData(ArrayList<GeneralEntry> entries) {
        this.entries = entries;
    }

    public int getPosReminder() {
        return posReminder;
    }

    public void setPosReminder(int i) {
        posReminder = i;
    }

    public void setIndexCurrent(int indexCurrent) {
        this.indexCurrent = indexCurrent;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the entry itself rather than the position, so ids stay stable when
        // filtering shifts positions.
        return entries.get(position).getId();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Views are recycled through a ViewHolder stored as the row's tag, so every visual
        // property below is set on each bind to overwrite the previous row's state.
        final ViewHolder view;
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.item_phrase, null);
            view = new ViewHolder();
            view.tvkorean = (TextView) convertView.findViewById(R.id.tvkorean);
            view.tvtranslate = (TextView) convertView
                    .findViewById(R.id.tvtranslate);
            view.img = (ImageView) convertView.findViewById(R.id.img_sound);
            view.img_fav = (ImageView) convertView.findViewById(R.id.img_fav);
            view.imgTranslate = (ImageView) convertView.findViewById(R.id.img_translate);
            view.imgSound = (ImageView) convertView.findViewById(R.id.img_sound);
            view.imgWord = (ImageView) convertView.findViewById(R.id.img_word);
            view.icspeak = (CircleButton) convertView.findViewById(R.id.ic_speak);
            view.lnItemPhrase = (LinearLayout) convertView.findViewById(R.id.ln_item_phrase);
            view.lnStar = (LinearLayout) convertView.findViewById(R.id.ln_star);
            view.imgStar1 = (ImageView) convertView.findViewById(R.id.img_star1);
            view.imgStar2 = (ImageView) convertView.findViewById(R.id.img_star2);
            view.imgStar3 = (ImageView) convertView.findViewById(R.id.img_star3);
            view.imgStar4 = (ImageView) convertView.findViewById(R.id.img_star4);
            view.imgStar5 = (ImageView) convertView.findViewById(R.id.img_star5);
            convertView.setTag(view);
        } else {
            view = (ViewHolder) convertView.getTag();
        }
        // Positions refer to the shown list, which is filtered when a search is active.
        final GeneralEntry entry = entries.get(position);
        view.tvkorean.setText(entry.getTitle());
        view.tvtranslate.setText(entry.getTranslate());
        // The URL is the base string plus the image name with spaces removed and lowercased plus
        // ".png"; e.g. an image name of "Big Cat" yields base + "bigcat.png". Loading is skipped
        // when the shared loader is null.
        if (HomeActivity.imageloader != null) {
            HomeActivity.imageloader.displayImage(mContext.getString(R.string.url_image_word) + entry.getImage().replace(" ", "").toLowerCase() +".png", view.imgWord, optionsImage);
        }
        // Colours are chosen in order: the reminder row is red, then the current row uses the main
        // colour, and every other row is grey; each branch sets the text, button and icon
        // together.
        if (position == posReminder) {
            view.tvkorean.setTextColor(mContext.getResources().getColor(R.color.text_red_500_color));
            view.icspeak.setColor(mContext.getResources().getColor(R.color.background_red_500_color));
            view.imgSound.setColorFilter(0xfffffffe);
        } else {
            if (position == indexCurrent) {
                view.tvkorean
                        .setTextColor(mContext.getResources().getColor(R.color.main_jalnotia));
                view.icspeak
                        .setColor(mContext.getResources().getColor(R.color.main_jalnotia));
                view.imgSound.setColorFilter(0xfffffffe);
            } else {
                view.tvkorean
                        .setTextColor(mContext.getResources().getColor(R.color.text_grey_800_color));
                view.icspeak
                        .setColor(mContext.getResources().getColor(R.color.text_grey_200_color));
                view.imgSound.setColorFilter(0xff616161);
            }
        }



        // A star value from 1 to 5 lights that many stars from the left; any other value,
        // including 0, negatives or values above 5, shows all five off.
        switch (entry.getStar()) {
            case 1:
                view.imgStar1.setImageResource(R.drawable.ic_star_on);
                view.imgStar2.setImageResource(R.drawable.ic_star_off);
                view.imgStar3.setImageResource(R.drawable.ic_star_off);
                view.imgStar4.setImageResource(R.drawable.ic_star_off);
                view.imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            case 2:
                view.imgStar1.setImageResource(R.drawable.ic_star_on);
                view.imgStar2.setImageResource(R.drawable.ic_star_on);
                view.imgStar3.setImageResource(R.drawable.ic_star_off);
                view.imgStar4.setImageResource(R.drawable.ic_star_off);
                view.imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            case 3:
                view.imgStar1.setImageResource(R.drawable.ic_star_on);
                view.imgStar2.setImageResource(R.drawable.ic_star_on);
                view.imgStar3.setImageResource(R.drawable.ic_star_on);
                view.imgStar4.setImageResource(R.drawable.ic_star_off);
                view.imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            case 4:
                view.imgStar1.setImageResource(R.drawable.ic_star_on);
                view.imgStar2.setImageResource(R.drawable.ic_star_on);
                view.imgStar3.setImageResource(R.drawable.ic_star_on);
                view.imgStar4.setImageResource(R.drawable.ic_star_on);
                view.imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            case 5:
                view.imgStar1.setImageResource(R.drawable.ic_star_on);
                view.imgStar2.setImageResource(R.drawable.ic_star_on);
                view.imgStar3.setImageResource(R.drawable.ic_star_on);
                view.imgStar4.setImageResource(R.drawable.ic_star_on);
                view.imgStar5.setImageResource(R.drawable.ic_star_on);
                break;
            default:
                view.imgStar1.setImageResource(R.drawable.ic_star_off);
                view.imgStar2.setImageResource(R.drawable.ic_star_off);
                view.imgStar3.setImageResource(R.drawable.ic_star_off);
                view.imgStar4.setImageResource(R.drawable.ic_star_off);
                view.imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
        }


        // Listeners are reattached on every bind, so the captured position and entry match the
        // data now shown in this recycled row.
        view.img_fav.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addFav(view.img_fav, position);
            }
        });
        view.icspeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sound callback is optional; with a null callback, taps on the speak button
                // do nothing.
                if (onclickPhrase != null) {
                    onclickPhrase.playSoundSd(position);
                }
            }
        });


        view.lnItemPhrase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSpeaking(position);
            }
        });

        // The translate icon is shown only for entries flagged for it.
        if (entry.isShowTranslate()) {
            view.imgTranslate.setVisibility(View.VISIBLE);
        } else {
            view.imgTranslate.setVisibility(View.GONE);
        }
        view.imgTranslate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the adapter to be built with an Activity context, otherwise
                // this tap throws ClassCastException.
                UtilFunction.translate((Activity) mContext, entry.getTitle(), Def.LANG_CODE_LEARNING);
            }
        });
        // Sets the bookmark icon from the entry's remind flag.
        updateRemindUI(view.img_fav, position);
        return convertView;
    }

    static class ViewHolder {
        TextView tvkorean;
        TextView tvtranslate;
        ImageView img;
        ImageView img_fav;
        ImageView imgTranslate;
        ImageView imgSound;
        ImageView imgWord;
        LinearLayout lnItemPhrase;
        LinearLayout lnStar;
        ImageView imgStar1;
        ImageView imgStar2;
        ImageView imgStar3;
        ImageView imgStar4;
        ImageView imgStar5;
        CircleButton icspeak;
    }

    @Override
    public Filter getFilter() {
        return this.phrasefilter;
    }

    /**
     * Case-insensitive substring search over the full set; performFiltering runs on the Filter's
     * worker thread and publishResults on the UI thread.
     */
    private class PhraseFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Expects a non-null constraint; an empty string is contained in every text, so it
            // matches all entries.
            String filterString = constraint.toString().toLowerCase(
                    Locale.getDefault());
            FilterResults results = new FilterResults();

            ArrayList<GeneralEntry> list = new ArrayList<>();

            for (int i = 0; i < lstfilter.size(); i++) {
                // Title and translation are joined with a space, so one query can span both; e.g.
                // "lo an" matches title "Hello" with translation "annyeong" through "hello
                // annyeong".
                String str = lstfilter.get(i).getTitle() + " "
                        + lstfilter.get(i).getTranslate();
                String filterableString = str.toLowerCase(Locale.getDefault());
                if (filterableString.contains(filterString)) {
                    list.add(lstfilter.get(i));
                }

            }
            // The result is a new list holding the same entry objects as lstfilter, so flags
            // changed on a filtered entry also show in the full set.
            results.count = list.size();
            results.values = list;
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {

            // Only the shown list is swapped; lstfilter remains the search source.
            entries = (ArrayList<GeneralEntry>) results.values;
            notifyDataSetChanged();
        }

    }

    /**
     * Reads the remind flag from the shown list at the given position.
     */
    private void updateRemindUI(ImageView img_fav, int position) {
        if (entries.get(position).isRemind())
            img_fav.setImageResource(R.drawable.ic_favorate_on);
        else
            img_fav.setImageResource(R.drawable.ic_favorate_off);
    }

    /**
     * Toggles the entry's remind flag and mirrors it in the bookmark database, removing it when
     * set and adding it when clear, then shows a toast; a new BookMarkDB is created on each tap.
     */
    private void addFav(ImageView img_fav, int position) {
        BookMarkDB db = new BookMarkDB(mContext);
        if (entries.get(position).isRemind()) {
            entries.get(position).setRemind(false);
            db.removeRemindEntry(entries.get(position));
            Toast.makeText(mContext, R.string.delete_remind, Toast.LENGTH_LONG)
                    .show();
        } else {
            entries.get(position).setRemind(true);
            db.addBookmarkEntry(entries.get(position));
            Toast.makeText(mContext, R.string.add_remind_sucessful,
                    Toast.LENGTH_LONG).show();
        }
        // notifyDataSetChanged rebinds the visible rows, and the direct icon update changes the
        // tapped icon at once.
        notifyDataSetChanged();
        updateRemindUI(img_fav, position);

    }


    /**
     * ArrayList is Serializable, so the shown list is passed as a serialized extra; in search mode
     * no list is sent, only the flag.
     */
    protected void startSpeaking(int position) {
        Intent i = new Intent(mContext, PracticePhraseActivity.class);
        if (!isSearch) {
            i.putExtra(DefMessage.EXTRA_PHRASE_LIST_DATA, entries);
        } else {
            i.putExtra(DefMessage.EXTRA_IS_SEARCH, true);
        }
        // In search mode the row is located in the full set with indexOf, which compares by
        // equals; e.g. full set [A, B, C] filtered to [C] sends index 2 for row 0, while outside
        // search the shown position is sent unchanged.
        i.putExtra(DefMessage.EXTRA_POSITION_PHRASE_ENTRY, isSearch ? lstfilter.indexOf(entries.get(position)) : position);
        mContext.startActivity(i);
    }
}
