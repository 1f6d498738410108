package unnamed;

/**
 * Holds the tuning values. Almost all are static, so the active device profile writes them once
 * for the whole program; initialLives and variant live on the instance returned by getInstance.
 */
public class GameConfig
{
  /**
   * Stays null until loadConfig runs, so getInstance must not be called before it.
   */
  private static GameConfig instance = null;
  private static String configName = "";
  public int initialLives = 10;
  public static int difficulty = 1;
   public static int defaultVariant = 2;
  public int variant;
   public static String splashImagePath;
  public static String backgroundImagePath;
   public static int tileWidth;
   public static int tileHeight;
  public static int rowCount;
   public static int columnCount;
   public static int offsetX;
  public static int speedX;

   public static int speedY;
  public static int cellSize;
  public static int gridSize;
  public static int pauseDelay;
  public static int hitPoints;
  public static boolean soundEnabled;
  public static int startingCredits;
    public static int bonusCount;
  public static String bubblesImagePath;
      public static int animationFrames;
    public static int frameDelay;
     public static int scoreMultiplier;
  public static int maxBubbles;

   public static String curtainImagePath;
   public static int ropeLength;
  public static int jumpHeight;
  public static String roofImagePath;
    public static int enemyCount;
   public static int itemCount;
 public static int lifeCount;
  public static int stageCount;
    public static int sparkleCount;
    public static int timeLimit;
  public static int shotsPerRound;
   public static int paddleSpeed;
  public static int starCount;
   public static int bombCount;
   public static int coinCount;
    public static int levelDuration;
     public static int wallCount;
 public static int doorCount;
  public static int keyCount;
   public static int screenHeight;

  public static String fontBigImagePath;
  public static int fadeSteps;
   public static int menuIndex;

  public static int selectedOption;
  public static int cursorX;
  public static int noneIndex;
   public static int playerCount;
     public static boolean musicEnabled;
   public static int gravity;
        public static int maxHeight;
  public static String fontSmallImagePath;

   public static int soundVolume;
   public static int maxLevel;
    public static int startMode;
   public static int pageIndex;
    public static int lastIndex;
     public static int tickCount;
     public static boolean debugMode;
    public static int fallSpeed;
 public static int animationSpeed;

   public static String explosionImagePath;
    public static int retryCount;
    public static int mainStage;
  public static int turnCount;
 public static String jackImagePath;
    public static int lineWidth;
  public static int boardWidth;
  public static int boardHeight;
   public static int spareCount;

    public static int gridPadding;
   public static int maxScore;
   public static String baseImagePath;
    public static int pinCount;
     public static int bossHealth;
    public static String okImagePath;
    public static int buttonWidth;
   public static int buttonHeight;
 public static String gameOverImagePath;
     public static int highlightIndex;
     public static int extraLives;

  
  /**
   * Returns the requested name even when loading fell back to the defaults.
   */
  public static final String getConfigName()
  {
    return configName;
  }

  // Instantiates the device-specific configuration class by name, falling back to the defaults.
  public static void loadConfig(String name)
  {
    configName = name;
    try
    {
      // Creating the subclass is what applies the profile, because its constructor assigns the
      // static fields; it needs a public no-argument constructor.
      instance = 
        (GameConfig)Class.forName(
          new StringBuffer().append("unnamed.Configuracion_").append(name).toString()).newInstance();
    }
    catch (Exception e)
    {
      // Any failure lands here, including a null name, which becomes "Configuracion_null".
      System.err.println(new StringBuffer().append("Error instanciando Configuracion_").append(name).toString());
      // The base class leaves most statics at Java defaults (0, null, false) and variant at 0.
      instance = new GameConfig();
    }
  }
  
  public static GameConfig getInstance() {return instance;}
}
