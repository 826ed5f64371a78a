/*
 * Removes disallowed tags from HTML text. filterContent splits the input on '<' and '>' and holds
 * back each '<' until the tag text shows whether the tag may stay. A prohibited tag is dropped
 * with both brackets, but the text between tags is kept. Table tags are prohibited by default and
 * font tags are allowed; the three-argument constructor sets both flags before filtering. The
 * result is read with getFilteredContent.
 */
package obnotia.administration.editors;

import java.util.StringTokenizer;

public class HTMLFilter 
{
  String filteredContent;
  
  public HTMLFilter(String content)
  {
    filterContent(content);
  }
  
  public HTMLFilter(String content, boolean fontProhibited, boolean tableProhibited)
  {
    setFontIsProhibited(fontProhibited);
    setTableIsProhibited(tableProhibited);
    filterContent(content);
  }
  public void filterContent(String content)
  {
    StringBuffer filteredContentBuffer = new StringBuffer();
    
    // Returning the delimiters as tokens lets the loop track when it is inside a tag. Example:
    // '<b>x</table>' yields <, b, >, x, <, /table, > and filters to '<b>x'.
    StringTokenizer st = new StringTokenizer(content, "<>", true);

    boolean inTag = false;
    boolean skipping = false;
    boolean skipClose = false;
    String previousTag = "";
    while(st.hasMoreTokens()) {
      String token = st.nextToken();
      if(token.equals("<")) {
        inTag = true;
      }
      else if(token.equals(">")) {
        // A skipped tag's closing '>' is marked so it is not copied either.
        if(skipping) {
          skipClose = true;
          skipping = false;
        }
        inTag = false;
      }

      if(inTag) { //--- enter in tag
        if(isProhibitedTag(token.toLowerCase())){
          skipping = true;
          previousTag = "";
          continue;
        }
      }
      // The '<' is held in previousTag until the next token is known.
      if(token.equals("<")){
        previousTag = "<";
        continue;
      }
      // previousTag prepends the held '<' to an allowed tag name.
      if(!skipClose){
        filteredContentBuffer.append(new StringBuffer().append(previousTag).append(token).toString());
        previousTag = "";
      }
      skipClose = false;
    }
    filteredContent = filteredContentBuffer.toString();
  }
  
  public String getFilteredContent()
  {
    return filteredContent;
  }
  
  /**
   * Matching is by prefix of the lowercased tag text, so when tables are prohibited <thead> counts
   * as th. Only the tags themselves are dropped; the text between <script> and </script> remains.
   */
  boolean isProhibitedTag(String tag)
  {
    if(tableIsProhibited){
      if(tag.startsWith("table") || tag.startsWith("/table"))
        return true;
      if(tag.startsWith("tr") || tag.startsWith("/tr"))
        return true;
      if(tag.startsWith("th") || tag.startsWith("/th"))
        return true;
      if(tag.startsWith("td") || tag.startsWith("/td"))
        return true;
    }
    if(tag.startsWith("form") || tag.startsWith("/form"))
      return true;
    if(tag.startsWith("script") || tag.startsWith("/script"))
      return true;
    if(tag.startsWith("body") || tag.startsWith("/body"))
      return true;
    if(tag.startsWith("html") || tag.startsWith("/html"))
      return true;
    if(tag.startsWith("head") || tag.startsWith("/head"))
      return true;
    if(tag.startsWith("body") || tag.startsWith("/body"))
      return true;
    if(tag.startsWith("link"))
      return true;
    if(tag.startsWith("!--"))
      return true;
    if(tag.startsWith("noscript") || tag.startsWith("/noscript"))
      return true;
    if(tag.startsWith("title") || tag.startsWith("/title"))
      return true;
    if(tag.startsWith("o:") || tag.startsWith("/o:"))
      return true;
    if(tag.startsWith("style") || tag.startsWith("/style"))
      return true;
  
    if(tag.startsWith("!doctype"))
      return true;

    if(fontIsProhibited){
      if(tag.startsWith("font") || tag.startsWith("/font"))
        return true;
    }
  
    return false;
  }
  boolean fontIsProhibited = false;
  public void setFontIsProhibited(boolean fontIsProhibited)
  {
      this.fontIsProhibited = fontIsProhibited;
  }
  /**
   * Tables are prohibited unless the caller turns this off.
   */
  boolean tableIsProhibited = true;
  public void setTableIsProhibited(boolean tableIsProhibited)
  {
      this.tableIsProhibited = tableIsProhibited;
  }
}
