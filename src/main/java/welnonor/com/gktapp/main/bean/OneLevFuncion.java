/*
 * Pairs a category's title and icon with its list of FunctionItem modules, in a bean filled by
 * name through its setters.
 */
package welnonor.com.gktapp.main.bean;

import java.util.List;

/** A first-level category of assets/categoryFuncList.json with its modules. */
public class OneLevFuncion {
    private String title;
    private String icon;
    /**
     * Stays null when the JSON has no list; the getter returns the stored list itself, so callers
     * share it.
     */
    private List<FunctionItem> funcList;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public List<FunctionItem> getFuncList() {
        return funcList;
    }

    public void setFuncList(List<FunctionItem> funcList) {
        this.funcList = funcList;
    }
}
