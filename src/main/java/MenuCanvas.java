/*
 * This full-screen menu lists the GameMidlet menu entries and opens the chosen screen. Up or 2 and
 * down or 8 move selectedIndex with wraparound, repainting each time. Fire, 5 or either soft key
 * opens the entry at selectedIndex through the GameMidlet show methods or exitGame. paint clears
 * the screen black, draws the logo and the first sprite, then draws the entries as shadowed text
 * in a vertically centered column, with the selected one bracketed by "<" and ">".
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MenuCanvas extends FullCanvas
{
  public int selectedIndex = 0;
  private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                                   Font.SIZE_SMALL);
  private int fontHeight = font.getHeight();

  protected void showNotify()
  {
    repaint();
  }

  protected void keyPressed(int keyPressed)
  {
    // 999 matches no game action, so soft keys are recognized only through the keyPressed rewrite
    // to KEY_NUM5.
    int gameCode = 999;
    switch (keyPressed)
    {
      // both soft keys act as select
      case FullCanvas.KEY_SOFTKEY1:
      case FullCanvas.KEY_SOFTKEY2:
        keyPressed = Canvas.KEY_NUM5;
        break;
      default:
        gameCode = getGameAction(keyPressed);
    }
    if ((gameCode == Canvas.DOWN) || (keyPressed == Canvas.KEY_NUM8))
    {
      // Moving past the last entry (index 4) wraps to 0, and moving up from 0 wraps to 4.
      if (selectedIndex < GameMidlet.menuItems.length - 1)
        selectedIndex++;
      else
        selectedIndex = 0;
      repaint();
      return;
    }
    if ((gameCode == Canvas.UP) || (keyPressed == Canvas.KEY_NUM2))
    {
      if (selectedIndex > 0)
        selectedIndex--;
      else
        selectedIndex = GameMidlet.menuItems.length - 1;
      repaint();
      return;
    }
    else if ((gameCode == Canvas.FIRE) || (keyPressed == Canvas.KEY_NUM5))
      switch (selectedIndex)
      {
        case GameMidlet.menuNewGame:
          GameMidlet.showGame();
          break;
        case GameMidlet.menuOptions:
          GameMidlet.showOptions();
          break;
        case GameMidlet.menuHelp:
          GameMidlet.showRules();
          break;
        case GameMidlet.menuExit:
          GameMidlet.exitGame();
          break;
        case GameMidlet.menuAbout:
          GameMidlet.showAbout();
      }
  }

  public void paint(Graphics g)
  {
    g.setFont(font);
    g.setColor(0, 0, 0);
    g.fillRect(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight);
    g.drawImage(GameMidlet.logoImage, 0, 0, GameMidlet.anchorTopLeft);
    g.drawImage(GameMidlet.sprites[0], GameMidlet.menuImageX, GameMidlet.menuImageY,
                GameMidlet.anchorTopLeft);
    
    // Each row takes fontHeight plus 2 pixels, and the block is centered. For example, a font
    // height of 14 gives (208 - 16*5)/2 = 64 for the first row.
    int textY = (GameMidlet.screenHeight - (fontHeight + 2) * GameMidlet.menuItems.length) / 2;
    // Entry text starts after the width of "<" so names line up whether or not they are marked.
    int selectionX = GameMidlet.menuTextX + font.stringWidth("<");
    for (int i = 0; i < GameMidlet.menuItems.length; i++)
    {
    	if (i == selectedIndex)
	      GameMidlet.drawShadowText("<", g, GameMidlet.menuTextX, textY);
      GameMidlet.drawShadowText(GameMidlet.menuItems[i] +
      	(i == selectedIndex ? ">" : ""), g, selectionX, textY);
      textY += fontHeight + 2;
    }
  }
}
