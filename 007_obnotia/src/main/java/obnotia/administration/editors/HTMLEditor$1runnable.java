package obnotia.administration.editors;

import java.net.URL;

/**
 * Calls linkActivated with url when run. url must be set before this is scheduled.
 */
class HTMLEditor$1runnable implements Runnable {

    URL url;
    private final HTMLEditor this$0;

    HTMLEditor$1runnable(HTMLEditor this$0) {
     this.this$0 = this$0;
      
    }
    
    public void run () {
      this$0.linkActivated(url);
    } 
  }
