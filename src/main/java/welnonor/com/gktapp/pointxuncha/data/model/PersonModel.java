/*
 * Bean for one squad member, with an id, a display name and a selection flag.
 */
package welnonor.com.gktapp.pointxuncha.data.model;

/**
 * A member of the patroller's squad (query 10161) offered as the substitute patroller.
 */
public class PersonModel {
    private String _id;
    private String userName;
    /**
     * Starts false and changes only through setChecked; nothing here stops more than one person
     * from being checked.
     */
    private boolean checked;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
