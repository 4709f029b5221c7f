import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

public class AboutForm extends Form implements CommandListener{

	public AboutForm(String appName,String ab)
	{
	  super(appName);

      this.addCommand(new Command("Назад",Command.OK,1));

	  if (appName=="Об Игре")
      {
  	  try
        {
          Image img = Image.createImage("/l.png");
          ImageItem item = new ImageItem("",img,Item.LAYOUT_CENTER,"");
          append(item);
        } catch (Throwable e){};
      }
      append ( new StringItem("",ab));
      setCommandListener(this);
    }

    public void commandAction( Command cmd,Displayable disp )
      {
      GameMidlet.showMenu();
      }
}
