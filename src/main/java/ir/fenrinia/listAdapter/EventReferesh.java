/*
 * Declares an empty class with no fields, constructors or methods.
 */
package ir.fenrinia.listAdapter;

public class EventReferesh {
}
