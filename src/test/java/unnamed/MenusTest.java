/*
 * Drives the menus from the user's side: the main list, help, the records form, leaving, the
 * in-game menu, saving and continuing, and the high-score table filled by lost games. A saved game
 * lives in the record store "situacion" and the table in "hscores". Phone.saveGame writes a record
 * there directly, which makes Continuar appear.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import app.codec.GameProgress;
import app.codec.HighScoreTable;
import app.codec.PackedRecord;
import app.codec.Token;
import app.ui.GameLoop;

public class MenusTest extends PhoneTest {

    /**
     * Five bubbles in row, column and colour digits, spread over rows 0 to 2.
     */
    private static final String[] BOARD = {"000", "011", "103", "114", "225"};

    @Test
    public void instruccionesShowsTheHelpAndVolverReturns() throws Exception {
        Phone.waitForList("Nuevo Juego");
        Phone.choose("Instrucciones");
        // The help form holds a single item.
        assertTrue(Phone.waitForForm("Ayuda a Jack a lanzar las burbujas").size() == 1);
        Phone.command("Volver");
        Phone.waitForList("Nuevo Juego", "Récords", "Instrucciones");
    }

    @Test
    public void recordsIsEmptyOnAnEmptyStoreAndVolverReturns() throws Exception {
        Phone.waitForList("Nuevo Juego");
        Phone.choose("Récords");
        Phone.waitForForm("");
        // On an empty store the records form holds one empty string item.
        assertEquals("|", Phone.formText());
        Phone.command("Volver");
        Phone.waitForList("Nuevo Juego", "Récords", "Instrucciones");
    }

    @Test
    public void salirDestroysTheMidlet() throws Exception {
        Phone.waitForList("Nuevo Juego");
        Phone.command("Salir");
        // Salir destroys the MIDlet, so both the canvas and the display go away.
        Phone.waitFor("the canvas is gone", () -> GameLoop.getCanvas() == null);
        assertNull(Phone.display());
    }

    @Test
    public void nuevoJuegoShowsLevelOneScoreZeroAndABoard() throws Exception {
        Phone.waitForList("Nuevo Juego");
        Phone.choose("Nuevo Juego");
        Phone.waitForGame();
        assertEquals("01", Phone.label("timeLabel"));
        assertEquals("0000", Phone.label("scoreLabel"));
        // Level 1 opens with 30 bubbles.
        assertEquals(30, board().saveState().length);
    }

    @Test
    public void inGameMenuReturnsShowsHelpAndRestarts() throws Exception {
        Phone.saveGame(7, 123, 2, BOARD);
        Phone.waitForList("Continuar");
        Phone.choose("Continuar");
        Phone.waitForGame();
        Phone.press(-6);
        Phone.waitForList("Nuevo Juego", "Instrucciones", "Salir");
        // The in-game menu offers Volver, where the main menu offers Salir.
        assertEquals("[Selecc, Volver]", Phone.commandLabels().toString());
        Phone.command("Volver");
        Phone.waitForGame();
        assertEquals("07", Phone.label("timeLabel"));
        // The other soft key, -7, opens the in-game menu too.
        Phone.press(-7);
        Phone.waitForList("Nuevo Juego");
        Phone.choose("Instrucciones");
        Phone.waitForForm("Ayuda a Jack");
        Phone.command("Volver");
        Phone.waitForList("Nuevo Juego", "Instrucciones", "Salir");
        // Nuevo Juego from this menu restarts at level 1 with score 0 and no dropped rows.
        Phone.choose("Nuevo Juego");
        Phone.waitFor("level 1 starts", () -> "01".equals(Phone.label("timeLabel")));
        Phone.waitForGame();
        assertEquals("0000", Phone.label("scoreLabel"));
        assertEquals(0, board().rowsDropped);
    }

    @Test
    public void inGameSalirSavesTheGameAndTheMenuOffersContinuar() throws Exception {
        Phone.waitForList("Nuevo Juego");
        Phone.choose("Nuevo Juego");
        Phone.waitForGame();
        String[] board = board().saveState();
        Phone.press(-6);
        Phone.waitForList("Nuevo Juego");
        Phone.choose("Salir");
        Phone.waitForList("Continuar", "Nuevo Juego", "Récords", "Instrucciones");
        // The record holds the level as kind, the score as code and the dropped rows as level, in
        // PackedRecord's constructor order.
        PackedRecord saved = Phone.savedGame();
        assertEquals(1, saved.kind);
        assertEquals(0, saved.code);
        assertEquals(0, saved.level);
        assertArrayEquals(board, saved.labels);
    }

    @Test
    public void continuarBringsBackLevelScoreBoardAndDroppedRows() throws Exception {
        Phone.saveGame(7, 123, 2, BOARD);
        Phone.waitForList("Continuar", "Nuevo Juego", "Récords", "Instrucciones");
        Phone.choose("Continuar");
        Phone.waitForGame();
        assertEquals("07", Phone.label("timeLabel"));
        assertEquals("0123", Phone.label("scoreLabel"));
        assertEquals(2, board().rowsDropped);
        assertArrayEquals(BOARD, board().saveState());
    }

    /** Continues a saved game whose roof is down to the last row, so the first shot loses it. */
    private static void loseWith(int score) throws Exception {
        // Eleven dropped rows and one bubble, so the first shot loses.
        Phone.saveGame(1, score, 11, "000");
        Phone.waitForList("Continuar");
        Phone.choose("Continuar");
        Phone.waitForGame();
        Phone.press(Phone.key(Canvas.FIRE));
    }

    private static void enterName(String name) throws Exception {
        // The form offers a text field prefilled with "jugador".
        Form form = Phone.waitForForm("Has conseguido una gran puntuación.|jugador|");
        ((TextField) form.get(1)).setString(name);
        // Volver confirms the name and stores the score.
        Phone.command("Volver");
    }

    @Test
    public void aLostGameEntersTheTableByName() throws Exception {
        loseWith(30);
        enterName("ana");
        loseWith(50);
        enterName("bea");
        // Scores of 30, 50 and 40 fill the table; the later 20 is below the threshold of 30, so no
        // form is asked and the main menu returns.
        loseWith(40);
        // Salir while the lost game blinks ends it as the blink would, and saves no board.
        Phone.waitFor("the game is lost", () -> Phone.state() == 4);
        Phone.press(-6);
        Phone.waitForList("Nuevo Juego");
        Phone.choose("Salir");
        enterName("cai");
        loseWith(20);
        Phone.waitForList("Nuevo Juego", "Récords", "Instrucciones");
        // A lost game leaves no saved board, so Continuar is gone.
        assertNull(Phone.savedGame());
        Phone.choose("Récords");
        Phone.waitForForm("1. bea");
        // The form lists rank and name, then the score indented on the next line.
        assertEquals("1. bea\n        50\n2. cai\n        40\n3. ana\n        30\n|", Phone.formText());
        HighScoreTable stored = new HighScoreTable(GameProgress.recuperaRecordStore("hscores"));
        // Names are stored padded to ten characters.
        assertEquals("bea       ", ((Token) stored.getEntries().nextElement()).text);
        assertEquals(30, stored.getThreshold());
    }
}
