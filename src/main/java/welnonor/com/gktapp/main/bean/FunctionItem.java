/*
 * Plain bean for one menu module that fastjson fills through its setters, with a badge count that
 * the parsed file need not supply.
 */
package welnonor.com.gktapp.main.bean;

/**
 * One module of the main menu, read from assets/functionList.txt (fastjson). code is the 序号 of
 * the module in the login's auth list; icon is a drawable name; groupName groups the grid.
 */
public class FunctionItem {
    private String code;
    private String title;
    private String icon;
    private String groupName;
    /**
     * Starts at 0 and changes only through setBadgeCount; nothing here keeps it non-negative.
     */
    private int badgeCount;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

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

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }
}
