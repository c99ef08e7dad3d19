/*
 * Plain bean pairing a key with its list of result labels.
 */
package welnonor.com.gktapp.pointxuncha;

import java.util.List;

/**
 * The patrol results offered for one task source or object type (string xuncha_detial_leibie);
 * an entry "label!@!生成事件" opens the create-event screen.
 */
public class TypeInfoModel {
    private String key;
    /**
     * Entries stay raw strings; splitting off the "!@!" marker is left to the code that reads
     * them.
     */
    private List<String> list;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }
}
