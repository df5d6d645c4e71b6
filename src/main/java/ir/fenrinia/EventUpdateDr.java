/*
 * Declares an empty class with no fields or methods.
 */
package ir.fenrinia;

public class EventUpdateDr {
}
