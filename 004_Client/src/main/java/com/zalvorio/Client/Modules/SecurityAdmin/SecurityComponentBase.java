/*
 * Hosts a stack of security sub-panels in a CardLayout and shows one at a time, using each panel's
 * getId as its card name. Calls to enter, exit, save and canExit are passed on to whichever panel
 * was shown last. initialize must run before addSubComponent, because it creates the card panel.
 * Panels are keyed by the order they were added, 0, 1, 2 and so on. Before switching, the code
 * asks the outgoing panel canExit and stays put if it refuses.
 */
package com.zalvorio.Client.Modules.SecurityAdmin;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModuleComponentBase;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.LayoutManager;
import java.util.HashMap;

import javax.swing.JPanel;

public abstract class SecurityComponentBase extends ModuleComponentBase
{
	private CardLayout stack;
	private JPanel stackPanel;
	/**
	 * Keys are insertion positions 0..n-1, so size() is both the panel count and the next free
	 * key.
	 */
	private HashMap<Integer,SecuritySubComponentBase> subComponents = new HashMap<Integer,SecuritySubComponentBase>();
	/**
	 * -1 means no panel has been shown yet; enter then shows index 0.
	 */
	private int lastDisplayedSubComponentIndex = -1;
    private SecurityAdminModule securityAdminModule;
    private SecurityAdminDataModel dm;
    
	public SecurityComponentBase(Application application, SecurityAdminModule module, SecurityAdminDataModel dm, LayoutManager lm)
	{
		super(application, module, lm);
		securityAdminModule = module;
        this.dm = dm;
	}
	
    public SecurityAdminModule getSecurityAdminModule() {
        return securityAdminModule;
    }
    
    public SecurityAdminDataModel getSecurityAdminDataModel() {
        return dm;
    }

    public void initialize()
	{
		// Creates the card container that addSubComponent adds to, so calling addSubComponent
		// first would hit a null panel.
		stackPanel = new JPanel();
		stack = new CardLayout();
		stackPanel.setLayout(stack);
		add(stackPanel, BorderLayout.CENTER);
	}
	
	public void addSubComponent(SecuritySubComponentBase comp)
	{
		stackPanel.add(comp, comp.getId());
		Integer index = new Integer(subComponents.size());
		subComponents.put(index, comp);
	}

	public SecuritySubComponentBase getSubComponent(int index)
	{
		// Any index out of range, including the initial -1, yields null, and callers treat that as
		// "no panel shown".
		if (index >= 0 && index < subComponents.size()) {
			return subComponents.get(new Integer(index));
		}
		return null;
	}

	public int getSubComponentCount()
	{
		return subComponents.size();
	}

	public void displaySubComponent(int index)
	{
		if (index >= subComponents.size()) return;
		// Picking the panel already shown does nothing, so it is not exited and entered again.
		if (index == getLastDisplayedSubComponentIndex()) return;
		
		SecuritySubComponentBase comp = subComponents.get(new Integer(index));
		if (comp != null)
		{
			SecuritySubComponentBase lastComp = getSubComponent(getLastDisplayedSubComponentIndex());
			if (lastComp != null)
			{
				// If the outgoing panel refuses, for example because the user cancels its save
				// prompt, the shown card and the stored index stay unchanged.
				if (lastComp.canExit()==false) return;
				lastComp.exit();
			}
			
			stack.show(stackPanel, comp.getId());
			comp.enter();
			lastDisplayedSubComponentIndex = index;
		}
	}
	
	public int getLastDisplayedSubComponentIndex()
	{
		return lastDisplayedSubComponentIndex;
	}
	
	public void enter()
	{
		super.enter();
		// On first entry, displaySubComponent(0) has no previous panel to exit; later entries
		// re-enter the panel that was left showing.
		if (getLastDisplayedSubComponentIndex() < 0)
		{
			displaySubComponent(0);
		}
		else
		{
			SecuritySubComponentBase comp = getSubComponent(getLastDisplayedSubComponentIndex());
			if (comp != null)
			{
				comp.enter();
			}
		}
	}

	public boolean save()
	{
        // Only the visible panel is saved; with none shown, this reports success.
        SecuritySubComponentBase comp = getSubComponent(getLastDisplayedSubComponentIndex());
		if (comp != null) return comp.save();
		return true;
	}

	public void exit()
	{
		SecuritySubComponentBase lastComp = getSubComponent(getLastDisplayedSubComponentIndex());
		if (lastComp != null) lastComp.exit();
		super.exit();
	}
	
	public boolean canExit()
	{
		// The base class answer is used only when no panel has been shown.
		SecuritySubComponentBase lastComp = getSubComponent(getLastDisplayedSubComponentIndex());
		if (lastComp != null) return lastComp.canExit();
		return super.canExit();
	}

	/**
	 * Switches the card and index directly, with no canExit, exit or enter calls on either panel;
	 * the index must name an added panel, or comp.getId() fails on null.
	 */
	public void setLastDisplayedSubComponentIndex(int index)
	{
		lastDisplayedSubComponentIndex = index;

		SecuritySubComponentBase comp = subComponents.get(new Integer(index));
		getSubComponent(index);
		stack.show(stackPanel, comp.getId());
	}

}
