/*
 * Declares an empty class with no fields or methods here.
 */
package ir.fenrinia.Views;

public class onVisibleEvent {
}
