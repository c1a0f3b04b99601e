/*
 * Declares how items of type T map to section title strings.
 */
package net.quadedor.tally.contacts;

public interface Sectionizer<T> {

	public String getSectionTitleForItem(T item);
	
}
