/*
 * Carries an id and a like count as package-private strings, both set by the constructor.
 */
package ir.fenrinia.listAdapter;

public class likeEvent {
    String id,likeNum;
    public likeEvent(String id,String likeNum){
        this.id=id;
        this.likeNum=likeNum;
    }
}
