package com.lorvoria.editlive.java2.editor.clipboard;

import com.lorvoria.editlive.java2.config.XMLConfig;

import java.util.ArrayList;

/**
 *
 * When implementing a paste special option, any config settings that you wish
 * to utilise in your implementation must be appended onto the config path,
 * <pre>
 * "htmlImport" or "wordImport", depending on the type of source the user is pasting
 * from.
 * </pre>
 */
public class LorvoriaPaste
{
  /**
   *
   * @param config the editor configuration
   * @param isWord true if the import is from word, otherwise false.
   * @return the available options, according to the configuration, for prompting at paste time
   */
  public static Integer[] getPromptOptionsFromConfig(XMLConfig config, boolean isWord)
  {
    // Options are added in a fixed order, clean first and plain text last, so the returned array
    // lists them in that order whenever all are enabled.
    ArrayList options = new ArrayList();
    String configParent = getConfigParentForIsWordValue(isWord);

    // 3 = clean, 1 = merge inline styles, 2 = merge embedded styles, 0 = plain text
    addOptionForConfigSetting(options, configParent + ".cleanOption",
      3, config);
    // A setting that is absent still enables its option; only the literal "false" removes it.
    addOptionForConfigSetting(options, configParent + ".mergeInlineStylesOption",
      1, config);
    addOptionForConfigSetting(options, configParent + ".mergeEmbeddedStylesOption",
      2, config);
    addOptionForConfigSetting(options, configParent + ".plainTextOption",
      0, config);

    // With every setting "false" this returns an empty array rather than null.
    return (Integer[])options.toArray(new Integer[options.size()]);
  }

  /**
   *
   * @param isWord true if the import is from word, otherwise false.
   * @return config parent path for value specified by isWord
   */
  public static String getConfigParentForIsWordValue(boolean isWord)
  {
    // Any source not from Word reads its settings under "htmlImport".
    if(isWord)
    {
      return "wordImport";
    }
    else
    {
      return "htmlImport";
    }
  }

  /**
   * Adds the paste constant to the options unless the config setting is "false".
   *
   * @param options the list of options to add to
   * @param configSetting the config item to check
   * @param pasteConstant the paste option to add
   * @param config the editor configuration
   */
  static void addOptionForConfigSetting(ArrayList options,
    String configSetting, int pasteConstant, XMLConfig config)
  {
    // The comparison is case sensitive and null-tolerant, so a missing item or "False" leaves the
    // option enabled.
    if( !"false".equals(config.getItem(configSetting)) )
    {
      options.add(new Integer(pasteConstant));
    }
  }
}
