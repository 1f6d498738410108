/*
 * Builds the FormData that describes each menu screen: main menu, help, high scores, a new-game
 * menu and a name-entry form. Each method returns a new FormData whose id picks its rendering in
 * MenuController, where 0 and 1 give a MenuList and 2 gives a ScreenForm. mainMenu reads the saved
 * "situacion" record, and recordsMenu reads GameProgress.highScores, so that table must already be
 * loaded by GameProgress.nextId step 0.
 */
package app.codec;

import app.ui.CommandDef;
import app.ui.FormData;
import app.ui.InputItem;
import app.ui.MenuEntry;

import java.util.Enumeration;

import javax.microedition.lcdui.Command;

/**
 * <p>
 * Genera los menús
 * <p>
 * @see FormData
*/
public class MenuFactory {

    /** IDs de las opciones **/
    public static final int ITEM_CONTINUE = 1;
    public static final int ITEM_NEW_GAME = 2;
    public static final int ITEM_RECORDS = 4;
    public static final int ITEM_HELP = 5;
    public static final int ITEM_EXIT = 9;

    /** IDs de los comandos **/
    public static final int CMD_SELECT = 1;
    public static final int CMD_BACK = 2;
    public static final int CMD_EXIT = 3;
    
    /** 
     * <p>Genera el menú principal (con "Continuar" si existe situación guardada)
    **/
    public static FormData mainMenu() {
        FormData menu = new FormData();
        // Id 0 makes MenuList use List.IMPLICIT, while any other list id gives List.EXCLUSIVE.
        menu.id = 0;
        menu.title = "Jack Bubble";
        // recuperaRecordStore catches every error and returns null for a missing or empty store,
        // so "Continuar" is offered only when a saved game record exists.
        if (GameProgress.recuperaRecordStore("situacion") != null) {
            menu.fields = new MenuEntry[] {
                new MenuEntry(ITEM_CONTINUE, "Continuar"),
                new MenuEntry(ITEM_NEW_GAME, "Nuevo Juego"),
                new MenuEntry(ITEM_RECORDS, "Récords"),
                new MenuEntry(ITEM_HELP, "Instrucciones")
            };
        } else {
            menu.fields = new MenuEntry[] {
                new MenuEntry(ITEM_NEW_GAME, "Nuevo Juego"),
                new MenuEntry(ITEM_RECORDS, "Récords"),
                new MenuEntry(ITEM_HELP, "Instrucciones")
            };
        }
        menu.commands = new CommandDef[] {
            new CommandDef(CMD_SELECT, "Selecc", Command.SCREEN),
            new CommandDef(CMD_EXIT, "Salir", Command.EXIT)
        };
        return menu;
    }
    
    /** 
     * <p>Genera el menú ayuda (a 1 nivel)
    **/
    public static FormData helpMenu() {
        FormData menu = new FormData();
        // Id 2 makes MenuController show a ScreenForm and call readTextFields before nextMenu
        // runs.
        menu.id = 2;
        menu.title = "Jack Bubble";
        menu.fields = new MenuEntry[] {
            new MenuEntry(ITEM_CONTINUE, "Ayuda a Jack a lanzar las burbujas con su catapulta.\n\nApunta con la flecha e intenta enviar cada burbuja con más de dos de su mismo color y las verás explotar. Si consigues explotar todas las burbujas pasarás al siguiente nivel. Tienes 30 niveles distintos para explorar.\n\nLas teclas para ayudar a Jack son: 4 derecha; 5 lanzar; 6 izquierda.")
        };
        menu.commands = new CommandDef[] {
            new CommandDef(CMD_BACK, "Volver", Command.BACK)
        };
        return menu;
    }

    /** 
     * <p>Genera el menú récords (a 1 nivel)
    **/
    public static FormData recordsMenu() {
        FormData menu = new FormData();
        menu.id = 2;
        menu.title = "Jack Bubble";
        // crea el texto de entradas
        String buffer = "";
        // highScores stays null until GameProgress.nextId has run step 0, so calling this earlier
        // throws a NullPointerException.
        Enumeration en = GameProgress.highScores.getEntries();
        int i = 1;
        while (en.hasMoreElements()) {
            Token reg = (Token) en.nextElement();
            // Each entry takes two lines, the rank with the text and then the indented count, so
            // an entry "jugador" with count 500 in first place gives "1. jugador\n        500\n".
            buffer +=
                (i++) + ". " + reg.text + "\n" +
                "        " + reg.count + "\n";
        }
        // The whole table goes into one entry label, and an empty table leaves an empty label.
        menu.fields = new MenuEntry[] {
            new MenuEntry(ITEM_CONTINUE, buffer)
        };
        menu.commands = new CommandDef[] {
            new CommandDef(CMD_BACK, "Volver", Command.BACK)
        };
        return menu;
    }
    
    /** 
     * <p>Genera el menú con nuevo juego, instrucciones y salir
    **/
    public static FormData newGameMenu() {
        FormData menu = new FormData();
        // Same list style as mainMenu, but it exits through the ITEM_EXIT entry and has a back
        // command instead of an exit command.
        menu.id = 0;
        menu.title = "Jack Bubble";
        menu.fields = new MenuEntry[] {
            new MenuEntry(ITEM_NEW_GAME, "Nuevo Juego"),
            new MenuEntry(ITEM_HELP, "Instrucciones"),
            new MenuEntry(ITEM_EXIT, "Salir")
        };
        menu.commands = new CommandDef[] {
            new CommandDef(CMD_SELECT, "Selecc", Command.SCREEN),
            new CommandDef(CMD_BACK, "Volver", Command.BACK)
        };
        return menu;
    }
    
    /** 
     * <p>Genera el menú pedir nombre
    **/
    public static FormData scoreMenu() {
        FormData menu = new FormData();
        menu.id = 2;
        menu.title = "Jack Bubble";
        // The InputItem constructor takes maxLength before minLength, so the name accepts up to 10
        // characters with a minimum of 0.
        menu.fields = new MenuEntry[] {
            new MenuEntry(ITEM_CONTINUE, "Has conseguido una gran puntuación."),
            new InputItem(ITEM_CONTINUE, "Nombre", "jugador", 10, 0)  
        };
        menu.commands = new CommandDef[] {
            new CommandDef(CMD_BACK, "Volver", Command.BACK)
        };
        return menu;
    }


}
