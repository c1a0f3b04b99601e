/*
 * Declares a class whose only member is an empty main method.
 */
package net.quadedor.tally.models;

public class Contact {

	public static void main(String[] args) {
	}
}
