/*
 * Holds one feed row as public fields: viewType selects the widget in sh_itemAdapter, and for post
 * rows arg1, arg2 and arg3 hold the comment, listen and like counts, with arg3 updated in place by
 * like events.
 */
package ir.fenrinia.listAdapter;

public class sh_itemArr {
    public String id ;
    public String QuStr ;
    public String tag ;
    public String time ;
    public String NameE;
    public String idE;
    public String arg1 ;
    public String arg2 ;
    public String arg3 ;
    public int viewType;

    public sh_itemArr(String id, String QuStr,String tag,String time ,String NameE ,String idE ,String arg1 ,String arg2 ,String arg3, int viewType) {
        this.id =id ;
        this.QuStr = QuStr ;
        this.tag = tag ;
        this.time = time ;
        this.NameE = NameE ;
        this.idE = idE ;
        this.arg1 = arg1 ;
        this.arg2 = arg2 ;
        this.arg3 = arg3 ;
        this.viewType = viewType;
    }
}
