/*
 * Supplies per-document context: the base URL, output charset and custom tag controller.
 */
package com.lorvoria.editlive.common;

import com.lorvoria.editlive.custom.CustomTagController;

import java.net.URL;

public interface DocumentInfo {

   URL getDocumentBaseURL();

   String getOutputCharset();

   CustomTagController getCustomTagController();
}
