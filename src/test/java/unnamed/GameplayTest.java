/*
 * Plays the running game through Phone and reads the game controller's private fields to check
 * aiming, flight, wall bounces, popping, roof drops, losing, level clears, saving mid-board, the
 * cheat code and pausing. The controller's state is 1 while it waits for a shot, 2 while a shot
 * flies, 3 while a cleared level blinks and 4 after a loss. Each test starts either with Nuevo
 * Juego or with a board written to the record store and resumed through Continuar. Boards are
 * strings of row, column and colour digits, as saveState returns them.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import app.codec.CodeTable;
import app.ui.GameLoop;
import app.ui.Sprite;
import app.widget.Projectile;

public class GameplayTest extends PhoneTest {

    /**
     * The controller keeps the aim in its field named speed; the needle sprite's angle is checked
     * against it.
     */
    private static int angle() throws Exception {
        return ((Integer) Phone.get(Phone.game(), "speed")).intValue();
    }

    private static Sprite sprite(String name) throws Exception {
        return (Sprite) Phone.get(Phone.game(), name);
    }

    /**
     * Writing the record first lets a test start from any level, score, dropped-row count and
     * board.
     */
    private static void continueWith(int level, int score, int rows, String... board) throws Exception {
        Phone.saveGame(level, score, rows, board);
        continueSaved();
    }

    private static void continueSaved() throws Exception {
        Phone.waitForList("Continuar");
        Phone.choose("Continuar");
        Phone.waitForGame();
    }

    private static void newGame() throws Exception {
        Phone.waitForList("Nuevo Juego");
        Phone.choose("Nuevo Juego");
        Phone.waitForGame();
    }

    /** Fires and waits until the shot has landed and everything on the board has stopped. */
    private static void fire() throws Exception {
        Phone.press(Phone.key(Canvas.FIRE));
        // Returns once the controller has left state 2.
        Phone.waitFor("the shot is over", () -> Phone.state() != 2);
    }

    /**
     * Holds the key long enough for key repeat to run, then gives the loop 100 ms to settle.
     */
    private static void hold(int gameAction, long millis) throws Exception {
        Phone.display().keyPressed(Phone.key(gameAction));
        Thread.sleep(millis);
        Phone.display().keyReleased(Phone.key(gameAction));
        Thread.sleep(100);
    }

    @Test
    public void aimRaisesAndLowersTheNeedleAndAHeldKeyRepeatsUpToItsLimits() throws Exception {
        newGame();
        // Each press moves the needle 3 degrees: UP and LEFT raise it, DOWN and RIGHT lower it.
        assertEquals(90, angle());
        Phone.press(Phone.key(Canvas.UP));
        Phone.waitFor("UP raises the needle", () -> angle() == 93);
        Phone.press(Phone.key(Canvas.LEFT));
        Phone.waitFor("LEFT raises the needle", () -> angle() == 96);
        Phone.press(Phone.key(Canvas.DOWN));
        Phone.waitFor("DOWN lowers the needle", () -> angle() == 93);
        Phone.press(Phone.key(Canvas.RIGHT));
        Phone.waitFor("RIGHT lowers the needle", () -> angle() == 90);
        assertEquals(90, Phone.get(sprite("needle"), "angle"));
        hold(Canvas.UP, 2000);
        // Two seconds of repeat reach the limits, 90 plus or minus 81: 171 and 9.
        assertEquals(171, angle());
        hold(Canvas.DOWN, 2000);
        assertEquals(9, angle());
        assertEquals(9, Phone.get(sprite("needle"), "angle"));
    }

    @Test
    public void aShotBouncesOffAWallLandsInASlotAndTheWaitingBubbleMovesUp() throws Exception {
        // Colours 0, 1 and 0 fill columns 0 to 2 of row 0, and ten DOWN presses take the aim from
        // 90 to 60.
        continueWith(1, 0, 0, "000", "011", "020");
        for (int i = 0; i < 10; i++) {
            Phone.press(Phone.key(Canvas.DOWN));
        }
        Phone.waitFor("the needle points at 60", () -> angle() == 60);
        Projectile loaded = (Projectile) sprite("leftLane");
        Projectile waiting = (Projectile) sprite("rightLane");
        // Pressed and released directly, without press's pauses, so sampling starts while the shot
        // is still young.
        Phone.display().keyPressed(Phone.key(Canvas.FIRE));
        Phone.display().keyReleased(Phone.key(Canvas.FIRE));
        Set angles = new HashSet();
        Phone.waitFor("the shot flies", () -> Phone.state() == 2);
        // A second FIRE during the flight must leave the flying bubble in centerLane.
        Phone.press(Phone.key(Canvas.FIRE));
        assertSame(loaded, sprite("centerLane"));
        // A bounce off a side wall turns the 60-degree heading into 180 - 60 = 120.
        while (Phone.state() == 2) {
            angles.add(Phone.get(loaded, "startAngle"));
            Thread.sleep(10);
        }
        assertTrue("bounced: " + angles, angles.contains(new Integer(120)));
        String[] after = board().saveState();
        assertEquals(4, after.length);
        String landed = after[3];
        // The landed bubble sits in row 0 at y 5, in column (x - 5) / 9, with its frame as colour;
        // x 32 gives column 3.
        assertEquals("0" + ((loaded.getX() - 5) / 9) + loaded.getCurrentFrame(), landed);
        assertEquals(5, loaded.getY());
        assertEquals(0, (loaded.getX() - 5) % 9);
        // After landing, the waiting bubble moves from rightLane to leftLane at 37,97, and a new
        // one appears at 61,102 in one of the two colours on the board.
        assertSame(waiting, sprite("leftLane"));
        assertEquals(37, waiting.getX());
        assertEquals(97, waiting.getY());
        Projectile next = (Projectile) sprite("rightLane");
        assertNotSame(waiting, next);
        assertEquals(61, next.getX());
        assertEquals(102, next.getY());
        assertTrue(next.getCurrentFrame() == 0 || next.getCurrentFrame() == 1);
    }

    @Test
    public void aGroupOfFourPopsAndTheBubbleHangingFromItFalls() throws Exception {
        // Whichever colour is loaded, the shot straight up joins three of its colour, and one
        // bubble of the other colour hangs from them alone: 3 + 2 * 1 * 1 + 1 points.
        continueWith(1, 100, 0, "010", "020", "030", "041", "051", "061", "101", "160");
        int colour = ((Projectile) sprite("leftLane")).getCurrentFrame();
        fire();
        // 100 plus the 6 points gives 106, shown with four digits.
        assertEquals("0106", Phone.label("scoreLabel"));
        String[] left = colour == 0
                ? new String[] {"041", "051", "061", "160"}
                : new String[] {"010", "020", "030", "101"};
        assertArrayEquals(left, board().saveState());
    }

    @Test
    public void theRoofDropsAfterColoursPlusThreeShotsAndJackShakesBeforeIt() throws Exception {
        newGame();
        int colours = 0;
        // The shots before the roof drops start at the number of colours in play plus 3.
        for (boolean used : board().usedColors()) {
            colours += used ? 1 : 0;
        }
        assertEquals(colours + 3, board().getShotsUntilDrop());
        Sprite jack = sprite("jack");
        // Jack stands at x 33 on every shot before the last one.
        while (board().getShotsUntilDrop() > 1) {
            assertEquals(33, jack.getX());
            fire();
        }
        Set positions = new HashSet();
        // With one shot left, Jack shakes between 32 and 34 for at least a second.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            positions.add(new Integer(jack.getX()));
            Thread.sleep(5);
        }
        assertTrue("shakes: " + positions, positions.contains(new Integer(32)) && positions.contains(new Integer(34)));
        assertEquals(0, board().rowsDropped);
        // That last shot drops the roof one row and attaches statusLabel.
        fire();
        assertEquals(1, board().rowsDropped);
        assertTrue(((Sprite) Phone.get(board(), "statusLabel")).isAttached());
        Phone.waitFor("Jack stands still again", () -> jack.getX() == 33);
    }

    @Test
    public void aBubbleInTheLastRowOverflowsTheBoardAndLosesTheGame() throws Exception {
        // Ten dropped rows leave the next shot nowhere but the last row, which loses the game.
        continueWith(1, 0, 10, "030", "041");
        Phone.press(Phone.key(Canvas.FIRE));
        Phone.waitFor("the game is lost", () -> Phone.state() == 4);
        // The loss sets every bubble's colour digit to 7.
        for (String bubble : board().saveState()) {
            assertEquals('7', bubble.charAt(2));
        }
        Sprite gameOver = sprite("startLabel");
        Set shown = new HashSet();
        long lost = System.currentTimeMillis();
        // For four seconds startLabel is seen both attached and detached, so it blinks while the
        // state stays 4; the high-score form follows.
        while (System.currentTimeMillis() - lost < 4000) {
            shown.add(Boolean.valueOf(gameOver.isAttached()));
            Thread.sleep(20);
        }
        assertEquals(2, shown.size());
        assertEquals(4, Phone.state());
        Phone.waitForForm("Has conseguido una gran puntuación.");
    }

    /** Clears a board of two bubbles of one colour with one shot straight up. */
    private static void clear(int level, String next) throws Exception {
        // The two colour-3 bubbles and the shot pop for 3 points, and the clear adds 50: 100 + 3 +
        // 50 = 153.
        continueWith(level, 100, 0, "030", "040");
        fire();
        Phone.waitFor("the level is cleared", () -> Phone.state() == 3);
        Sprite ok = sprite("warningLabel");
        Set shown = new HashSet();
        // warningLabel blinks for as long as state 3 lasts.
        while (Phone.state() == 3) {
            shown.add(Boolean.valueOf(ok.isAttached()));
            Thread.sleep(20);
        }
        assertEquals(2, shown.size());
        Phone.waitFor("level " + next + " starts", () -> next.equals(Phone.label("timeLabel")));
        Phone.waitForGame();
        assertEquals("0153", Phone.label("scoreLabel"));
    }

    /** Leaves by the in-game Salir, and waits until the game is saved and the splash is on. */
    private static void quit() throws Exception {
        // -6 is a soft key code, and it opens the in-game menu.
        Phone.press(-6);
        Phone.waitForList("Nuevo Juego");
        Phone.choose("Salir");
        // The splash screen is the listener's screen id 1.
        Phone.waitFor("the splash", () -> Phone.get(GameLoop.getInstance(), "listener.currentId").equals(new Integer(1)));
    }

    @Test
    public void clearingALevelAddsFiftyAndStartsTheNextOne() throws Exception {
        // Level 30's board has tables[29]'s size and a shifted first row, unlike level 29's;
        // clearing level 60 wraps to 01.
        clear(29, "30");
        assertEquals(CodeTable.tables[29].length, board().saveState().length);
        assertFalse(board().firstRowShifted);
        quit();
        clear(30, "31");
        assertTrue(board().firstRowShifted);
        quit();
        clear(60, "01");
        assertFalse(board().firstRowShifted);
        // Salir while a cleared level blinks goes on to the next level, as the blink would.
        quit();
        continueWith(1, 100, 0, "030", "040");
        fire();
        Phone.waitFor("the level is cleared", () -> Phone.state() == 3);
        Phone.press(-6);
        Phone.waitForList("Nuevo Juego");
        Phone.choose("Salir");
        Phone.waitFor("level 02 starts", () -> "02".equals(Phone.label("timeLabel")));
    }

    @Test
    public void aShotUnderTheTenthRowIsSavedBySalirAndContinuedInItsRow() throws Exception {
        // Level 19 is one column down to row 9, so a shot straight up lands in row 10.
        continueWith(19, 0, 0, CodeTable.decodeTable(18));
        Projectile shot = (Projectile) sprite("leftLane");
        fire();
        // Rows are 8 pixels apart from y 5, so row 10 is at 85.
        assertEquals(5 + 10 * 8, shot.getY());
        String[] board = board().saveState();
        quit();
        continueSaved();
        // Salir saves the board with its row-10 bubble, and Continuar restores it exactly.
        assertArrayEquals(board, board().saveState());
    }

    @Test
    public void theCheatUnlocksWithPoundOneThreeStarAndStarShowsTheFpsStrip() throws Exception {
        newGame();
        // The longer sequence with 2 leaves the cheat locked; only #13* unlocks it.
        for (int key : new int[] {Canvas.KEY_POUND, Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM3, Canvas.KEY_STAR}) {
            Phone.press(key);
        }
        Thread.sleep(100);
        assertFalse(GameLoop.cheatUnlocked);
        for (int key : new int[] {Canvas.KEY_POUND, Canvas.KEY_NUM1, Canvas.KEY_NUM3, Canvas.KEY_STAR}) {
            Phone.press(key);
        }
        Phone.waitFor("the cheat is unlocked", () -> GameLoop.cheatUnlocked);
        assertEquals(Boolean.FALSE, Phone.get(GameLoop.getCanvas(), "showFps"));
        // Once unlocked, STAR toggles the strip, which shows the aim after "A: ".
        Phone.press(Canvas.KEY_STAR);
        assertEquals(Boolean.TRUE, Phone.get(GameLoop.getCanvas(), "showFps"));
        Phone.press(Phone.key(Canvas.UP));
        Phone.waitFor("the strip shows the angle", () -> "A: 93".equals(GameLoop.getCanvas().fpsText));
    }

    @Test
    public void theLoopPausesUnderAnotherScreenAndResumesWhenTheCanvasReturns() throws Exception {
        newGame();
        // The in-game menu pauses the loop, and Volver back to the canvas resumes it.
        Phone.press(-6);
        Phone.waitForList("Nuevo Juego", "Instrucciones", "Salir");
        Phone.waitFor("the loop pauses", () -> Boolean.TRUE.equals(Phone.get(GameLoop.getInstance(), "paused")));
        Phone.command("Volver");
        Phone.waitFor("the loop resumes", () -> Boolean.FALSE.equals(Phone.get(GameLoop.getInstance(), "paused")));
        Phone.press(Phone.key(Canvas.UP));
        Phone.waitFor("the game takes keys again", () -> angle() == 93);
    }
}
