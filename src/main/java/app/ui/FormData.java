/*
 * Describes a form's title, field entries and command definitions as ScreenForm reads them. clear
 * drops every field and command reference and leaves both arrays null.
 */
package app.ui;

public class FormData {
	public static final int KIND_FIELD = 0;
	public static final int KIND_ACTION = 1;
	public static final int KIND_LABEL = 2;

	public int id = 0;
	public String title = "";
	public MenuEntry[] fields = null;
	public int style = 0;
	public CommandDef[] commands = null;

	public void clear() {
		if (this.fields != null) {
			for (int i = 0; i < this.fields.length; i++) {
				this.fields[i] = null;
			}
			this.fields = null;
		}
		if (this.commands != null) {
			for (int i = 0; i < this.commands.length; i++) {
				this.commands[i] = null;
			}
			this.commands = null;
		}
	}
}
