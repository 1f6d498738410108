package app.ui;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * <p>
 * Factoria y cache de imágenes.
*/

public class ImageCache {

    /**
     * Diccionario de imágenes en memoria
     **/
    private static Hashtable images = new Hashtable();

    /**
     * Cuantas referencias han sido cargadas
     **/
    private static Hashtable refCounts = new Hashtable();

    /**
    * Carga una imagen (con cache)
    * @param sFichero nombre del fichero
    **/
    public static Image getImage(String sFichero) {
        Image i = null;
        // A hit only increments the count. Every successful getImage must be matched by one
        // releaseImage, or the image stays cached.
        if (images.get(sFichero) != null) {
            i = (Image) images.get(sFichero);
            int count = ((Integer) refCounts.get(sFichero)).intValue();
            count = count + 1;
            refCounts.put(sFichero, new Integer(count));
        } else {
            try {
                i = Image.createImage(sFichero);
            } catch (Exception e) {
                System.out.println("Exception en ImageFactory:getImage() - Probablemente no se encuentra " + sFichero);
            }
            // A failed load is not cached, so each later call for the same name tries the file
            // again and returns null again.
            if (i != null) {
                images.put(sFichero, i);
                refCounts.put(sFichero, new Integer(1));
            }
        }
        return i;
    }

    /**
     * Libera una imagen
     * @param sFichero nombre del fichero
    **/
    public static void releaseImage(String sFichero) {
        // Releasing a name that is not cached does nothing.
        if (images.get(sFichero) != null) {
            int count = ((Integer) refCounts.get(sFichero)).intValue();
            count = count - 1;
            if (count == 0) {
                refCounts.remove(sFichero);
                images.remove(sFichero);
            } else {
                refCounts.put(sFichero, new Integer(count));
            }
        }
    }    
    
}
