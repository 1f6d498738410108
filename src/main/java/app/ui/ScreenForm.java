/*
 * Builds a MIDP Form from FormData: InputItem fields become text fields, other fields become plain
 * strings, and each CommandDef becomes a Command. getActionId maps a fired Command back to its
 * action id, and readTextFields copies entered text back into the InputItems.
 */
package app.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class ScreenForm extends Form {
	private Command[] commands = null;
	private FormData data = null;

	public ScreenForm(FormData data) {
		super(data.title);
		for (int i = 0; i < data.fields.length; i++) {
			if (data.fields[i] instanceof InputItem) {
				InputItem mi = (InputItem) data.fields[i];
				append(new TextField(mi.label, mi.defaultValue, mi.maxLength,
						mi.minLength));
			} else {
				append((data.fields[i]).label);
			}
		}

		this.commands = new Command[data.commands.length];

		for (int i = 0; i < this.commands.length; i++) {
			this.commands[i] = new Command(data.commands[i].label, data.commands[i].type, 1) ;
			addCommand(this.commands[i]); 
		}
		this.data = data;
	}

	public void releaseCommands() {
		for (int i = 0; i < this.commands.length; i++) {
			removeCommand(this.commands[i]); 
			this.commands[i] = null;
		}
		this.commands = null;
	}

	/**
	 * Matches by identity first, then falls back to the first definition with the same command
	 * type; 0 means no match.
	 */
	public int getActionId(Command command) {
		int actionId = 0;
		for (int i = 0; i < this.commands.length; i++) {
			if (this.commands[i] == command) {
				actionId = ((CommandDef) this.data.commands[i]).actionId;
				break;
			}
		}
		if (actionId == 0) {
			for (int i = 0; i < this.data.commands.length; i++) {
				if ((this.data.commands[i]).type == command.getCommandType()) {
					actionId = ((CommandDef) this.data.commands[i]).actionId;
					break;
				}
			}
		}
		return actionId;
	}

	/**
	 * Form item i is field i because the constructor appends exactly one item per field in order.
	 * The entered string is stored in the InputItem's label.
	 */
	public void readTextFields() {
		for (int i = 0; i < this.data.fields.length; i++) {
			if ((this.data.fields[i] instanceof InputItem)) {
				InputItem mi = (InputItem) this.data.fields[i];
				mi.label = ((TextField) get(i)).getString();
			}
		}
	}
}
