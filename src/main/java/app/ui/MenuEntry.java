/*
 * Pairs an entry id with its label, which ScreenForm appends as form text.
 */
package app.ui;

public class MenuEntry {
	int id = 0;
	public String label = "";

	public MenuEntry(int id, String label) {
		this.id = id;
		this.label = label;
	}
}
