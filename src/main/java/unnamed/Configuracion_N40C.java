/*
 * Device profile for the N40C handset. Its constructor writes screen positions, sprite sizes, font
 * metrics and image paths into the static fields of GameConfig, and sets the instance's variant.
 * GameConfig.loadConfig("N40C") builds this class by name, so these values take effect once that
 * construction runs.
 */
package unnamed;

public class Configuracion_N40C extends GameConfig
{
  public Configuracion_N40C()
  {
    // variant is the only instance field set here; loopPeriod keeps the GameConfig default of 10.
    variant = defaultVariant;
    splashImagePath = "/N40C/splash.png";
    backgroundImagePath = "/N40C/fondo.png";
    loadedBubbleX = 37;
    loadedBubbleY = 97;
    waitingBubbleX = 61;
    waitingBubbleY = 102;
    swapStep = -4;
    needleX = 23;
    needleY = 83;
    needleWidth = 37;
    needleHeight = 37;
    arrowLength = 8;
    arrowAngle = 17;
    arrowOutline = true;
    aimStep = 3;
    aimRepeatStep = 3;
    bubblesImagePath = "/N40C/bolas.png";
    bubbleWidth = 9;
    bubbleHeight = 9;
    bubbleFrameCount = 8;
    bubbleSpeed = 6;
    curtainImagePath = "/N40C/cortina.png";
    curtainX = 5;
    curtainY = 5;
     roofImagePath = "/N40C/techo.png";
    roofX = 5;
    roofY = 5;
    // The grid starts at the same point (5, 5) as the curtain and roof images.
    gridX = 5;
    gridY = 5;
    cellWidth = 9;
    rowHeight = 8;
    hitX = 7;
    hitY = 7;
    hitWidth = 5;
    hitHeight = 5;
    oddRowOffset = 5;
    gridRows = 12;
    gridColumns = 8;
    roofLimit = 7;
    // The wall range spans 68 - 5 = 63 = (gridColumns - 1) * cellWidth = 7 * 9.
    wallMin = 5;
    wallMax = 68;
    
     fontBigImagePath = "/fonts/sf2_big.png";
    fontBigCharWidth = 13;
    fontBigCharHeight = 17;
    fontBigLetterStart = 0;
    fontBigDigitStart = 0;
    // fontBigSpaceIndex and fontSmallSpaceIndex start at -1, while the other indices start at 0.
    fontBigSpaceIndex = -1;
    fontBigSpacing = 1;
    fontFixedWidth = false;
    levelLabelX = 91;
    levelLabelY = 77;
      fontSmallImagePath = "/fonts/sf2_small.png";
    fontSmallCharWidth = 7;
    fontSmallCharHeight = 9;
    fontSmallLetterStart = 0;
    fontSmallDigitStart = 0;
    fontSmallSpaceIndex = -1;
    fontSmallSpacing = 0;
       debugMode = false;
    scoreLabelX = 91;
    scoreLabelY = 112;
         explosionImagePath = "/N40C/explota.png";
    explosionWidth = 9;
    explosionHeight = 9;
    explosionFrameCount = 2;
  // spareCount is not assigned in this constructor, so it keeps its current static value (0 unless
  // something else wrote it).
  jackImagePath = "/N40C/jack.png";
    jackWidth = 17;
    jackHeight = 26;
    jackFrameCount = 4;
    jackX = 33;
    jackY = 94;
    baseImagePath = "/N40C/base.png";
    baseX = 59;
    baseY = 108;
         okImagePath = "/N40C/ok.png";
    okX = 23;
    okY = 45;
        gameOverImagePath = "/N40C/gameover.png";
    gameOverX = 16;
    gameOverY = 38;
   }
}
