/*
 * Runnable that passes the url field, set before running, to the editor's linkActivated.
 */
package obnotia.administration.editors;

import java.net.URL;

class LinkActivator implements Runnable {

    URL url;
    private final HTMLEditor editor;

    LinkActivator(HTMLEditor editor) {
     this.editor = editor;
      
    }
    
    public void run () {
      editor.linkActivated(url);
    } 
  }
