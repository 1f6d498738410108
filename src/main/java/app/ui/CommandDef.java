/*
 * Holds one command's action id, label and MIDP command type.
 */
package app.ui;

public class CommandDef {
	int actionId;
	String label;
	int type;

	public CommandDef(int actionId, String label, int type) {
		this.actionId = actionId;
		this.label = label;
		this.type = type;
	}
}
