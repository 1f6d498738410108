package app.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * <p>
 * Lista MIDP generada partir de un FormData
 * <p>
 * Interfaz de usuario para un MenuController
 * <p>
 * @see List
 * @see MenuController
*/
public class MenuList extends List {

    /** Comandos del menú **/
    private Command[] commands = null;

    /** Datos del menú **/
    private FormData menu;
    
    /**
     * <p> Constructor
     * @param menu datos del menú
    **/    
    public MenuList(FormData menu){
        // Id 0 builds an IMPLICIT list, and any other id, including 1, builds an EXCLUSIVE one.
        super(menu.title, menu.id == 0 ? List.IMPLICIT : List.EXCLUSIVE);
        for (int i = 0; i < menu.fields.length; i++) {
            append(menu.fields[i].label, null);
        }
        commands = new Command[menu.commands.length];
        for (int i = 0; i < commands.length; i++) {
            commands[i] = new Command(menu.commands[i].label, menu.commands[i].type, 1);
            this.addCommand(commands[i]);
        }
        // menu.style is the index selected at start and must lie within the appended fields.
        setSelectedIndex(menu.style, true);
        this.menu = menu;
    }
    
    /**
     * <p> Elimina los comandos del menú
     * @see MenuController#commandAction(Command, Displayable)
    **/
    public void releaseCommands() {
        // After this, commands is null, so idForCommand must not be called on this list again.
        for (int i = 0; i < commands.length; i++) {
            this.removeCommand(commands[i]);
            commands[i] = null;
        }
        commands = null;
    }

    /**
     * <p> Obtiene el identificador de un comando de menú dado el comando lcdui
     * @param command comando pulsado
    **/
    public int idForCommand(Command command) {
        int actionId = 0;
        for (int i = 0; i < commands.length; i++) {
            // commands[i] was built from menu.commands[i], so the index maps straight back.
            // Matching is by identity.
            if (commands[i] == command) {
                actionId = menu.commands[i].actionId;
                break;
            }
        }
        // This fallback runs when the Command is none of those added here, and the first
        // definition with the same command type wins. A result of 0 means no match.
        if (actionId == 0) {
            for (int i = 0; i < menu.commands.length; i++) {
                if (menu.commands[i].type == command.getCommandType()) {
                    actionId = menu.commands[i].actionId;
                    break;
                }
            }
        }
        return actionId;
    }
    
    /**
     * <p> Obtiene el identificador de la opción seleccionada
    **/
    public int selectedId() {
        // Returns the field's id, not its position.
        return menu.fields[getSelectedIndex()].id;
    }
    
}
