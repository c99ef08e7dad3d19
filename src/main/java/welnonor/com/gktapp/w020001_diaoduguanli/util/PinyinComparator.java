/*
 * Compares whole sortLetters strings. Entries with equal letters tie and keep their order under a
 * stable sort such as Collections.sort.
 */
package welnonor.com.gktapp.w020001_diaoduguanli.util;

import java.util.Comparator;

import welnonor.com.gktapp.w020001_diaoduguanli.bean.SortModel;

/** Orders contacts by their pinyin letter, "#" (no letter) last. */
public class PinyinComparator implements Comparator<SortModel> {

	public int compare(SortModel o1, SortModel o2) {
		if (o1.getSortLetters().equals(o2.getSortLetters())) {
			return 0;
		} else if ("#".equals(o1.getSortLetters())) {
			return 1;
		} else if ("#".equals(o2.getSortLetters())) {
			return -1;
		}
		return o1.getSortLetters().compareTo(o2.getSortLetters());
	}
}
