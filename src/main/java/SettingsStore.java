/*
 * The five settings fields persist as one record in the record store named by
 * GameMidlet.recordStoreName. The record is written as int level, int firstMove, boolean sound,
 * then the human and computer win counts, and it is read back in the same order. The constructor
 * loads the record. If loading fails, it uses level 1 and firstMove 2 and creates the store,
 * adding a record only when the store has none. saveSettings overwrites record id 1, and each
 * method opens and closes the store itself.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class SettingsStore
{
  int level;
  int firstMove;
  boolean soundEnabled;
  int humanWins;
  int computerWins;

  public SettingsStore()
  {
    // loadSettings returns false on any exception, such as a missing store, no record or truncated
    // data. The fields then get defaults, and the win counts stay 0.
    if (loadSettings())
      return;
    level = 1;
    firstMove = 2;
    initStore();
  }

  /**
   * store is null when opening failed, and errors on close are ignored.
   */
  private static void closeStore(RecordStore store)
  {
    if (store != null)
      try
      {
        store.closeRecordStore();
      }
      catch (Exception ignoredException)
      {
      }
  }

  private void initStore()
  {
    RecordStore store = null;
    try
    {
      store = RecordStore.openRecordStore(GameMidlet.recordStoreName, true);
      // Adding only to an empty store avoids a second record. The first record added to a record
      // store gets id 1, which is the id saveSettings overwrites.
      if (store.getNumRecords() == 0)
      {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dataStream = new DataOutputStream(out);
        dataStream.writeInt(level);
        dataStream.writeInt(firstMove);
        dataStream.writeBoolean(soundEnabled);
        dataStream.writeInt(humanWins);
        dataStream.writeInt(computerWins);
        store.addRecord(out.toByteArray(), 0, out.toByteArray().length);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      closeStore(store);
    }
  }

  public boolean loadSettings()
  {
    RecordStore store = null;
    try
    {
      store = RecordStore.openRecordStore(GameMidlet.recordStoreName, false);
      // The method reads whichever record the enumeration yields first. nextRecordId throws when
      // the store is empty, which makes loading fail.
      RecordEnumeration enumerator = store.enumerateRecords(null, null, false);
      int recordId = enumerator.nextRecordId();
      byte[] recordData = store.getRecord(recordId);
      DataInputStream dataStream = new DataInputStream(
          new ByteArrayInputStream(recordData));
      level = dataStream.readInt();
      firstMove = dataStream.readInt();
      soundEnabled = dataStream.readBoolean();
      humanWins = dataStream.readInt();
      computerWins = dataStream.readInt();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return false;
    }
    finally
    {
      closeStore(store);
    }
    return true;
  }

  public void saveSettings()
  {
    RecordStore store = null;
    try
    {
      // The store is opened without creating it, so if it is absent, the exception is logged and
      // nothing is saved.
      store = RecordStore.openRecordStore(GameMidlet.recordStoreName, false);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      DataOutputStream dataStream = new DataOutputStream(out);
      dataStream.writeInt(level);
      dataStream.writeInt(firstMove);
      dataStream.writeBoolean(soundEnabled);
      dataStream.writeInt(humanWins);
      dataStream.writeInt(computerWins);
      store.setRecord(1, out.toByteArray(), 0, out.toByteArray().length);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      closeStore(store);
    }
  }
}
