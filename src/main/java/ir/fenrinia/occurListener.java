package ir.fenrinia;

/**
 * Told each time a list has handled a page response.
 */
public interface occurListener {
    void occur();
}
