/*
 * Save-time settings: file type, code page, open and modify passwords and an encryption code.
 * applyTo copies them onto a document's save options, and findFileType resolves them to a
 * FileFormat. The no-argument constructor uses file type 18 with code page 0, no passwords and
 * encryption code 0.
 */
package com.mirafen.ss;

import com.mirafen.CellException;

public class SaveOptions implements FileOptions {
  short fileType;

  int codePage;

  String openPassword;

  String modifyPassword;

  short encryption;

  private boolean documentEncrypted = false;

  public SaveOptions() {
    this((short) 18);
  }

  public SaveOptions(short fileType) {
    this(fileType, 0);
  }

  public SaveOptions(short type, int codePage) {
    this(type, codePage, null, null, (short) 0);
  }

  /**
   * The last argument is stored as the encryption code that applyTo later passes to
   * EncryptionType.fromCode.
   */
  public SaveOptions(short type, int codePage, String openPassword,
      String modifyPassword, short passwordHash) {
    fileType = type;
    this.codePage = codePage;
    this.openPassword = openPassword;
    this.modifyPassword = modifyPassword;
    encryption = passwordHash;
  }

  public final SaveOptions setCodePage(int codePage){
    this.codePage = codePage;
    return this;
  }
  /**
   * A password longer than 15 characters raises CellException 64. Null and empty both become null,
   * so an empty string sets no password, while a 16-character one throws.
   */
  private static String validatePassword(String password) throws CellException {
    if (password != null) {
      if (password.length() > 15) {
        throw new CellException((short) 64);
      }
    }
    if (password == null || password.length() == 0) {
      return null;
    }
    return password;
  }

  /**
   * Code page and encryption type are applied before the passwords are validated. A failing
   * password therefore throws after those settings are already on the holder's options, and the
   * modify password is checked before the open password.
   */
  PieSeriesPlot applyTo(DocumentSaveOptionsHolder holder) throws CellException {

    PieSeriesPlot wkOpts=  holder.getDocumentSaveOptions();

    wkOpts.applyCodePage(codePage);
    EncryptionType encType = EncryptionType
        .fromCode(encryption);
    wkOpts.getEncryptionSettings()
        .setDocumentEncryption(encType);
    wkOpts.getEncryptionSettings().setModifyPassword(
        validatePassword(modifyPassword));
    wkOpts.getEncryptionSettings().setOpenPassword(
        validatePassword(openPassword));
    return wkOpts;
  }

  /**
   * Throws CellException 45 when the file type has no matching format.
   */
  FileFormat findFileType() throws CellException {
    FileFormat fmt = FileFormat.fromTypeCode(fileType);
    if (fmt == null)
      throw new CellException((short) 45);
    return fmt;
  }
}
