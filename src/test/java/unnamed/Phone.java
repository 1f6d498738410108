package unnamed;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import app.codec.GameProgress;
import app.codec.PackedRecord;
import app.ui.GameLoop;

/**
 * Starts Pompas headless in MicroEmulator, as the README starts it, and drives it as a user
 * would: keys, commands and list choices through the emulator's DisplayAccess.
 */
public class Phone {

    public interface Condition {
        boolean holds() throws Exception;
    }

    private static MIDletAccess midlet;

    public static void start() throws Exception {
        Headless.main(new String[] {"--impl", "emulator.JadBridge", "--appclassloader", "system",
                "--rms", "memory", "unnamed.Pompas"});
        midlet = MIDletBridge.getMIDletAccess();
        waitFor("the MIDlet shows a screen", () -> current() != null);
    }

    /** Destroys the MIDlet, so its game loop stops before the next start. */
    public static void stop() {
        try {
            midlet.destroyApp(true);
        } catch (Exception e) {
            // already destroyed by the game itself
        }
    }

    public static DisplayAccess display() {
        return midlet.getDisplayAccess();
    }

    public static Displayable current() {
        return display() == null ? null : display().getCurrent();
    }

    private static boolean holds(Condition condition) {
        try {
            return condition.holds();
        } catch (Exception e) {
            return false; // the screen is still being built
        }
    }

    public static void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!holds(condition)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting until " + what + ", on " + describe());
            }
            Thread.sleep(20);
        }
    }

    private static String describe() {
        Displayable screen = current();
        if (screen instanceof List) {
            StringBuffer items = new StringBuffer("list");
            for (int i = 0; i < ((List) screen).size(); i++) {
                items.append(' ').append(((List) screen).getString(i));
            }
            return items.toString();
        }
        if (screen instanceof Form) {
            return "form " + formText();
        }
        try {
            return screen + " in state " + state();
        } catch (Exception e) {
            return String.valueOf(screen);
        }
    }

    /** Waits for a list whose items begin with the given ones. */
    public static List waitForList(String... items) throws Exception {
        waitFor("a list begins with " + items[0], () -> {
            if (!(current() instanceof List) || ((List) current()).size() < items.length) {
                return false;
            }
            for (int i = 0; i < items.length; i++) {
                if (!((List) current()).getString(i).equals(items[i])) {
                    return false;
                }
            }
            return true;
        });
        return (List) current();
    }

    public static Vector commandLabels() {
        Vector labels = new Vector();
        Vector commands = display().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            labels.addElement(((CommandUI) commands.elementAt(i)).getCommand().getLabel());
        }
        return labels;
    }

    /**
     * Fires the current screen's command with the given label, at a person's pace: the game loop
     * takes a tick to pause or resume when a screen changes.
     */
    public static void command(String label) throws Exception {
        Thread.sleep(100);
        Displayable screen = current();
        Vector commands = display().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command command = ((CommandUI) commands.elementAt(i)).getCommand();
            if (command.getLabel().equals(label)) {
                display().commandAction(command, screen);
                waitFor("the screen changes after " + label, () -> current() != screen);
                return;
            }
        }
        fail("no command " + label + " on " + screen);
    }

    /** Chooses an item of the current list and fires Selecc. */
    public static void choose(String item) throws Exception {
        List list = (List) current();
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(item)) {
                list.setSelectedIndex(i, true);
                command("Selecc");
                return;
            }
        }
        fail("no item " + item);
    }

    /** Presses a key and lets it go a moment later, as a finger does. */
    public static void press(int keyCode) throws Exception {
        Thread.sleep(100);
        display().keyPressed(keyCode);
        Thread.sleep(40);
        display().keyReleased(keyCode);
        Thread.sleep(40);
    }

    /** The texts of the current form: its strings, and what its text fields hold. */
    public static String formText() {
        Form form = (Form) current();
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof TextField) {
                text.append(((TextField) form.get(i)).getString());
            } else {
                text.append(((StringItem) form.get(i)).getText());
            }
            text.append('|');
        }
        return text.toString();
    }

    public static Form waitForForm(String start) throws Exception {
        waitFor("a form begins with " + start,
                () -> current() instanceof Form && formText().startsWith(start));
        return (Form) current();
    }

    /** Reads a field of the game's own objects along a path such as "runner.rowsDropped". */
    public static Object get(Object object, String path) throws Exception {
        for (String name : path.split("\\.")) {
            Class type = object.getClass();
            Field field = null;
            while (field == null) {
                try {
                    field = type.getDeclaredField(name);
                } catch (NoSuchFieldException e) {
                    type = type.getSuperclass();
                }
            }
            field.setAccessible(true);
            object = field.get(object);
        }
        return object;
    }

    /** The game screen's controller, as GameProgress registered it. */
    public static Object game() throws Exception {
        return ((Hashtable) get(GameLoop.getInstance(), "listener.screens")).get(new Integer(3));
    }

    /** What a label of the game screen shows, such as "timeLabel" or "scoreLabel". */
    public static String label(String name) throws Exception {
        return (String) get(game(), name + ".glyphText");
    }

    public static int state() throws Exception {
        return ((Integer) get(game(), "state")).intValue();
    }

    /** Waits until the game canvas is shown and ready to aim and fire. */
    public static void waitForGame() throws Exception {
        waitFor("the game waits for a shot",
                () -> current() == GameLoop.getCanvas() && get(game(), "runner") != null && state() == 1);
    }

    /** Keeps a game in the record store as the game's Salir does. */
    public static void saveGame(int level, int score, int rows, String... board) {
        GameProgress.borraRecordStore("situacion");
        GameProgress.guardaRegistro("situacion", new PackedRecord(level, score, rows, board).toBytes());
    }

    public static PackedRecord savedGame() {
        byte[] bytes = GameProgress.recuperaRecordStore("situacion");
        return bytes == null ? null : new PackedRecord(bytes);
    }

    public static int key(int gameAction) {
        return GameLoop.getCanvas().getKeyCode(gameAction);
    }
}
