package app.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Screen;

/**
 * <p>
 * Controlador de un menú.
 * <p>
 * Gestiona la interfaz sobre los eventos que se producen en dicha interfaz.
 * <p>
 * Tiene varios elementos para su inicialización:
 * <ol>
 * <li> constructor para fijar el identificador
 * <li> showMenu para definir el menú a mostrar
 * <li> createModel en el caso de que necesite cargar datos del 
 * modelo para mostrar el menú.
 * <li> onModelReady(Object) cuando se devuelve el modelo o
 * el control está listo para mostarar el menú.
 * </ol>
 * <p>
 * @see FormData
 * @see MenuList
 * @see ScreenForm
*/
public abstract class MenuController implements CommandListener {

    /** Menú del controlador **/
    private FormData menu = null;

    /** Lienzo del menú **/
    private Screen displayable = null;
    
    /** Identificador del menú **/
    private int menuId = 0;
    

    /**
     * <p> Obtiene el identificador único para este controlador
    **/        
    public int getMenuId() {
        return menuId;
    }

    /**
     * <p> Constructor
     * @param id identificador
    **/    
    public MenuController(int id) {
        this.menuId = id;
    }
    

    /**
     * <p> Devuelve un modelo para el menú
     * @return modelo del menú
    **/        
    public abstract Object createModel();

    /**
     * <p> Fija el modelo para el menú
     * @param model modelo del menú
     * @see #createModel()
    **/    
    public abstract void onModelReady(Object model);

    /**
     * <p> Selecciona un elemento del menú
     * @param option identificador del elemento
    **/    
    public abstract void onItemSelected(int option);

    /**
     * <p> Elemento mostrado (en ejecución)
    **/    
    public abstract void onShow();

    /**
     * <p> Elemento quitado (en pausa)
    **/    
    public abstract void onHide();

    /**
     * <p> Elemento descargado
     * <p> Última oportunidad para liberar recursos
    **/    
    public abstract void onExit();
        
    /**
     * <p> Muestra el menú
     * @param menu datos del menú
    **/
    public void showMenu(FormData menu) {
        this.menu = menu;
        showDisplayable();
    }
    
    /**
     * <p> Realiza una selección sobre el elemento
     * @param command comando seleccionado
     * @param displayable pantalla mostrada (MIDP)
    **/    
    public void commandAction(Command command, Displayable displayable) {
        int actionId = 0;
        int selected = 0;
        // menu.id picks the screen kind: 0 and 1 are a MenuList, 2 is a ScreenForm. For a form,
        // selected stays 0.
        switch (menu.id) {
            case 0:
            case 1:
                // obtiene el valor del comando pulsado
                actionId = ((MenuList) this.displayable).idForCommand(command);
                // obtiene la opción seleccionada
                selected = ((MenuList) this.displayable).selectedId();
                break;
            case 2:
                actionId = ((ScreenForm) this.displayable).getActionId(command);
                ((ScreenForm) this.displayable).readTextFields();
                break;
        }
        // pasa información a la clase derivadad
        FormData siguiente = nextMenu(menu, actionId, selected);
        // sigue si procede
        if (siguiente != null) {
            // Order matters: hideDisplayable() sets menu to null, so the next menu is stored only
            // after it.
            hideDisplayable();
            this.menu = siguiente;
            showDisplayable();
        } else {
            // A null result ends the menu flow: the canvas returns and menu stays null.
            hideDisplayable();                           
        }
    }
    
    /**
     * <p> Método simple para modificar un menú antes de mostarlo.
     * <p> Tiene un 3er argumento asociado a la opción seleccionada.
     * <p>
     * @param menu datos del menú
     * @param actionId comando seleccionado
     * @param selectedId opción seleccionada
     * @see #commandAction(Command, Displayable)
     * @return siguiente menú siguiente o null si no es modificado
    **/    
    public FormData nextMenu(FormData menu, int actionId, int selectedId) {
        // The default returns null, so any command closes the menu.
        return null;
    }

    /**
     * <p> Muestra la pantalla del menú con los comandos y el aspecto indicado por la capa GUI.
     * <p> Se debe usar tras encontrar el siguiente menú en commandAction.
     * @see #commandAction(Command, Displayable)
    **/    
    private void showDisplayable() {
        switch (menu.id) {
            case 0:
            case 1:
                // A new screen is built on every show, and earlier ones are not reused.
                displayable = (MenuList) new MenuList(menu);
                break;
            case 2:
                displayable = (ScreenForm) new ScreenForm(menu);
                break;
        }
        ((Displayable) displayable).setCommandListener(this);
        // Requires a constructed GameLoop, since getInstance() is null before that.
        GameLoop.getInstance().show(displayable);
    }

    /**
     * <p> Descarga la pantalla del menú actual.
     * @see #commandAction(Command, Displayable)
    **/    
    private void hideDisplayable() {
        // oculta el menú anterior
        GameLoop.getInstance().showCanvas();
        // libera los comandos de la pantalla
        switch (menu.id) {
            // This switch reads menu.id, so it must run before menu is set to null below.
            case 0:
            case 1:
                ((MenuList) displayable).releaseCommands();
                break;
            case 2:
                ((ScreenForm) displayable).releaseCommands();
                break;
        }
        displayable = null;        
        menu = null;
    }

}
