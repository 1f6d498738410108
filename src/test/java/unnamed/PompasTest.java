/*
 * Checks the first run: the game canvas shows the splash and the configuration is
 * Configuracion_N40C. Then the main menu lists exactly three items with no Continuar on an empty
 * store, and its commands are Selecc and Salir.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.Test;

import app.ui.GameLoop;

public class PompasTest extends PhoneTest {

    @Test
    public void startsWithTheSplashThenTheMainMenuWithoutContinuar() throws Exception {
        assertTrue(Phone.current() == GameLoop.getCanvas());
        assertTrue(GameConfig.getInstance() instanceof Configuracion_N40C);
        List menu = Phone.waitForList("Nuevo Juego", "Récords", "Instrucciones");
        assertEquals(3, menu.size());
        assertEquals("[Selecc, Salir]", Phone.commandLabels().toString());
    }
}
