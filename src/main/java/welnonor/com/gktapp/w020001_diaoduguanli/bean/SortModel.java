/*
 * Holder with getters and setters for an id, a display name and a sort letter. PinyinComparator
 * calls equals on the letter, and the group adapter takes its first char, so both need it non-null
 * and non-empty.
 */
package welnonor.com.gktapp.w020001_diaoduguanli.bean;

/** A contact or group of the contact picker with the first letter of its name's pinyin. */
public class SortModel {
	private String _id;
	private String name;
	private String sortLetters;

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
