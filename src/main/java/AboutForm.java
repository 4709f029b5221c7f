/*
 * Shows a titled text screen with one back command that returns to the game menu. When the title
 * is GameMidlet.aboutLabel, a centred logo image goes above the text.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

public class AboutForm extends Form implements CommandListener{

	public AboutForm(String title,String text)
	{
	  super(title);

      this.addCommand(new Command(GameMidlet.backLabel,Command.OK,1));

	  if (title==GameMidlet.aboutLabel)
      {
  	  // If the image is missing or cannot be loaded, it is ignored and the text still shows.
  	  try
        {
          Image img = Image.createImage("/l.png");
          ImageItem item = new ImageItem("",img,Item.LAYOUT_CENTER,"");
          append(item);
        } catch (Throwable e){};
      }
      append ( new StringItem("",text));
      setCommandListener(this);
    }

    public void commandAction( Command cmd,Displayable disp )
      {
      GameMidlet.showMenu();
      }
}
