/*
 * MIDlet entry point. The constructor loads the profile named by the phone.model property and
 * registers four screens, with ids 1 to 4, on a GameProgress dispatcher. It then builds a GameLoop
 * from the profile's loopPeriod. startApp starts the loop, and destroyApp destroys it.
 */
package unnamed;

import app.codec.GameProgress;
import app.codec.GameScreen;
import app.codec.TextReader;
import app.codec.ToolSwitcher;
import app.ui.EventDispatcher;
import app.ui.GameLoop;
import app.ui.Toast;

import javax.microedition.midlet.MIDlet;

public class Pompas extends MIDlet
{
  private GameLoop gameLoop = null;

  public Pompas()
  {
    // Must run first: splashImagePath and getInstance below depend on it.
    GameConfig.loadConfig(getAppProperty("phone.model"));
    
    try {
			// If the vibration property is missing, equals is called on null and throws; the empty
			// catch then leaves device control at its current setting.
			GameLoop.setDeviceControlEnabled(!getAppProperty("vibration").equals("0"));
		} catch (Exception e) {}
		GameLoop.keyBuffering = true;
    
	  EventDispatcher gameProgress = new GameProgress();
	  GameConfig.getInstance();
	  
	  Toast splashScreen = new Toast(1, GameConfig.splashImagePath, 3000L);
	  ToolSwitcher toolSwitcher = new ToolSwitcher(1 + 1);
	  
	  GameScreen gameScreen = new GameScreen(1 + 2);
	  TextReader textReader = new TextReader(1 + 3);
	  
	  gameProgress.register(splashScreen);
	  gameProgress.register(toolSwitcher);
	  gameProgress.register(gameScreen);
	  gameProgress.register(textReader);
	  
	  gameLoop = new GameLoop(GameConfig.getInstance().loopPeriod, gameProgress, this);
  }

  public void startApp()
  {
    gameLoop.start();
  }

  public void pauseApp()
  {
  }

  public void destroyApp(boolean unconditional)
  {
    gameLoop.destroy();
    gameLoop = null;
  }
}
