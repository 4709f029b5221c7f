/*
 * Drives the MIDlet as MicroEmulator's Headless runner runs it, pressing keys and sending commands
 * as a user would, then reads the MIDlet's fields by reflection. startMidlet starts a fresh MIDlet
 * before each test and waits for the menu; keys sends codes and waits for a callSerially marker,
 * so assertions run after the event thread has handled them. Settings are checked twice: in memory
 * through GameMidlet's static settings, and as saved through a newly built SettingsStore.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.ItemStateListener;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Each job through the MIDlet as MicroEmulator runs it. The MIDlet's classes
 * come from the emulator's class loader, so their state is read by reflection.
 */
public class GameMidletTest
{
  /**
   * 50 to 56 are the MIDP codes of the number keys 2, 4, 5, 6 and 8; -6 and -7 are the left and
   * right soft keys.
   */
  static final int KEY_2 = 50, KEY_4 = 52, KEY_5 = 53, KEY_6 = 54, KEY_8 = 56, SOFT_LEFT = -6, SOFT_RIGHT = -7;

  /**
   * Set in startMidlet; get with a String owner and storedSettings load classes through it, so
   * they work only after setup.
   */
  ClassLoader midletLoader;

  @Before
  public void startMidlet()
  {
    Headless.main(new String[] {"GameMidlet"});
    // Polls for up to 20 seconds rather than assuming the menu is on screen when main returns.
    await(() -> shows("MenuCanvas"));
    midletLoader = current().getClass().getClassLoader();
  }

  // --- helpers ---

  static DisplayAccess display()
  {
    return MIDletBridge.getMIDletAccess().getDisplayAccess();
  }

  static Displayable current()
  {
    return display().getCurrent();
  }

  static boolean shows(String className)
  {
    // Before a MIDlet is running getMIDletAccess is null, so shows answers false instead of
    // throwing.
    Displayable d = MIDletBridge.getMIDletAccess() == null ? null : current();
    return d != null && d.getClass().getName().equals(className);
  }

  static void await(BooleanSupplier condition)
  {
    // Polls every 10 ms and fails with "timed out" once 20 seconds have passed.
    long end = System.currentTimeMillis() + 20000;
    while (!condition.getAsBoolean())
    {
      assertTrue("timed out", System.currentTimeMillis() < end);
      try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }
  }

  /** Sends the keys, then waits until the event thread has handled them. */
  static void keys(int... codes)
  {
    for (int code : codes)
      display().keyPressed(code);
    // A one-element array lets the lambda change the flag.
    boolean[] handled = {false};
    // The runnable is serialized with the key events queued ahead of it, so once it sets the flag
    // those keys have been processed.
    display().getDisplay().callSerially(() -> handled[0] = true);
    await(() -> handled[0]);
  }

  /** A field of an object, or a static field of the MIDlet class named by a String. */
  Object get(Object owner, String name)
  {
    try
    {
      // A String owner names a class loaded by the MIDlet's loader, whose static field is read
      // with a null instance.
      Class<?> c = owner instanceof String ? midletLoader.loadClass((String) owner) : owner.getClass();
      Field f = c.getDeclaredField(name);
      f.setAccessible(true);
      return f.get(owner instanceof String ? null : owner);
    }
    catch (Exception e)
    {
      // Wrapped unchecked so lambdas passed to await can call get.
      throw new RuntimeException(e);
    }
  }

  void set(Object owner, String name, Object value) throws Exception
  {
    // Uses getDeclaredField, so only fields declared on the owner's own class are found.
    Field f = owner.getClass().getDeclaredField(name);
    f.setAccessible(true);
    f.set(owner, value);
  }

  int intOf(Object owner, String name)
  {
    return (Integer) get(owner, name);
  }

  Object settings()
  {
    return get("GameMidlet", "settings");
  }

  /** What the record store holds, read as the next start reads it. */
  Object storedSettings() throws Exception
  {
    return midletLoader.loadClass("SettingsStore").getConstructor().newInstance();
  }

  int[] cells(Object canvas)
  {
    // The canvas's GameBoard, then its cell array; reflection returns the live array, so later
    // awaits see stones as they land.
    return (int[]) get(get(canvas, "board"), "board");
  }

  static int count(int[] cells, int value)
  {
    int n = 0;
    for (int i = 0; i < GameBoard.BOARD_SIZE * GameBoard.BOARD_SIZE; i++)
      if (cells[i] == value)
        n++;
    return n;
  }

  void openMenuItem(int downs)
  {
    // Counts down from the first menu item, where each test's fresh menu starts.
    for (int i = 0; i < downs; i++)
      keys(KEY_8);
    keys(KEY_5);
  }

  // --- the jobs ---

  @Test
  public void menuMovesWrapsAndOpens()
  {
    Object menu = current();
    // From the first item, 2 wraps to index 4, the last of five, and 8 wraps back to 0.
    keys(KEY_2);
    assertEquals(4, intOf(menu, "selectedIndex"));
    keys(KEY_8);
    assertEquals(0, intOf(menu, "selectedIndex"));
    keys(KEY_8);
    assertEquals(1, intOf(menu, "selectedIndex"));
    keys(SOFT_RIGHT);
    await(() -> shows("OptionsForm"));
  }

  @Test
  public void gamePlacesRepliesWinsAndStartsNewRound() throws Exception
  {
    keys(KEY_5);
    await(() -> shows("BoardCanvas"));
    Object canvas = current();
    // The sides are static fields of BoardCanvas.
    int human = intOf("BoardCanvas", "humanSide");
    int computer = intOf("BoardCanvas", "computerSide");
    int[] cells = cells(canvas);

    // 5 again on a free cell while the move is still running starts no second move
    keys(KEY_5, KEY_6, KEY_5);
    // The first 5 places the human stone at the starting cursor (9,9); the wait ends only after
    // the computer's single reply, once the worker is cleared and the turn is back with the human.
    await(() -> cells[GameBoard.index(9, 9)] == human && count(cells, computer) == 1
        && get(canvas, "worker") == null && intOf("BoardCanvas", "turn") == human);
    assertEquals(1, count(cells, human));

    // four of the human's stones on row 2, then the fifth at column 7 with the keys
    Object board = get(canvas, "board");
    for (int col = 3; col < 7; col++)
      board.getClass().getMethod("placeStone", int.class, int.class)
          .invoke(board, GameBoard.index(2, col), human);
    // Enough presses of 2 and 4 to bring the cursor to row 0, column 0 from anywhere, so two 8s
    // and seven 6s land on (2,7).
    for (int i = 0; i < 19; i++)
      keys(KEY_2, KEY_4);
    keys(KEY_8, KEY_8);
    for (int i = 0; i < 7; i++)
      keys(KEY_6);
    keys(KEY_5);
    // A gameState equal to the human's side marks the human's win.
    await(() -> intOf("BoardCanvas", "gameState") == human);

    Vector line = (Vector) get(canvas, "highlighted");
    assertEquals(5, line.size());
    for (int col = 3; col <= 7; col++)
      assertTrue(line.contains(GameBoard.index(2, col)));
    assertEquals(1, intOf(canvas, "humanScore"));
    assertEquals(0, intOf(canvas, "computerScore"));
    assertEquals(1, intOf(settings(), "humanWins"));
    // The win was written to the record store as it happened.
    assertEquals(1, intOf(storedSettings(), "humanWins"));

    // After a win, 5 starts a new round: gameState -1 and an empty board, checked without waiting
    // because keys already did.
    keys(KEY_5);
    assertEquals(-1, intOf("BoardCanvas", "gameState"));
    assertEquals(0, count(cells, human) + count(cells, computer));
  }

  @Test
  public void optionsAreKeptAndTheComputerMayOpen() throws Exception
  {
    openMenuItem(1);
    await(() -> shows("OptionsForm"));
    Object form = current();
    // "тяжело" with the form's own keys; "мобила" as the form's listener hears of it
    keys(-2, -5);
    ChoiceGroup firstMove = (ChoiceGroup) get(form, "firstMoveGroup");
    // setSelectedIndex notifies no ItemStateListener, so the test calls itemStateChanged as the
    // form would hear of a user's choice.
    firstMove.setSelectedIndex(0, true);
    ((ItemStateListener) form).itemStateChanged(firstMove);
    assertEquals(2, intOf(settings(), "level"));
    assertEquals(1, intOf(settings(), "firstMove"));
    // Both choices are saved at once, before leaving the form.
    assertEquals(2, intOf(storedSettings(), "level"));
    assertEquals(1, intOf(storedSettings(), "firstMove"));

    set(settings(), "level", 0);
    display().commandAction(new Command(GameMidlet.backLabel, Command.BACK, 1), (Displayable) form);
    await(() -> shows("MenuCanvas"));
    assertEquals(0, intOf(storedSettings(), "level"));

    keys(KEY_5);
    await(() -> shows("BoardCanvas"));
    int[] cells = cells(current());
    assertEquals(2, intOf("BoardCanvas", "computerSide"));
    // With firstMove 1 the computer plays side 2 and opens at (9,9) with the board's only stone.
    assertEquals(2, cells[GameBoard.index(9, 9)]);
    assertEquals(1, count(cells, 2) + count(cells, 1));
  }

  @Test
  public void helpAndAboutShowTheirTitlesAndGoBack()
  {
    // Menu items 2 and 3 both open an AboutForm, told apart by their titles.
    String[] titles = {GameMidlet.instructionsLabel, GameMidlet.aboutLabel};
    for (int i = 0; i < 2; i++)
    {
      openMenuItem(2 + i);
      await(() -> shows("AboutForm"));
      assertEquals(titles[i], current().getTitle());
      display().commandAction(new Command(GameMidlet.backLabel, Command.OK, 1), current());
      await(() -> shows("MenuCanvas"));
    }
  }

  @Test
  public void exitSavesAndDestroysTheMidlet() throws Exception
  {
    Object midlet = MIDletBridge.getCurrentMIDlet();
    set(settings(), "computerWins", 7);
    // 2 wraps to the last menu item; its 5 is sent directly and the wait is for the running MIDlet
    // to change.
    keys(KEY_2);
    display().keyPressed(KEY_5);
    await(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    assertEquals(7, intOf(storedSettings(), "computerWins"));
  }

  @Test
  public void softKeyInAGameGoesBackToTheMenu()
  {
    keys(KEY_5);
    await(() -> shows("BoardCanvas"));
    Object canvas = current();
    keys(SOFT_LEFT);
    await(() -> shows("MenuCanvas"));
    // The canvas records closing itself while the same MIDlet keeps running.
    assertTrue((Boolean) get(canvas, "localClose"));
    assertEquals("GameMidlet", MIDletBridge.getCurrentMIDlet().getClass().getName());
    keys(KEY_5);
    // The next game builds a new BoardCanvas instead of reusing the closed one.
    await(() -> shows("BoardCanvas") && current() != canvas);
  }

  @Test
  public void settingsStartWithDefaultsAndLoadWhatWasSaved() throws Exception
  {
    Object saved = settings();
    // Defaults of a first start: level 1, firstMove 2.
    assertEquals(1, intOf(saved, "level"));
    assertEquals(2, intOf(saved, "firstMove"));
    set(saved, "level", 2);
    set(saved, "humanWins", 3);
    saved.getClass().getMethod("saveSettings").invoke(saved);
    Object loaded = storedSettings();
    assertEquals(2, intOf(loaded, "level"));
    assertEquals(3, intOf(loaded, "humanWins"));
  }
}
