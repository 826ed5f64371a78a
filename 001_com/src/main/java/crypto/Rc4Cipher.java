package crypto;

import com.mirafen.util.BufferBase;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;

/** RC4 stream cipher. */
public class Rc4Cipher extends BufferBase implements StreamCipher, Cloneable
{
  @Override
  public void copy(BufferKey src, CopyContext ctx)
  {
    // State is copied into this object's own array, and the key gets a fresh array, so later edits
    // to the source's key array do not reach this copy.
    Rc4Cipher other = (Rc4Cipher) src;

    iIndex = other.iIndex;
    jIndex = other.jIndex;
    System.arraycopy(other.state, 0, state, 0, state.length);
    key = new byte[other.key.length];
    System.arraycopy(other.key, 0, key, 0, key.length);
    keyLength = other.keyLength;
  }


  /** Runs the key schedule with the first <code>keyLen</code> bytes of <code>key</code>. */
  public void init(byte key[], int keyLen)
  {
    // The key array is kept by reference; reset reruns the schedule from it, so changing the array
    // afterwards changes what reset produces.
    this.key = key;
    keyLength = keyLen;

    for (iIndex = 0; iIndex < 256; iIndex++)
      state[iIndex] = (byte)iIndex;

    jIndex = 0;
    for (iIndex = 0; iIndex < 256; iIndex++)
    {
      // State and key bytes are signed, but masking the sum with 0xff still yields the correct
      // index modulo 256. keyLen must be positive, or % throws ArithmeticException.
      jIndex = (jIndex + state[iIndex] + key[iIndex % keyLen]) & 0xff;
      byte t = state[iIndex];
      state[iIndex] = state[jIndex];
      state[jIndex] = t;
    }

    // Both indices restart at 0 so the keystream begins at its first byte.
    jIndex = 0;
    iIndex = 0;
  }


  /** Cycles internal state */
  public void cycle(int cnt)
  {
    byte t;
    for (int i = 0; i < cnt; i++)
    {
      // Advances the state exactly as encrypt does but discards the output; cycle(n) skips n
      // keystream bytes.
      iIndex = (iIndex + 1) & 0xff;
      jIndex = (jIndex + state[iIndex]) & 0xff;
      t = state[iIndex];
      state[iIndex] = state[jIndex];
      state[jIndex] = t;
    }
  }


  /**
   * Encrypts the byte array <code>Data</code> starting from index
   * <code>begin</code> and ending before index <code>end</code> using the Rc4
   * algorithm.
   *
   * @param Data  the <code>byte[]</code> array to encrypt.
   * @param begin the index to begin encryption.
   * @param end   the <code>int</code> index to end encryption (exclusive).
   */
  public void encrypt(byte Data[], int begin, int end)
  {
    byte t;
    for (int k = begin; k < end; k++)
    {
      iIndex = (iIndex + 1) & 0xff;
      jIndex = (jIndex + state[iIndex]) & 0xff;
      t = state[iIndex];
      state[iIndex] = state[jIndex];
      state[jIndex] = t;
      // XOR with the keystream, which is why decrypt is the same operation.
      Data[k] ^= state[(state[iIndex] + state[jIndex]) & 0xff];
    }
  }


  /**
   * Decrypts the byte array <code>Data</code> starting from index
   * <code>begin</code> and ending before index <code>end</code>; same as
   * {@link #encrypt(byte[], int, int)}.
   *
   * @param Data  the <code>byte[]</code> array to decrypt.
   * @param begin the index to begin decryption.
   * @param end   the <code>int</code> index to end decryption (exclusive).
   */
  public void decrypt(byte Data[], int begin, int end)
  {
    encrypt(Data, begin, end);
  }


  /**
   * Does nothing; the position does not change.
   */
  @Override
  public void seek(int ind)
  {
  }


  public void reset()
  {
    // Requires an earlier init or copy; otherwise key is null.
    init(key, keyLength);
  }


  @Override
  public CloneableNode newInstance(CopyContext ctx)
  {
    // The new instance has no key until copy fills it.
    return new Rc4Cipher();
  }


  private int  iIndex;
  private int  jIndex;
  private byte[] state = new byte[256];
  private byte[] key;
  private int  keyLength;
}
