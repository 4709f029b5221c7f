/*
 * This is the MIDlet entry point, and its statics hold application-wide state and helpers. The
 * constructor records the instance, loads the logo image (null on any failure), loads the sprite
 * pack "g" and loads or creates the settings. Each show method builds a fresh screen and makes it
 * current through the Display of the stored instance, so all of them need the constructor to have
 * run. startApp opens the menu, and exitGame saves settings before notifying destruction. The
 * drawing helpers render clipped digit strips, centered images and shadowed text for the canvases.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet
{
  static GameMidlet instance;
  /**
   * These are the settings shared by the options form, the menu-driven exit and the computer-move
   * worker, which updates the win tallies.
   */
  static SettingsStore settings;
  static Image logoImage;
  static Image[] sprites;

  static final String copyrightText =
      "(C) 2003-2005 Example Studio, www.studio.example";

  /**
   * The order must match the indices menuNewGame to menuExit (0 to 4), which MenuCanvas switches
   * on. OptionsForm uses the entry at menuOptions as its title.
   */
  static final String[] menuItems = new String[] {
      "Новая Игра",
      "Опции",
      "Помощь",
      "Об Игре",
      "Выход"
  };

  static final String levelLabel = "Уровень";
  static final String easyLevelLabel = "легко";
  static final String normalLevelLabel = "норма";
  static final String hardLevelLabel = "тяжело";
  static final String firstMoveLabel = "Первый ход -";
  static final String mobileFirstLabel = "мобила";
  static final String humanFirstLabel = "человек";
  static final String okLabel = "Ок";
  static final String backLabel = "Назад";
  static final String menuLabel = "Меню";
  static final String instructionsLabel = "Инструкции";
  static final String aboutText =
      "Эта классическая игра также называется Пять-Камней, Сделай-Пять, Go-Moku, Piskvoky, Gobang ... Победитнль игры - кто первым выставит 5 камней горизонтально, вертикально, или диагонали. Управление кнопками 2, 4, 6, 8 (или джойстиком). Кнопка 5 - поставить камень. Обе софт-кнопки останавливают игру и показывают меню.";
  static final String aboutLabel = "Об Игре";
  /**
   * This is the name of the single record store that SettingsStore opens.
   */
  static final String recordStoreName = "A";

  static final int anchorTopLeft = Graphics.TOP | Graphics.LEFT;

  static final int menuNewGame = 0;
  static final int menuOptions = 1;
  static final int menuHelp = 2;
  static final int menuAbout = 3;
  static final int menuExit = 4;
  static final int cellFive = 5;

  static final int cellSix = 6;
  static final int cellSeven = 7;
  static final int menuImageX = 8;
  static final int cellNine = 9;
  static final int cellTen = 10;
  static final int cellEleven = 11;
  static final int cellTwelve = 12;
  static final int cellThirteen = 13;
  static final int cellFourteen = 14;
  static final int digitSpacing = 8;
  static final int menuImageY = 30;
  static final int menuTextX = 55;
  static final int playerSymbol = 3;
  static final int computerSymbol = 2;
  static final int emptySymbol = 3;
  static final int menuItemCount = 5;
  static final int selectionMarker = 7;

  static final int boardCellSize = 21;

  /**
   * These are the fixed screen dimensions MenuCanvas uses to clear the screen and vertically
   * center the menu.
   */
  static final int screenWidth = 176;
  static final int screenHeight = 208;

  public GameMidlet()
  {
  	 instance = this;

    try
    {
      logoImage = Image.createImage("/b.png");
    }
    catch (Exception e)
    {
      logoImage = null;
    }
    
    sprites = loadImages("g");

    settings = new SettingsStore();
  }

  /**
   * A new canvas each time means the selection always restarts at the first entry.
   */
  static void showMenu()
  {
    MenuCanvas menu = new MenuCanvas();
    Display.getDisplay(instance).setCurrent(menu);
  }

  static void showRules()
  {
    AboutForm form = new AboutForm(instructionsLabel, aboutText);
    Display.getDisplay(instance).setCurrent(form);
  }

  static void showAbout()
  {
    AboutForm form = new AboutForm(aboutLabel, copyrightText);
    Display.getDisplay(instance).setCurrent(form);
  }

  static void showGame()
  {
    BoardCanvas board = new BoardCanvas();
    // The game is reset before the canvas becomes visible.
    board.resetGame();
    Display.getDisplay(instance).setCurrent(board);
  }

  static void showOptions()
  {
    OptionsForm form = new OptionsForm();
    Display.getDisplay(instance).setCurrent(form);
  }

  public void startApp()
  {
    showMenu();
  }

  public void pauseApp()
  {
  }

  protected void destroyApp(boolean unconditional)
  {
  }

  static void exitGame()
  {
    // Settings are written before notifyDestroyed so the tallies and options survive the exit.
    settings.saveSettings();
    instance.destroyApp(true);
    instance.notifyDestroyed();
  }

  /**
   * The stream format is one signed byte holding the image count, then that many big-endian short
   * lengths, then the image bytes back to back. For example, a count of 2 with lengths 300 and 450
   * reads 300 bytes and then 450 bytes. IO errors are ignored: a failed count read leaves 0 and
   * yields an empty array, and a failed length read leaves that length at 0.
   */
  static Image[] loadImages(InputStream stream)
  {
    DataInputStream data = new DataInputStream(stream);
    byte count = 0;
    try
    {
      count = data.readByte();
    }
    catch (IOException ignoredException)
    {
    }
    Image[] imageList = new Image[count];
    short[] lengths = new short[count];
    for (int i = 0; i < count; i++)
      try
      {
        lengths[i] = data.readShort();
      }
      catch (IOException ignoredException)
      {
      }
    for (int i = 0; i < count; i++)
    {
      byte[] buffer = new byte[lengths[i]];
      try
      {
        data.readFully(buffer);
      }
      catch (IOException ignoredException)
      {
      }
      imageList[i] = Image.createImage(buffer, 0, lengths[i]);
    }

    return imageList;
  }

  public static Image[] loadImages(String name)
  {
  	// Because the path starts with "/", it resolves from the resource root, so "g" loads "/g.bin".
  	return loadImages(name.getClass().getResourceAsStream("/" + name + ".bin"));
  }

  /**
   * The digit image is a strip of ten glyphs side by side. The value is drawn zero-padded with the
   * most significant digit first. For example, value 42 with count 3 gives 42/100=0, then 42/10=4
   * with remainder 2, then 2, which prints "042". count must be 1 to 4 to fit the divisors table,
   * and value must be below 10^count so each digit indexes a glyph 0 to 9.
   */
  static void drawDigits(int value, int count, Graphics g, Image digit,
                                int x, int y)
  {
    int[] divisors = {
        1, 10, 100, 1000
    };
    // This local width of one glyph shadows the static digitSpacing of 8.
    int digitSpacing = digit.getWidth() / 10;
    int saveClipX = g.getClipX();
    int saveClipY = g.getClipY();
    int saveClipW = g.getClipWidth();
    int saveClipH = g.getClipHeight();
    for (int i = count; i > 0; i--)
    {
      int digitValue = value / divisors[i - 1];
      value -= digitValue * divisors[i - 1];
      // The clip is one glyph wide. The strip is shifted left by digit times glyph width so only
      // the wanted glyph shows in the window.
      g.setClip(x, y, digitSpacing, digit.getHeight());
      g.drawImage(digit, x - digitValue * digitSpacing, y, GameMidlet.anchorTopLeft);
      x += digitSpacing + 1;
    }
    // The caller's clip is restored, since every digit narrowed it.
    g.setClip(saveClipX, saveClipY, saveClipW, saveClipH);
  }

  static void drawCentered(Graphics g, Image img, int cx, int cy)
  {
    // Integer halving means odd-sized images sit half a pixel up and left of true center.
    g.drawImage(img, cx - img.getWidth() / 2, cy - img.getHeight() / 2,
                GameMidlet.anchorTopLeft);
  }

  static void drawShadowText(String text, Graphics g, int offsetX, int offsetY)
  {
    // The grey copy is drawn one pixel down and right first so the white text overlays it. The
    // Graphics color is left white afterwards.
    g.setColor(84, 84, 84);
    g.drawString(text, offsetX + 1, offsetY + 1, GameMidlet.anchorTopLeft);
    g.setColor(255, 255, 255);
    g.drawString(text, offsetX, offsetY, GameMidlet.anchorTopLeft);
  }
}
