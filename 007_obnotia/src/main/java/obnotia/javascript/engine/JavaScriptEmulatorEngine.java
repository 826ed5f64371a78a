/*
 * Serves as the entry object that owns one DocumentReference for an HTMLEditor. getDocument
 * refreshes that reference's forms snapshot before returning it, so callers see the forms of the
 * currently selected editor document.
 */
package obnotia.javascript.engine;

import obnotia.administration.editors.HTMLEditor;

public class JavaScriptEmulatorEngine {

  public JavaScriptEmulatorEngine (HTMLEditor htmlEditor) {
    this.htmlEditor = htmlEditor;
    document = new DocumentReference (htmlEditor);
  }

  HTMLEditor htmlEditor;

  public static final int VISUAL_EDITOR_MODE = 0;
  public static final int PREVIEW_MODE = 1;

  DocumentReference document;

  public DocumentReference getDocument() {
    document.updateReferences();
    return document;
  }
}
