/*
 * Shared tuning values for one run. loadConfig picks a subclass named after the device, and that
 * subclass's constructor fills the static fields; getInstance then returns the object built.
 * Callers must run loadConfig before calling getInstance or reading the statics. Until then,
 * getInstance returns null and the statics hold Java defaults (null, 0, false). If the named class
 * cannot be built, a plain GameConfig is used instead; its constructor sets nothing, so variant
 * stays 0.
 */
package unnamed;

/**
 * Holds the tuning values. Almost all are static, so the active device profile writes them once
 * for the whole program; loopPeriod and variant live on the instance returned by getInstance.
 */
public class GameConfig
{
  /**
   * Null until loadConfig runs; each later call replaces it.
   */
  private static GameConfig instance = null;
  /**
   * Holds the name passed to the most recent loadConfig, even when that load fell back to the
   * defaults.
   */
  private static String configName = "";
  /**
   * Pompas reads this when building the GameLoop; a profile constructor may override it.
   */
  public int loopPeriod = 10;
  public static int rotatedVariant = 1;
   public static int defaultVariant = 2;
  /**
   * Stays 0 on the fallback path, because the plain GameConfig constructor never assigns it.
   */
  public int variant;
   public static String splashImagePath;
  public static String backgroundImagePath;
  public static int loadedBubbleX;
  public static int loadedBubbleY;
  public static int waitingBubbleX;
  public static int waitingBubbleY;
  public static int swapStep;
  public static int needleX;

  public static int needleY;
  public static int needleWidth;
  public static int needleHeight;
  public static int arrowLength;
  public static int arrowAngle;
  public static boolean arrowOutline;
  public static int aimStep;
  public static int aimRepeatStep;
  public static String bubblesImagePath;
  public static int bubbleWidth;
  public static int bubbleHeight;
  public static int bubbleFrameCount;
  public static int bubbleSpeed;

   public static String curtainImagePath;
  public static int curtainX;
  public static int curtainY;
  public static String roofImagePath;
  public static int roofX;
  public static int roofY;
  public static int gridX;
  public static int gridY;
  public static int cellWidth;
  public static int rowHeight;
  public static int hitX;
  public static int hitY;
  public static int hitWidth;
  public static int hitHeight;
  public static int oddRowOffset;
  public static int gridRows;
  public static int gridColumns;
  public static int roofLimit;
  public static int wallMin;
  public static int wallMax;

  public static String fontBigImagePath;
  public static int fontBigCharWidth;
  public static int fontBigCharHeight;

  public static int fontBigLetterStart;
  public static int fontBigDigitStart;
  public static int fontBigSpaceIndex;
  public static int fontBigSpacing;
  public static boolean fontFixedWidth;
  public static int levelLabelX;
  public static int levelLabelY;
  public static String fontSmallImagePath;

  public static int fontSmallCharWidth;
  public static int fontSmallCharHeight;
  public static int fontSmallLetterStart;
  public static int fontSmallDigitStart;
  public static int fontSmallSpaceIndex;
  public static int fontSmallSpacing;
     public static boolean debugMode;
  public static int scoreLabelX;
  public static int scoreLabelY;

   public static String explosionImagePath;
  public static int explosionWidth;
  public static int explosionHeight;
  public static int explosionFrameCount;
 public static String jackImagePath;
  public static int jackWidth;
  public static int jackHeight;
  public static int jackFrameCount;
   public static int spareCount;

  public static int jackX;
  public static int jackY;
   public static String baseImagePath;
  public static int baseX;
  public static int baseY;
    public static String okImagePath;
  public static int okX;
  public static int okY;
 public static String gameOverImagePath;
  public static int gameOverX;
  public static int gameOverY;

  
  public static final String getConfigName()
  {
    return configName;
  }

  // Instantiates the device-specific configuration class by name, falling back to the defaults.
  public static void loadConfig(String name)
  {
    // Set before the attempt, so getConfigName reports the requested name even after a fallback.
    configName = name;
    try
    {
      // For "N40C" this loads "unnamed.Configuracion_N40C". A null name appends "null", so the
      // class is not found and the catch runs. newInstance needs an accessible no-arg constructor.
      // A class that is not a GameConfig fails the cast with ClassCastException, which the catch
      // also handles.
      instance = 
        (GameConfig)Class.forName(
          new StringBuffer().append("unnamed.Configuracion_").append(name).toString()).newInstance();
    }
    catch (Exception e)
    {
      System.err.println(new StringBuffer().append("Error instanciando Configuracion_").append(name).toString());
      // Statics are not reset here. If an earlier load succeeded, that profile's values stay in
      // place even though the instance is now a plain GameConfig.
      instance = new GameConfig();
    }
  }
  
  public static GameConfig getInstance() {return instance;}
}
