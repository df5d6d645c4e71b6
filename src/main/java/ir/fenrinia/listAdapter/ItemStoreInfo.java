/*
 * Holds one item's type, text, icon, values and action as public fields, each set once by the
 * constructor and stored without checks.
 */
package ir.fenrinia.listAdapter;

public class ItemStoreInfo {
    public String texts;
    public String icons;
    public String[] values;
    public String actions;
    public int types;


    public ItemStoreInfo(int type, String texts, String icon, String[] values, String action) {
        this.types = type;
        this.texts = texts;
        this.icons = icon;
        this.values = values;
        this.actions = action;
    }

}
