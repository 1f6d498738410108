package app.ui;

import java.util.Enumeration;
import java.util.Vector;

/**
 * <p>
 * Lista de sprites que se pintan por orden de prioridad.
*/
public class SpriteList {
    
    /** 
     * Elementos de la lista
     * @see Sprite
    **/    
    private Vector items;

    /**
     * <p> Constructor
    **/    
    public SpriteList() {
        items = new Vector();
    }

    /**
     * <p> Inserta un sprite en la lista
     * @param s sprite a insertar
    **/    
    public void insertSorted(Sprite s) {
        int pos = 0;
        // Keeps ascending getFrame() order, and a new sprite goes before existing ones with an
        // equal frame. Example: frames 1,3,3 plus a 3 inserts at index 1.
        while (pos < items.size() && s.getFrame() > ((Sprite) items.elementAt(pos)).getFrame()) {
            pos++;
        }
        items.insertElementAt(s, pos);
        s.redraw();
    }
    
    /**
     * <p> Elimina un sprite de la lista
     * @param s sprite a eliminar
    **/    
    public void remove(Sprite s) {
        items.removeElement(s);
    }
    
    /**
     * <p> Obtiene todos los sprites de la lista
     * @return enumeración de sprites
     * @see #insertSorted(Sprite)
    **/    
    public Enumeration elements() {
        return items.elements();
    }
    
    /**
     * Elimina todos los sprites de la lista
    **/    
    public void clear() {
        items.removeAllElements();
        // The Vector is dropped, so a cleared list cannot be reused.
        items = null;
    }
}
