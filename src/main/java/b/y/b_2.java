/*
 * Writes and reads keyed fields in a Parcel between a start and an end position. To write, l opens
 * a field with an int length placeholder followed by the int key, and a fills in the open field's
 * length. l calls a first, so each new field closes the one before, and the last field needs an
 * explicit call to a. To read, h walks from header to header starting at j, and b creates a nested
 * instance over a narrower range with the prefix indented by two spaces.
 */
package b.y;

import android.os.Parcel;
import android.util.SparseIntArray;

import java.lang.reflect.Method;

public class b_2
  extends a_2
{
  public final int g;
  /**
   * Key of the field being written; it stays -1 until l is first called, which makes a do nothing.
   */
  public int i = -1;
  /**
   * Key of the last header read by h, -1 before any.
   */
  public int k = -1;
  public final String h;
  public final Parcel e;
  /**
   * Read position of the next field header, starting at the range start.
   */
  public int j = 0;
  /**
   * Parcel position of each written field's placeholder, keyed by field key.
   */
  public final SparseIntArray d_5 = new SparseIntArray();
  public final int f;
  
  // Opens a field: a placeholder for its length followed by its key
  @Override
  public void l(int key)
  {
    a();
    i = key;
    d_5.put(key, e.dataPosition());
    e.writeInt(0);
    e.writeInt(key);
  }
  
  public b_2(Parcel parcel)
  {
    this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new b.g.a_2<String, Method>(), new b.g.a_2<String, Method>(), new b.g.a_2<String, Class>());
  }
  
  public b_2(Parcel parcel, int startPos, int endPos, String prefix, b.g.a_2<String, Method> writeMethods, b.g.a_2<String, Method> readMethods, b.g.a_2<String, Class> types)
  {
    super(writeMethods, readMethods, types);
    this.e = parcel;
    this.f = startPos;
    this.g = endPos;
    j = startPos;
    this.h = prefix;
  }
  
  // Writes the length of the open field into its placeholder
  @Override
  public void a()
  {
    int headerPos = this.i;
    if (headerPos >= 0)
    {
      int i = d_5.get(headerPos);
      int j = e.dataPosition();
      e.setDataPosition(i);
      // The length counts from the placeholder, so it includes the 8 header bytes: a field opened
      // at 100 with 12 payload bytes ends at 120 and stores 20.
      e.writeInt(j - i);
      e.setDataPosition(j);
    }
  }
  
  @Override
  public a_2 b()
  {
    Parcel localParcel1 = e;
    int position = localParcel1.dataPosition();
    int end;
    // When nothing has been read yet, the child reaches to this instance's end; otherwise it stops
    // at the next field header.
    if (j == f) {
      end = g;
    } else {
      end = j;
    }
    Parcel localParcel2 = localParcel1;
    return new b_2(localParcel2, position, end, h + "  ", a, b, c);
  }
  
  // Skips from field header to field header until the given key is reached
  @Override
  public boolean h(int key)
  {
    boolean bool = true;
    for (;;)
    {
      int position = j;
      if (position >= g) {
        break;
      }
      if (k == key) {
        return true;
      }
      String str1 = String.valueOf(k);
      String str2 = String.valueOf(key);
      // Keys are compared as decimal strings. A current key of 3 and a wanted key of 12 gives "3"
      // after "12" and returns false, while a current key of 10 and a wanted key of 9 keeps
      // scanning.
      if (str1.compareTo(str2) > 0) {
        return false;
      }
      e.setDataPosition(j);
      int length = e.readInt();
      k = e.readInt();
      // Stepping by the stored length lands on the next header (100 + 20 = 120) and leaves the
      // parcel just after the key, at the field's payload.
      j = (length + j);
    }
    if (k != key) {
      bool = false;
    }
    return bool;
  }
}
