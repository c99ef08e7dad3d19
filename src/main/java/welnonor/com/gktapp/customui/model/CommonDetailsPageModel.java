/*
 * A serializable pair of strings, key for the label and value for its text; both are null until
 * set.
 */
package welnonor.com.gktapp.customui.model;

import java.io.Serializable;

/**
 * One label/value line of a details page.
 */
public class CommonDetailsPageModel implements Serializable {
    /**
     * Fixed version id for Java serialization of this class.
     */
    private static final long serialVersionUID = 1L;
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
