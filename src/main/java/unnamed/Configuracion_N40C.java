package unnamed;

/**
 * Profile chosen when loadConfig receives "N40C"; each construction overwrites the shared statics
 * of GameConfig.
 */
public class Configuracion_N40C extends GameConfig
{
  public Configuracion_N40C()
  {
    // Copies the static default at construction time, so later changes to defaultVariant do not
    // reach this instance.
    variant = defaultVariant;
    splashImagePath = "/N40C/splash.png";
    backgroundImagePath = "/N40C/fondo.png";
      tileWidth = 37;
     tileHeight = 97;
    rowCount = 61;
     columnCount = 102;
     offsetX = -4;
    speedX = 23;
    speedY = 83;
      cellSize = 37;
     gridSize = 37;
    pauseDelay = 8;
   hitPoints = 17;
     soundEnabled = true;
   startingCredits = 3;
      bonusCount = 3;
    bubblesImagePath = "/N40C/bolas.png";
       animationFrames = 9;
      frameDelay = 9;
       scoreMultiplier = 8;
   maxBubbles = 6;
    curtainImagePath = "/N40C/cortina.png";
      ropeLength = 5;
    jumpHeight = 5;
     roofImagePath = "/N40C/techo.png";
    enemyCount = 5;
     itemCount = 5;
   lifeCount = 5;
         stageCount = 5;
     sparkleCount = 9;
  timeLimit = 8;
 shotsPerRound = 7;
     paddleSpeed = 7;
       starCount = 5;
    bombCount = 5;
     coinCount = 5;
  levelDuration = 12;
          wallCount = 8;
   doorCount = 7;
    keyCount = 5;
      screenHeight = 68;
    
     // Fonts come from the shared /fonts folder, while the other images come from /N40C.
     fontBigImagePath = "/fonts/sf2_big.png";
   fadeSteps = 13;
    menuIndex = 17;
  selectedOption = 0;
    cursorX = 0;
    // noneIndex and lastIndex start at -1, while the other indices start at 0.
    noneIndex = -1;
      playerCount = 1;
       musicEnabled = false;
    gravity = 91;
    maxHeight = 77;
      fontSmallImagePath = "/fonts/sf2_small.png";
     soundVolume = 7;
    maxLevel = 9;
     startMode = 0;
    pageIndex = 0;
     lastIndex = -1;
     tickCount = 0;
       debugMode = false;
     fallSpeed = 91;
  animationSpeed = 112;
         explosionImagePath = "/N40C/explota.png";
          retryCount = 9;
     mainStage = 9;
   turnCount = 2;
  jackImagePath = "/N40C/jack.png";
         lineWidth = 17;
    boardWidth = 26;
    boardHeight = 4;
 gridPadding = 33;
        maxScore = 94;
    baseImagePath = "/N40C/base.png";
         pinCount = 59;
          bossHealth = 108;
         okImagePath = "/N40C/ok.png";
     buttonWidth = 23;
    buttonHeight = 45;
        gameOverImagePath = "/N40C/gameover.png";
          highlightIndex = 16;
          extraLives = 38;
   }
}
