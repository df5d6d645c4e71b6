/*
 * Holds one list item's id, title, place, date, pay, picture folder and picture name, type and
 * favourite flag as public fields. The first constructor leaves fave false; the second also sets
 * it.
 */
package ir.fenrinia.listAdapter;

public class item_arr {

    public String id;
    public String date;
    public String place;
    public String title;
    public String pay;
    public String folderpic;
    public String namepic;
    public boolean fave=false;

    public int types;


    /**
     * The arguments come in the order title, place, date, not the order of the field declarations,
     * so callers must follow this parameter list.
     */
    public item_arr(String id, String title, String place, String date, String pay, String folderpic, String namepic, int types) {

        this.id = id;
        this.title = title;
        this.date = date;
        this.pay = pay;
        this.place = place;
        this.folderpic = folderpic;
        this.namepic = namepic;
        this.types = types;
    }
    public item_arr(String id, String title, String place, String date, String pay, String folderpic, String namepic, int types,boolean fave) {

        this.id = id;
        this.title = title;
        this.date = date;
        this.pay = pay;
        this.place = place;
        this.folderpic = folderpic;
        this.namepic = namepic;
        this.types = types;
        this.fave=fave;
    }

}
