/*
 * Backs a list view with a fixed array of strings, one row per element, each row inflated from a
 * text layout and filled with that element's string. Rows are recycled: a newly inflated view gets
 * a holder caching its TextView, and a reused view reads that holder back from its tag.
 */
package mivavo.lib.base.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnotia.library.R;

public class PlusTranslateAdapter extends BaseAdapter {

	Context mContext;
	String[] entries;

	public PlusTranslateAdapter(Context mContext, String[] entries) {
		this.mContext = mContext;
		this.entries = entries;
	}

	@Override
	public int getCount() {
		return entries.length;
	}

	@Override
	public Object getItem(int position) {
		return entries[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflator = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflator.inflate(R.layout.item_text_translate, null);

			holder = new ViewHolder();
			holder.tvtranslate = (TextView) convertView
					.findViewById(R.id.tv_text_translate);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A recycled row still shows its old text, so the text is set on every call, not only when
		// the row is inflated.
		holder.tvtranslate.setText(entries[position]);

		return convertView;
	}

	static class ViewHolder {
		TextView tvtranslate;
	}
}
