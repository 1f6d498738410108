package unnamed;

import org.junit.After;
import org.junit.Before;

import app.codec.BubbleBoard;

/** Starts Pompas headless before each test and destroys it after. */
public abstract class PhoneTest {

    @Before
    public void start() throws Exception {
        Phone.start();
    }

    @After
    public void stop() {
        Phone.stop();
    }

    protected static BubbleBoard board() throws Exception {
        return (BubbleBoard) Phone.get(Phone.game(), "runner");
    }
}
