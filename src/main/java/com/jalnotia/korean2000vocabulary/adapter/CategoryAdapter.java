/*
 * Adapts a list of GeneralEntry to category rows, with a second row type for native ad slots. A
 * category row shows its texts, a score percent and up to five filled stars. Tapping the row opens
 * ListPharseActivity with the entry. Tapping its test label reports the position through
 * OnClickItemCategory. setData only swaps the list reference; the ListView redraws once
 * notifyDataSetChanged is called.
 */
package com.jalnotia.korean2000vocabulary.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnotia.korean2000vocabulary.ListPharseActivity;
import com.jalnotia.korean2000vocabulary.R;
import com.jalnotia.korean2000vocabulary.common.Def;
import com.jalnotia.korean2000vocabulary.entry.GeneralEntry;
import com.jalnotia.korean2000vocabulary.interfaceobject.OnClickItemCategory;

import java.util.ArrayList;

/**
 * Category rows with title, translation, stars and score percent. Entries of type 2 are native ad
 * slots, shown as a plain ad row that opens nothing.
 */
public class CategoryAdapter extends BaseAdapter {
	Context mContext;
	/**
	 * Held by reference, so changes the caller makes to this list show up at the next redraw.
	 */
	ArrayList<GeneralEntry> entries;
	/**
	 * Optional; while null, tapping the test label does nothing.
	 */
	OnClickItemCategory onClickItemCategory;

	public CategoryAdapter(Context context, ArrayList<GeneralEntry> items) {
		this.mContext = context;
		this.entries = items;
	}

	public void setOnClickItemCategory(OnClickItemCategory onClickItemCategory) {
		this.onClickItemCategory = onClickItemCategory;
	}

	public void setData(ArrayList<GeneralEntry> entries) {
		this.entries = entries;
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
		return entries.get(position).getId();
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two values getItemViewType returns, 0 and 1.
		return 2;
	}

	/**
	 * 1 for a native ad slot, 0 for a category, so ad rows and category rows are never recycled
	 * into each other.
	 */
	@Override
	public int getItemViewType(int position) {
		return entries.get(position).getType() == GeneralEntry.UNIFIED_NATIVE_AD_VIEW_TYPE ? 1 : 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		if (getItemViewType(position) == 1) {
			// Ad rows are inflated once and returned without binding any data.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_native_ad, parent, false);
			}
			return convertView;
		}
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_category, parent, false);
		}
		final GeneralEntry entry = entries.get(position);
		((TextView) convertView.findViewById(R.id.tv_category_title)).setText(entry.getTitle());
		((TextView) convertView.findViewById(R.id.tv_category_translate)).setText(entry.getTranslate());
		((TextView) convertView.findViewById(R.id.tv_category_percent)).setText(entry.getPercent() + "%");
		// getStar picks how many leading stars are on; 3 lights stars 1 to 3 and leaves 4 and 5
		// off, 0 or less lights none, and 5 or more lights all.
		int[] starIds = {R.id.img_star1, R.id.img_star2, R.id.img_star3, R.id.img_star4, R.id.img_star5};
		for (int i = 0; i < starIds.length; i++) {
			((ImageView) convertView.findViewById(starIds[i])).setImageResource(i < entry.getStar() ? R.drawable.ic_star_on : R.drawable.ic_star_off);
		}
		// Set again on every bind, so a recycled row opens the entry it now shows, not the one it
		// was built for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ListPharseActivity.class);
				intent.putExtra(Def.EXTRA_CATEFORY_ENTRY, entry);
				mContext.startActivity(intent);
			}
		});
		convertView.findViewById(R.id.tv_category_test).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClickItemCategory != null) {
					// position is captured per bind, so a recycled row reports its current
					// position.
					onClickItemCategory.onClickTest(position);
				}
			}
		});
		return convertView;
	}
}
