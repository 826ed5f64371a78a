package compoundfile;

import app.io.CompoundStorage;
import app.io.RandomAccessStream;
import app.io.ReferenceCounted;
import app.io.SeekableReader;

import com.mirafen.util.BufferBase;

/**
 * An application can call CompoundStorageFactory to create a compound storage object.
 *
 * A compound storage object is an object which provides access to a root storage that exists
 * within a compound document file or creates a new compound document file and provides access
 * to a root storage in that file.
 */
public final class CompoundStorageFactory
  extends BufferBase
  implements ReferenceCounted
{
  /**
   * The signatures expected at the start of a compound document.
   */
  static final byte[][] SIGNATURES = new byte[][] { 
    { -48, -49, 17, -32, -95, -79, 26, -31 },
    { 14, 17, -4, 13, -48, -49, 17, -32 }
  };
  
  private CompoundStorageFactory() {}
  
  /**
   * Opens an existing compound document file in the stream provided.
   * 
   * @param reader              Provides access to open the compound document file.
   * @param flags               Option bits for the access mode.
   * @return                    A CompoundStorage object which provides access to the compound document as a root storage object.
   * @throws Exception          An error occurred opening or reading the file.
   */
  public static CompoundStorage openStorage(SeekableReader reader, int flags)
    throws Exception
  {
    // No writer is passed, so any write goes through the null output.
    return newStorage(new CompoundFile(reader, null, flags));
  }
  
  /**
   * Creates a new, empty compound document file in the stream provided.
   *
   * @param stream              The stream where the compound document file will be created.
   * @param flags               Option bits for the access mode.
   * @return                    A CompoundStorage object which provides access to the empty compound document.
   * @throws Exception          An error occurred creating the new compound document.
   */
  public static CompoundStorage createStorage(RandomAccessStream stream, int flags)
    throws Exception
  {
    // Bit 0x1000 makes CompoundFile build a new file in the stream.
    return newStorage(new CompoundFile(stream, stream, flags | 0x1000));
  }
  
  private static CompoundStorage newStorage(CompoundFile file)
    throws Exception
  {
    HslColor storage = new HslColor(file.directory, file, 0, file.readOnly, file.writable);
    // Drops the reference the file starts with. If the count reaches zero on a writable file,
    // release saves it.
    file.release();
    return storage;
  }
  
  /**
   * Checks a data buffer to see if it is the start of a compound document.
   * @param data              The data to check.
   * @param len               The length of the data to check.
   * @return                  true if the data appears to be a compound document file.
   */
  public static boolean isCompoundDoc(byte[] data, int len)
  {
    // Each signature is tried in turn, and a matching prefix counts. len 0 returns true. data must
    // hold at least the smaller of len and 8 bytes.
    for (int sig = 0;; sig++)
    {
      for (int pos = 0;; pos++)
      {
        if (pos == len || pos == SIGNATURES[sig].length) {
          return true;
        }
        if (SIGNATURES[sig][pos] != data[pos]) {
          break;
        }
      }
      // Only two signatures exist, so a mismatch on the second ends the search.
      if (sig >= 1) {
        return false;
      }
    }
  }
}
