/*
 * Declares a class with no fields or methods, holding no state.
 */
package net.quadedor.tally.airship;

public class CustomPreferencesActivity {

}
