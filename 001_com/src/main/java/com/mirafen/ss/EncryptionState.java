/*
 * Keeps the stream-encryption state for a password-protected file. One constructor sets it up for
 * writing: it picks the scheme, derives the key and builds the password record. The other parses
 * such a record read from a file and checks a password against it. Scheme 1 uses a rotating XOR
 * key stream from PasswordHasher, and scheme 2 uses RC4 re-keyed every 1024 bytes. encrypt,
 * decrypt and cycle all count bytes in the current block and re-key at each boundary, so they must
 * be called in stream order.
 */
package com.mirafen.ss;

import com.mirafen.util.BufferBase;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.CryptException;
import com.mirafen.util.FileFormatException;
import com.mirafen.util.LocaleUtil;
import com.mirafen.util.TextConverter;
import com.mirafen.util.ThreadLocale;

import crypto.Md5Digest;
import crypto.Rc4Cipher;
import crypto.StreamCipher;

import java.util.Date;

public class EncryptionState extends BufferBase implements StreamCipher, Cloneable {
  static byte[] staticKeyBuffer = new byte[16];
  static byte[] staticWorkBuffer = new byte[16];
  byte[] keyBuffer = new byte[16];
  /**
   * Bytes 0-4 hold the derived key and bytes 5-8 the current block number; these nine bytes are
   * what resetBlock hashes.
   */
  protected byte[] keyStreamState = new byte[Md5Digest.getArrayLen(9)];
  protected byte[] blockBuffer = new byte[16];
  /**
   * Number of the next RC4 block to key; resetBlock uses it, then increments it.
   */
  int blockIndex;
  int blockOffset;
  boolean cycleFlag = false;
  boolean decryptFlag = false;

  private EncryptionState() {
  }


  /**
   * Copies key material and block position so the copy continues at the same stream position; the
   * password record is copied only when the source has one.
   */
  @Override
  public void copy(BufferKey pSrc, CopyContext pContext) {
    EncryptionState srcThis = (EncryptionState)pSrc;
    System.arraycopy(srcThis.keyBuffer, 0, keyBuffer, 0, keyBuffer.length);
    System.arraycopy(srcThis.keyStreamState, 0, keyStreamState, 0, keyStreamState.length);
    System.arraycopy(srcThis.blockBuffer, 0, blockBuffer, 0, blockBuffer.length);
    blockIndex = srcThis.blockIndex;
    blockOffset = srcThis.blockOffset;
    cycleFlag = srcThis.cycleFlag;
    decryptFlag = srcThis.decryptFlag;
    encryptFlag = srcThis.encryptFlag;
    m_strPassword = srcThis.m_strPassword;
    m_eCipher = srcThis.m_eCipher;
    if(srcThis.filePassRecord != null) {
      filePassRecord = new byte[srcThis.filePassRecord.length];
      System.arraycopy(srcThis.filePassRecord, 0, filePassRecord, 0, filePassRecord.length);
    }
    cipher = (StreamCipher)srcThis.cipher.clone();
  }

  boolean encryptFlag = false;
  public String m_strPassword;
  /**
   * Scheme in use: 1 selects the rotating XOR cipher, 2 RC4; any other value leaves no cipher and
   * no record.
   */
  public short m_eCipher;
  byte[] filePassRecord;
  Md5Digest md5Helper = new Md5Digest();

  public EncryptionState(ThreadLocale pXLS, int pVersion, short pType, int filePos, String password) {
    int formatLocale = pXLS.getFormatLocale();
    {
      // these locales only get the XOR obfuscation
      boolean restrictedLocale = false;
      if(((formatLocale & 0x3ff800) == 430080)
          || ((LocaleUtil.getDefault() & 0x3ff800) == 430080)) {
        restrictedLocale = true;
      }
      // Versions below 8 and the restricted locales get scheme 1; otherwise pType is used, with 0
      // meaning 2, so version 8 with type 0 uses RC4.
      if(restrictedLocale || pVersion < 8) {
        m_eCipher = 1;
      }
      else {
        m_eCipher = pType;
        if(pType == 0) {
          m_eCipher = (pVersion < 8) ? (short)1 : (short)2;
        }
      }
    }

    switch(m_eCipher) {
      case 1: {
        TextConverter textConverter = LocaleUtil.getTextConverter(pXLS);
        CharBuffer charPassword = new CharBuffer(password);
        byte[] byteArray = new byte[password.length() * 2];
        int passwordByteLength = textConverter.fromUnicode(byteArray, charPassword, 0, charPassword.m_nLength);
        short key1 = PasswordHasher.encryptPassword(byteArray, passwordByteLength, true);
        short key2 = PasswordHasher.getKey(byteArray, passwordByteLength);
        int pos = 0;
        // Version 8 and later records get two leading zero bytes; both layouts then hold the
        // getKey result and the encryptPassword result, each low byte first.
        if(pVersion >= 8) {
          filePassRecord = new byte[6];
          filePassRecord[pos++] = 0;
          filePassRecord[pos++] = 0;
        }
        else {
          filePassRecord = new byte[4];
        }
        filePassRecord[pos++] = (byte)key2;
        filePassRecord[pos++] = (byte)(key2 >>> 8);
        filePassRecord[pos++] = (byte)key1;
        filePassRecord[pos++] = (byte)(key1 >>> 8);
        byte[] keyStream = PasswordHasher.getKeyStream(key2, byteArray, passwordByteLength);

        cipher = new RotateXorCipher(keyStream, keyStream.length);
        resetBlock();
        break;
      }
      case 2: {
        cipher = new Rc4Cipher();
        // 54 bytes: a six-byte header of 1,0,1,0,1,0, then three 16-byte fields at offsets 6, 22
        // and 38.
        filePassRecord = new byte[54];
        filePassRecord[1] = filePassRecord[3] = filePassRecord[5] = 0;
        filePassRecord[0] = filePassRecord[2] = filePassRecord[4] = 0x01;

        // Each character becomes two bytes, low byte first, so a character above 255 keeps its
        // high byte.
        byte[] limitedPasswordBytes = new byte[Md5Digest.getArrayLen(password.length() * 2)];
        for(int i = 0; i < password.length(); i++) {
          char c = password.charAt(i);
          limitedPasswordBytes[i * 2] = (byte)c;
          limitedPasswordBytes[i * 2 + 1] = (byte)(c >> 8);
        }
        byte[] hashedPassword = new byte[Md5Digest.getArrayLen(16)];
        byte[] MD5password = md5Helper.getMD5(null, limitedPasswordBytes, password.length() * 2);
        System.arraycopy(MD5password, 0, hashedPassword, 0, 16);
        // Two more MD5 rounds give DWord0 = MD5(MD5(password)) and DWord1 = MD5(DWord0); this
        // relation is what the reading side checks.
        byte[] MD5hashedDWord0 = md5Helper.getMD5(null, hashedPassword, 16);
        System.arraycopy(MD5hashedDWord0, 0, hashedPassword, 0, 16);
        byte[] MD5hashedDWord1 = md5Helper.getMD5(null, hashedPassword, 16);
        System.arraycopy(MD5hashedDWord1, 0, hashedPassword, 0, 16);

        // the salt is the hash of the hashed password with the current time in its last four bytes
        int seed = (int)new Date().getTime();
        hashedPassword[12] = (byte)(seed);
        hashedPassword[13] = (byte)(seed >> 8);
        hashedPassword[14] = (byte)(seed >> 16);
        hashedPassword[15] = (byte)(seed >> 24);
        byte[] MD5hashedSalt = md5Helper.getMD5(null, hashedPassword, 16);

        byte[] md5Buffer = new byte[Md5Digest.getArrayLen(336)];
        // Each pass writes 5 bytes of the password hash and then the 16-byte salt, 21 bytes,
        // because the body adds 5 and the header 16; passes start at 0, 21, ..., 315 and fill
        // exactly 336 bytes.
        for(int i = 0; i < 336; i += 16) {
          System.arraycopy(MD5password, 0, md5Buffer, i, 5);
          i += 5;
          System.arraycopy(MD5hashedSalt, 0, md5Buffer, i, 16);
        }
        // hash it
        md5Helper.getMD5(keyBuffer, md5Buffer, 336);
        // Only five bytes of the 16-byte hash form the key; bytes 5-8 are zeroed here and later
        // filled with the block number by resetBlock.
        System.arraycopy(keyBuffer, 0, keyStreamState, 0, 5);
        for(int i = 5; i < 9; i++) {
          keyStreamState[i] = 0;
        }


        blockIndex = 0;
        resetBlock();
        System.arraycopy(MD5hashedSalt, 0, filePassRecord, 6, 16);
        System.arraycopy(MD5hashedDWord0, 0, filePassRecord, 22, 16);
        System.arraycopy(MD5hashedDWord1, 0, filePassRecord, 38, 16);
        // Encrypts bytes 22 to 53, the two hash fields; the salt at offset 6 stays readable so a
        // reader can derive the same key.
        encrypt(filePassRecord, 22, filePassRecord.length);
        // After the 32 encrypted bytes, cycling filePos + 22 more leaves the stream at filePos +
        // 54 bytes in total, the offset just past a record placed at filePos.
        cycle(filePos + filePassRecord.length - 32);
        break;
      }
      default:
        break;
    }
    m_strPassword = password;
  }

  /**
   * Writes the record built by the write-side constructor at offset and returns its length: 4 or 6
   * for scheme 1, 54 for RC4.
   */
  public int getFILEPASS(byte[] buffer, int offset) {
    System.arraycopy(filePassRecord, 0, buffer, offset, filePassRecord.length);
    return filePassRecord.length;
  }

  public void init(byte[] pKey, int pKey_off) {
  }

  /**
   * Starts a new block; only RC4 re-keys, from MD5 of the five-byte key and the block number, so
   * each 1024-byte block has its own key.
   */
  protected void resetBlock() {
    blockOffset = 0;
    switch(m_eCipher) {
      case 2: {
        keyStreamState[5] = (byte)blockIndex;
        keyStreamState[6] = (byte)(blockIndex >>> 8);
        keyStreamState[7] = (byte)(blockIndex >>> 16);
        keyStreamState[8] = (byte)(blockIndex >>> 24);
        md5Helper.getMD5(blockBuffer, keyStreamState, 9);
        cipher.init(blockBuffer, 16);
        blockIndex++;
        break;
      }
      default:
        break;
    }
  }

  /**
   * Skips offset bytes of key stream, splitting at block ends as encrypt does: from blockOffset
   * 1000, cycle(50) uses 24 bytes to finish the block, re-keys, then skips 26.
   */
  public void cycle(int offset) {
    for(; (blockOffset + offset) >= 1024;) {
      int blockRemainder = 1024 - blockOffset;
      cipher.cycle(blockRemainder);
      offset -= blockRemainder;
      this.resetBlock();
    }
    cipher.cycle(offset);
    blockOffset += offset;
  }

  /**
   * The XOR cipher seeks to the sum of both arguments plus 4, while RC4 skips four key-stream
   * bytes.
   */
  public void nextRecord(int pDataLen, int pRecId) {
    switch(m_eCipher) {
      case 1:
        cipher.seek(pDataLen + pRecId + 4);
        break;
      case 2:
        this.cycle(4);
        break;
    }
  }

  public EncryptionState(ThreadLocale group, int nFilePos, byte[] data, int start, int recordLength, final PasswordPrompt qd) throws CryptException, FileFormatException {
    int formatLocale = group.getFormatLocale();
    boolean restrictedLocale = false;
    if(((formatLocale & 0x3ff800) == 430080)
        || ((LocaleUtil.getDefault() & 0x3ff800) == 430080)) {
      restrictedLocale = true;
    }
    // a 6-byte record has two leading bytes before the key and the hash
    final int nStart = (recordLength != 6) ? start : start + 2;
    final int nLen = (recordLength != 6) ? recordLength : recordLength - 2;
    filePassRecord = null;
    PasswordPrompt.Password testPW;
    // A four-byte body means scheme 1 and 54 (0x36) means RC4; any other length is a format error.
    switch(nLen) {
      case 4:
        m_eCipher = 1;
        PasswordPrompt.Password testPWObj = new PasswordPrompt.Password() {
          @Override
          void testPassword(String password) throws ProtectionException {
            // The first two bytes must equal the candidate's getKey result and the next two its
            // encryptPassword result, both low byte first, as the write side lays them out.
            short encryptedPassword = (short)(((data[nStart + 0]) & 0xFF) | (((data[nStart + 1]) & 0xFF) << 8));
            short delta = (short)(((data[nStart + 2]) & 0xFF) | (((data[nStart + 3]) & 0xFF) << 8));
            TextConverter textConverter = LocaleUtil.getTextConverter(group);
            CharBuffer charPassword = new CharBuffer(password);
            byte[] byteArray = new byte[password.length() * 2];
            int passwordByteLength = textConverter.fromUnicode(byteArray, charPassword, 0, charPassword.m_nLength);
            short key2 = PasswordHasher.encryptPassword(byteArray, passwordByteLength, true);
            short key1 = PasswordHasher.getKey(byteArray, passwordByteLength);
            // State changes only when both values match, so a rejected password leaves the object
            // untouched.
            if((key2 == delta) && (key1 == encryptedPassword)) {
              byte[] keyStream = PasswordHasher.getKeyStream(key1, byteArray, passwordByteLength);
              cipher = new RotateXorCipher(keyStream, keyStream.length);
              resetBlock();
            }
            else {
              throw new ProtectionException();
            }
          }
        };
        testPW = testPWObj;
        break;
      case 0x36:
        // RC4 records cannot be opened under the restricted locales.
        if(restrictedLocale) {
          throw new CryptException(CryptException.eEncryptionUnavailable);
        }
        m_eCipher = 2;
        PasswordPrompt.Password testRC4ObjPW = new PasswordPrompt.Password() {
          @Override
          void testPassword(String password) throws ProtectionException {
            byte[] wbPassword = new byte[16];
            byte[] saltedPassword = new byte[Md5Digest.getArrayLen(16)];
            byte[] encSalt = new byte[16];
            // Fields as written: salt at 6, encrypted DWord0 at 22, encrypted DWord1 at 38.
            System.arraycopy(data, nStart + 6, encSalt, 0, 16);
            System.arraycopy(data, nStart + 22, saltedPassword, 0, 16);
            System.arraycopy(data, nStart + 38, wbPassword, 0, 16);

            byte[] limitedPasswordBytes = new byte[Md5Digest.getArrayLen(password.length() * 2)];
            for(int i = 0; i < password.length(); i++) {
              char c = password.charAt(i);
              limitedPasswordBytes[i * 2] = (byte)c;
              limitedPasswordBytes[i * 2 + 1] = (byte)(c >> 8);
            }

            byte[] MD5hashedKey = md5Helper.getMD5(null, limitedPasswordBytes, password.length() * 2);
            byte[] md5Buffer = new byte[Md5Digest.getArrayLen(336)];
            for(int i = 0; i < 336; i += 16) {
              System.arraycopy(MD5hashedKey, 0, md5Buffer, i, 5);
              i += 5;
              System.arraycopy(encSalt, 0, md5Buffer, i, 16);
            }
            md5Helper.getMD5(keyBuffer, md5Buffer, 336);
            System.arraycopy(keyBuffer, 0, keyStreamState, 0, 5);
            for(int i = 5; i < 9; i++) {
              keyStreamState[i] = 0;
            }

            // Cipher and block position are rebuilt on every attempt, so a failed earlier try does
            // not carry over.
            cipher = new Rc4Cipher();
            blockIndex = 0;
            resetBlock();
            // Both fields are decrypted in order with block 0's key; the password is right when
            // the second equals the MD5 of the first.
            decrypt(saltedPassword, 0, 16);
            decrypt(wbPassword, 0, 16);
            byte[] MD5decryptedSaltedPassword = md5Helper.getMD5(null, saltedPassword, 16);
            for(int i = 0; i < 16; i++) {
              if(wbPassword[i] != MD5decryptedSaltedPassword[i]) {
                throw new ProtectionException();
              }
            }
            // Brings the stream to nFilePos + 54 bytes in total, as the write side does after its
            // record.
            EncryptionState.this.cycle(nFilePos + nLen - 32);
          }
        };
        testPW = testRC4ObjPW;
        break;
      default:
        throw new FileFormatException(FileFormatException.eEncryption);
    }
    // A fixed built-in password is tried first; the user is prompted only when it fails.
    try {
      testPW.submitPassword("VelvetSweatshop");
    } catch(ProtectionException e) {
      qd.promptPassword("", testPW);

      // A prompt that ends without an accepted password fails with the invalid-password error.
      if(testPW.getPassword() == null) {
        throw new ProtectionException(CryptException.eInvalidPassword);
      }
    }
    m_strPassword = testPW.getPassword();
  }


  public void seek(int pOffset) {
  }

  /**
   * Restarts at block 0 with blockOffset 0, re-keying RC4 from the first block key.
   */
  public void reset() {
    blockIndex = 0;
    this.resetBlock();
  }

  /**
   * Splits the range at block ends: with blockOffset 1000 and 50 bytes, 24 bytes finish the block,
   * resetBlock re-keys, and the other 26 leave blockOffset at 26. pEnd is an end index, not a
   * length.
   */
  public void decrypt(byte[] pData, int pOffset, int pEnd) {
    for(; (blockOffset + (pEnd - pOffset)) >= 1024;) {
      int decryptEnd = pOffset + (1024 - blockOffset);
      cipher.decrypt(pData, pOffset, decryptEnd);
      pOffset = decryptEnd;
      this.resetBlock();
    }
    cipher.decrypt(pData, pOffset, pEnd);
    blockOffset += (pEnd - pOffset);
  }

  public void encrypt(byte[] pData, int pOffset, int pEnd) {
    for(; (blockOffset + (pEnd - pOffset)) >= 1024;) {
      int encryptEnd = pOffset + (1024 - blockOffset);
      cipher.encrypt(pData, pOffset, encryptEnd);
      pOffset = encryptEnd;
      this.resetBlock();
    }
    cipher.encrypt(pData, pOffset, pEnd);
    blockOffset += (pEnd - pOffset);
  }

  @Override
  public CloneableNode newInstance(CopyContext pContext) {
    return new EncryptionState();
  }

  StreamCipher cipher;
}
