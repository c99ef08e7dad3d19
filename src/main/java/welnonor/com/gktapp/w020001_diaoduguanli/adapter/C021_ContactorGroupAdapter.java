/*
 * Exposes a SortModel list to a ListView, drawing each name in the platform's single-text row and
 * answering letter lookups for the side bar. updateListView swaps in a new list and refreshes the
 * view. The adapter holds the caller's list itself, so later changes to it appear after
 * notifyDataSetChanged.
 */
package welnonor.com.gktapp.w020001_diaoduguanli.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.List;

import welnonor.com.gktapp.w020001_diaoduguanli.bean.SortModel;

/** The contact picker's list of groups, sorted by pinyin letter; the side bar jumps by letter. */
public class C021_ContactorGroupAdapter extends BaseAdapter implements SectionIndexer {

	private Context context;
	private List<SortModel> list;

	public C021_ContactorGroupAdapter(Context context, List<SortModel> list) {
		this.context = context;
		this.list = list;
	}

	public void updateListView(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are recycled; only the text changes from one position to the next.
			convertView = View.inflate(context, android.R.layout.simple_list_item_1, null);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(list.get(position).getName());
		return convertView;
	}

	public Object[] getSections() {
		// No section objects: the side bar passes a letter's char code straight to
		// getPositionForSection.
		return null;
	}

	/** The first position whose letter is section, or -1. */
	public int getPositionForSection(int section) {
		// A linear scan whose first hit is the top of the letter's block, because the list is
		// sorted by letter; 'B' arrives as 66.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getSortLetters().toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	public int getSectionForPosition(int position) {
		// Returns the char code of the letter, for example 65 for "A", which is the same form
		// getPositionForSection takes.
		return list.get(position).getSortLetters().charAt(0);
	}
}
