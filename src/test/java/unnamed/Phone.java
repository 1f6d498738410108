package unnamed;

import static org.junit.Assert.fail;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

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
        return display().getCurrent();
    }

    public static void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting until " + what);
            }
            Thread.sleep(20);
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

    /** Fires the current screen's command with the given label. */
    public static void command(String label) throws Exception {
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

    public static void press(int keyCode) throws Exception {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
    }

    public static int key(int gameAction) {
        return GameLoop.getCanvas().getKeyCode(gameAction);
    }
}
