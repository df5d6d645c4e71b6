package ir.fenrinia.Views;

public interface onChangeValueListener {

    void eventOccured(String todo, String s);
}
