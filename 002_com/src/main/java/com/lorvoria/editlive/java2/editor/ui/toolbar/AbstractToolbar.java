/*
 * Base panel for toolbars that creates one component per action and, when capsule style is on,
 * tags each with the "JButton.segmentPosition" client property so runs of buttons render as joined
 * groups. addButtonToToolbar picks the component and its opening position, and roundEndsOfGroups
 * retags the last child of a bar when a group closes. Start and end markers swap under
 * right-to-left orientation.
 */
package com.lorvoria.editlive.java2.editor.ui.toolbar;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.ui.PopupButton;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class AbstractToolbar extends JPanel{
	
	public AbstractToolbar(){
        UIUtils.setComponentOrientation(this);
	}

	/**
	 * Closes the current group by re-tagging its last child: a group start or "only" becomes "only",
	 * anything else becomes the end marker. Does nothing on an empty parent or when capsule style
	 * is off.
	 */
	protected void roundEndsOfGroups(JComponent parentComponent){
		
		int componentCount = parentComponent.getComponentCount();
		if(EToolBar.USE_CAPSULE_STYLE && componentCount > 0){
			JComponent button = (JComponent)parentComponent.getComponent(componentCount -1);
			String position = (String)button.getClientProperty("JButton.segmentPosition");
			// Example, left to right: a group holding one button tagged "first" becomes "only",
			// and a three-button group whose last button is "middle" becomes "last". Right to
			// left, "last" is the start marker, so the end becomes "first".
			if(getStartOfGroupString(parentComponent).equals(position) || "only".equals(position)){
				position = "only";
			} else {
				position = getEndOfGroupString(parentComponent);
			}
			button.putClientProperty("JButton.segmentPosition", position);
		}
	}

    private String getStartOfGroupString(Component component){
        if(component.getComponentOrientation().isLeftToRight()){
            return "first";
        } else {
            return "last";
        }
    }

    private String getEndOfGroupString(Component component){
        if(component.getComponentOrientation().isLeftToRight()){
            return "last";
        } else {
            return "first";
        }
    }


    protected JComponent addButtonToToolbar(JComponent bar, LorvoriaAction action, boolean lastWasSeparator, String segmentType, boolean allowBorderPainting){
        String buttonPosition;
        JComponent btn;

		// A button following a separator starts a new group
		if(lastWasSeparator){
            buttonPosition = getStartOfGroupString(bar);
		} else {
            buttonPosition = "middle";
		}
		// Color and table wizard actions get a popup button, actions without sub items a plain
		// button, and actions with sub items a combo box; before a combo box is added, the group
		// ahead of it is closed.
		if(Boolean.TRUE.equals(action.getValue("color")) || Boolean.TRUE.equals(action.getValue("tablewizard"))){
			btn = new PopupButton(action);
		} else if(action.getSubItems() == null){
			btn = new ToolbarButton(action, allowBorderPainting);
		} else {
	        btn = new PopulatingComboBox(action);
	        roundEndsOfGroups(bar);
		}

		if (UIManager.getLookAndFeel().getName().equals("Windows")) {
            btn.setOpaque(false);
		}
        
		if(EToolBar.USE_CAPSULE_STYLE){

			if(bar.getComponentCount() > 0){
				JComponent comp = (JComponent)bar.getComponent(bar.getComponentCount() -1);
				// A preceding child that is not an AbstractButton, such as a combo box, cannot
				// join the group, so this button opens a new one.
				if (!(comp instanceof AbstractButton)) {
					buttonPosition = getStartOfGroupString(bar);
				}
			}

			btn.putClientProperty("JButton.buttonType", segmentType);
			btn.putClientProperty("JButton.segmentPosition", buttonPosition);
		}
		
		bar.add(btn);
		return btn;
    }

    
}
