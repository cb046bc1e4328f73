import com.herocraft.sdk.android.jh;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Reads a .pak: an int entry count, then per entry its name and variant (UTF) and an int length
 * of PNG bytes. A broken pack keeps the entries read before the break. Images are decoded when
 * asked for; closeEntry drops an entry's bytes.
 */
public class ImagePack
{
  private Hashtable entries = new Hashtable();

  public ImagePack(InputStream in)
  {
    DataInputStream data = new DataInputStream(in);
    try
    {
      int count = data.readInt();
      for (int i = 0; i < count; i++)
      {
        String key = data.readUTF() + "/" + data.readUTF();
        byte[] png = new byte[data.readInt()];
        data.readFully(png);
        entries.put(key, png);
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    com.herocraft.sdk.android.a.a(data);
  }

  /**
   * Returns null when the pack has no such entry or its bytes are no image.
   */
  public jh getImage(String entry, String variant)
  {
    byte[] png = (byte[])entries.get(entry + "/" + variant);
    try
    {
      return png == null ? null : jh.a(png, 0, png.length);
    }
    catch (IOException e)
    {
      return null;
    }
  }

  public void closeEntry(String entry)
  {
    String prefix = entry + "/";
    Object[] keys = entries.keySet().toArray();
    for (int i = 0; i < keys.length; i++)
      if (((String)keys[i]).startsWith(prefix))
        entries.remove(keys[i]);
  }
}
