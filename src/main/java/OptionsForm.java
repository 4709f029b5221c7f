/*
 * This form edits the difficulty level and who moves first, seeded from GameMidlet.settings. Every
 * choice change is written straight into the settings and saved. Back saves once more and returns
 * to the menu. The level choice index maps directly to settings.level, while the first-move index
 * is translated to the stored codes 1 and 2.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

public class OptionsForm extends Form implements CommandListener, ItemStateListener
{
  ChoiceGroup levelGroup;
  ChoiceGroup firstMoveGroup;

  public OptionsForm()
  {
    super(GameMidlet.menuItems[GameMidlet.menuOptions]);
    addCommand(new Command(GameMidlet.backLabel, Command.BACK, 1));

    levelGroup = new ChoiceGroup(GameMidlet.levelLabel,
                                 ChoiceGroup.EXCLUSIVE);
    levelGroup.append(GameMidlet.easyLevelLabel, null);
    levelGroup.append(GameMidlet.normalLevelLabel, null);
    levelGroup.append(GameMidlet.hardLevelLabel, null);
    // The choice index 0 to 2 is the level value itself. It is also the starting level from which
    // the computer-move search steps down.
    levelGroup.setSelectedIndex(GameMidlet.settings.level, true);
    append(levelGroup);
    firstMoveGroup = new ChoiceGroup(GameMidlet.firstMoveLabel,
                                     ChoiceGroup.EXCLUSIVE);
    firstMoveGroup.append(GameMidlet.mobileFirstLabel, null);
    firstMoveGroup.append(GameMidlet.humanFirstLabel, null);
    // firstMove is stored as 1 (mobile first) or 2 (human first)
    firstMoveGroup.setSelectedIndex(GameMidlet.settings.firstMove == 2
                                        ? 1
                                        : 0, true);
    append(firstMoveGroup);
    setItemStateListener(this);
    setCommandListener(this);
  }

  public void commandAction(Command command, Displayable disp)
  {
    switch (command.getCommandType())
    {
      // Back is the only command added, so it is the only case handled.
      case Command.BACK:
        GameMidlet.settings.saveSettings();
        GameMidlet.showMenu();
    }
  }

  public void itemStateChanged(Item item)
  {
    // Only the changed group's value is written, but the full settings record is saved after every
    // change.
    if (item == levelGroup)
      GameMidlet.settings.level = levelGroup.getSelectedIndex();
    if (item == firstMoveGroup)
      switch (firstMoveGroup.getSelectedIndex())
      {
        case 0: // mobile moves first
          GameMidlet.settings.firstMove = 1;
          break;
        case 1: // human moves first
          GameMidlet.settings.firstMove = 2;
      }
    GameMidlet.settings.saveSettings();
  }
}
