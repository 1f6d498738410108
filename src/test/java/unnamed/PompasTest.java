package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.After;
import org.junit.Test;

import app.ui.GameLoop;

public class PompasTest {

    @After
    public void stop() {
        Phone.stop();
    }

    @Test
    public void startsWithTheSplashThenTheMainMenuWithoutContinuar() throws Exception {
        Phone.start();
        assertTrue(Phone.current() == GameLoop.getCanvas());
        assertTrue(GameConfig.getInstance() instanceof Configuracion_N40C);
        List menu = Phone.waitForList("Nuevo Juego", "Récords", "Instrucciones");
        assertEquals(3, menu.size());
        assertEquals("[Selecc, Salir]", Phone.commandLabels().toString());
    }
}
