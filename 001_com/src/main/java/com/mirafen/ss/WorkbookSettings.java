/*
 * Per-book file settings for code page, file type, encryption and password data. The class can
 * also check a user string against a stored save-password hash, and a copy can keep or drop the
 * password data of its source.
 */
package com.mirafen.ss;

import com.mirafen.util.CharBuffer;
import com.mirafen.util.LocaleUtil;
import com.mirafen.util.TextConverter;

public class WorkbookSettings implements FileOptions {

    Book book;

    boolean recalc;

    int codePage;

    short fileType;

    String openPassword;

    String writePassword;

    String modifyPassword;

    short savePasswordHash;

    String savePasswordUser;

    short encryption;

    EncryptionType encryptionType;

    boolean readOnly;

    /**
     * Book, code page, encryption code, file type and recalc flag are always copied. With
     * deleteOldPasswords set, every password field is cleared, read-only is reset and the
     * encryption type returns to AUTO.
     */
    WorkbookSettings(WorkbookSettings other, boolean deleteOldPasswords) {
        book = other.book;
        codePage = other.codePage;
        encryption = other.encryption;
        fileType = other.fileType;
        recalc = other.recalc;
        if (deleteOldPasswords) {
            openPassword = null;
            readOnly = false;
            savePasswordHash = 0;
            savePasswordUser = null;
            writePassword = null;
            modifyPassword = null;
            encryptionType = EncryptionType.AUTO;
        } else { // copy the password data also
            openPassword = other.openPassword;
            readOnly = other.readOnly;
            savePasswordHash = other.savePasswordHash;
            savePasswordUser = other.savePasswordUser;
            writePassword = other.writePassword;
            modifyPassword = other.modifyPassword;
            encryptionType = other.encryptionType;
        }
    }

    /**
     * Defaults are file type 18, code page 0, encryption code 0 with type AUTO and no
     * save-password hash; the open, write and modify passwords stay null.
     */
    WorkbookSettings(Book book) {
        this.book = book;
        codePage = 0;
        encryption = 0;
        fileType = 18;
        recalc = false;
        readOnly = false;
        savePasswordHash = 0;
        savePasswordUser = null;
        encryptionType = EncryptionType.AUTO;
    }

    public final int getCodePage() {
        return codePage;
    }

    public final short getEncryption() {
        return encryption;
    }

    public short getFileType() {
        return fileType;
    }

    public String getOpenPassword() {
        return openPassword;
    }

    public String getSavePasswordUser() {
        return savePasswordUser;
    }

    /**
     * A stored hash of 0 accepts any user. Otherwise the string is converted with the book group's
     * text converter into a buffer of two bytes per character, hashed and compared with the stored
     * hash. In that case user must not be null, because its length sizes the buffer.
     */
    public boolean testSavePassword(String user) {
        if (savePasswordHash == 0)
            return true;

        TextConverter tc = LocaleUtil.getTextConverter(book.getGroup());
        CharBuffer userBuf = new CharBuffer(user);
        byte[] tmp = new byte[user.length()*2];
        int bytes = tc.fromUnicode(tmp, userBuf, 0, userBuf.m_nLength);
        return PasswordHasher.encryptPassword(
                tmp, bytes, true) == savePasswordHash;
    }

}
