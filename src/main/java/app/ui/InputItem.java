package app.ui;

/**
 * <p>
 * Elemento de menú editable.
 * <p>
 * @see MenuEntry
 * @see ScreenForm
*/
public class InputItem extends MenuEntry {
    
    /** Texto por defecto **/
    String defaultValue;
    
    /** Longitud mínima y máxima **/
    int minLength, maxLength;

    /**
     * <p> Constructor
     * @param id identificador de acción
     * @param label etiqueta
     * @param defaultValue valor por defecto
     * @param minLength longitud mínima
     * @param maxLength longitud máxima
    **/        
    public InputItem(int id, String label, String defaultValue, int maxLength, int minLength) {
        // The arguments come as maxLength, then minLength. MenuFactory's 10, 0 means at most 10
        // and at least 0.
        super(id, label);
        this.defaultValue = defaultValue;
        this.minLength = minLength;
        this.maxLength = maxLength;
    }

}
