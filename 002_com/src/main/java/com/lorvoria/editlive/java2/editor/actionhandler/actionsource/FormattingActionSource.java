/*
 * Builds formatting actions by name. Bold, italic and underline each get a localized label, an
 * icon, a mnemonic and an accelerator on the handler's modifier. Each also gets an
 * EventFiringActionListener that fires its style's TextEvent to the delegating listener, enabled
 * filters, and an ActionToggler registered with the handler with the matching UPDATE_ON and
 * UPDATE_OFF event types. Color and highlight color are LorvoriaColorAction instances built from
 * the command handler's config and the delegating listener. Unknown names return null.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.actionsource;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionToggler;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.actionhandler.EventFiringActionListener;
import com.lorvoria.editlive.java2.editor.actionhandler.actions.LorvoriaColorAction;
import com.lorvoria.editlive.languages.Languages;

import javax.swing.Action;
import javax.swing.KeyStroke;
import java.awt.event.KeyEvent;

/**
 * LorvoriaAction creator for text formatting actions
 */

public class FormattingActionSource extends BaseLorvoriaActionSource {

    /**
     * The base constructor copies the handler's filters and listeners into fields. The style
     * branches below call the handler's getters again instead, while the color branches use those
     * fields.
     */
    public FormattingActionSource(ActionHandler handler) {
        super(handler);
    }


    public LorvoriaAction create(String name) {
        LorvoriaAction action = null;
        if (name.equals("bold")) {
            action = new LorvoriaAction();
            // Calls _handler.getIcon directly rather than the inherited getIcon, which forwards to
            // the same call.
            action.putValue(Action.SMALL_ICON, _handler.getIcon("Bold16.gif"));
            action.putValue(Action.NAME, Languages.getString(282));
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_B));
            action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_B, _handler.getModifierKey()));
            // A custom action value that Swing itself does not read.
            action.putValue("showcheckmark", Boolean.TRUE);

            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.BOLD_ACTION, null, -1);
            firer.addEventListener(_handler.getDelegatingEventListener());
            action.addActionListener(firer);
            action.addEnabledFilter(_handler.getEditableEnabledFilter());
            // The design-view filter is added only when getEnableFormattingInCodeView is false.
            // When it is true, only the editable filter is added here.
            if (!_handler.getEnableFormattingInCodeView()) {
                action.addEnabledFilter(_handler.getDesignViewFilter());
            }

            // The toggler is built with the action and the two update event types, then registered
            // as an editor event listener. Each create("bold") call registers one more toggler
            // with the handler.
            ActionToggler toggler = new ActionToggler(action, TextEvent.BOLD_UPDATE_ON, TextEvent.BOLD_UPDATE_OFF);
            _handler.addEditorEventListener(toggler);

        } else if (name.equals("italic")) {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(283));
            action.putValue(Action.SMALL_ICON, _handler.getIcon("Italic16.gif"));
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_I));
            action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_I, _handler.getModifierKey()));
            action.putValue("showcheckmark", Boolean.TRUE);

            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.ITALIC_ACTION, null, -1);
            firer.addEventListener(_handler.getDelegatingEventListener());
            action.addActionListener(firer);
            action.addEnabledFilter(_handler.getEditableEnabledFilter());
            // Same code-view rule as bold: the design-view filter is added only when formatting in
            // code view is off.
            if (!_handler.getEnableFormattingInCodeView()) {
                action.addEnabledFilter(_handler.getDesignViewFilter());
            }

            ActionToggler toggler = new ActionToggler(action, TextEvent.ITALIC_UPDATE_ON, TextEvent.ITALIC_UPDATE_OFF);
            _handler.addEditorEventListener(toggler);

        } else if (name.equals("underline")) {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(284));
            action.putValue(Action.SMALL_ICON, _handler.getIcon("Underline16.gif"));
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_U));
            action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_U, _handler.getModifierKey()));

            action.putValue("showcheckmark", Boolean.TRUE);

            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.UNDERLINE_ACTION, null, -1);
            firer.addEventListener(_handler.getDelegatingEventListener());
            action.addActionListener(firer);
            action.addEnabledFilter(_handler.getEditableEnabledFilter());
            if (!_handler.getEnableFormattingInCodeView()) {
                action.addEnabledFilter(_handler.getDesignViewFilter());
            }

            // Underline's toggler uses its own pair of update event types and is registered the
            // same way as bold's.
            ActionToggler toggler = new ActionToggler(action, TextEvent.UNDERLINE_UPDATE_ON, TextEvent.UNDERLINE_UPDATE_OFF);
            _handler.addEditorEventListener(toggler);

        } else if (name.equals("color")) {
            // The color action receives its name, the command handler's config, the delegating
            // listener, a localized label, an icon and a numeric argument. The mnemonic is set
            // afterwards through putValue.
            action = new LorvoriaColorAction(name,
                                          _handler.getCommandHandler().getConfig(),
                                          _delegatingEventListener,
                                          Languages.getString(290),
                                          getIcon("JColorChooserColor16.gif"),
                                          70);
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_C));
            // Unlike the style actions, both color actions add the design-view filter regardless
            // of getEnableFormattingInCodeView.
            action.addEnabledFilter(_designViewFilter);
            action.addEnabledFilter(_editableEnabledFilter);

        } else if (name.equals("highlightcolor")) {
            // Built exactly like the color action except for the label, icon, numeric argument and
            // the mnemonic H.
            action = new LorvoriaColorAction(name,
                                          _handler.getCommandHandler().getConfig(),
                                          _delegatingEventListener,
                                          Languages.getString(345),
                                          getIcon("Hightlighter16.gif"),
                                          110);
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_H));
            action.addEnabledFilter(_designViewFilter);
            action.addEnabledFilter(_editableEnabledFilter);

        }

        return action;
    }
}
