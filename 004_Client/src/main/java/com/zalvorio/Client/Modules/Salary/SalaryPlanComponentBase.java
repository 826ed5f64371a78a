/*
 * Holds one tab of the salary plan module as a CardLayout stack of sub-components and tracks which
 * one is showing. initialize creates the card panel, so addSubComponent only works after it.
 * Sub-components are numbered 0, 1, 2 and so on in the order they are added. enter, exit, canExit
 * and save all forward to the sub-component at lastDisplayedSubComponentIndex, so the module's
 * lifecycle calls reach whichever card is visible.
 */
package com.zalvorio.Client.Modules.Salary;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModuleComponentBase;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.LayoutManager;
import java.util.HashMap;

import javax.swing.JPanel;

public abstract class SalaryPlanComponentBase extends ModuleComponentBase {

    private CardLayout cardLayout;
    private JPanel stackPanel;
    /**
     * Keys run from 0 upward in insertion order, so size() is both the count and the next free
     * key.
     */
    private HashMap<Integer, SalaryPlanSubComponentBase> subComponents = new HashMap<Integer, SalaryPlanSubComponentBase>();
    /**
     * Stays -1 until a sub-component is shown; enter relies on that to show index 0 the first
     * time.
     */
    private int lastDisplayedSubComponentIndex = -1;
    private SalaryPlanModule module;
    private SalaryPlanDataModel dm;

    public SalaryPlanComponentBase(Application application, SalaryPlanModule module, SalaryPlanDataModel dm, LayoutManager layout) {
        super(application, module, layout);
        this.module = module;
        this.dm = dm;
    }

    public SalaryPlanModule getSalaryPlanModule(){
    	return module;
    }
    
    public SalaryPlanDataModel getSalaryPlanDataModel(){
    	return dm;
    }
    
    @Override
    public void initialize() {
        stackPanel = new JPanel();
        cardLayout = new CardLayout();
        stackPanel.setLayout(cardLayout);
        add(stackPanel, BorderLayout.CENTER);
    }

    /**
     * The card name is the sub-component's id, and displaySubComponent and
     * setLastDisplayedSubComponentIndex use it to switch cards.
     */
    public void addSubComponent(SalaryPlanSubComponentBase comp) {
        stackPanel.add(comp, comp.getId());
        Integer key = new Integer(subComponents.size());
        subComponents.put(key, comp);
    }

    public SalaryPlanSubComponentBase getSubComponent(int index) {
        if (index >= 0 && index < subComponents.size()){
        	return subComponents.get(new Integer(index));
        }
        return null;
    }

    public int getSubComponentCount() {
        return subComponents.size();
    } 
    
    /**
     * A request for the index already showing, or for one past the last, does nothing; a negative
     * index finds no map entry and also does nothing.
     */
    public void displaySubComponent(int index) {
    	if(index>=subComponents.size()){
    		return;
    	}
    	if(index==getLastDisplayedSubComponentIndex()){
    		return;
    	}
    	
        SalaryPlanSubComponentBase subComponent = subComponents.get(new Integer(index));
        if (subComponent != null) {
            // The outgoing sub-component can veto the switch through canExit. Only after it agrees
            // is it exited, the new card shown and entered, and the index updated.
            SalaryPlanSubComponentBase lastComp = getSubComponent(getLastDisplayedSubComponentIndex());
            if(lastComp != null){
            	if(!lastComp.canExit()){
                	return;
                }
            	lastComp.exit();
            }
            cardLayout.show(stackPanel, subComponent.getId());
            subComponent.enter();
            lastDisplayedSubComponentIndex = index;
        }
    }
    
    public int getLastDisplayedSubComponentIndex(){
    	return lastDisplayedSubComponentIndex;
    }
    
    @Override
    public void enter(){
		super.enter();
		// The first entry goes through displaySubComponent to show card 0; later entries only
		// re-enter the card that was already showing.
		if(getLastDisplayedSubComponentIndex()<0){
    		displaySubComponent(0);
    	}else{
    		SalaryPlanSubComponentBase subComponent = getSubComponent(getLastDisplayedSubComponentIndex());
    		if(subComponent != null){
    			subComponent.enter();
    		}
    	}
    }
    
    @Override
    public boolean save(){
    	// With no card showing there is nothing to save, so the result is true.
    	SalaryPlanSubComponentBase subComponent = getSubComponent(getLastDisplayedSubComponentIndex());
        if (subComponent != null) {
        	return subComponent.save();
        }
        return true;
    }
    
    @Override
    public void exit(){
    	SalaryPlanSubComponentBase lastComp = getSubComponent(getLastDisplayedSubComponentIndex());
    	
        if(lastComp != null){
        	lastComp.exit();           
        }
        
    	super.exit();
    }
    
    @Override
    public boolean canExit(){    	
    	// The visible card decides whether the tab may be left; the base class is asked only when
    	// no card is showing.
    	SalaryPlanSubComponentBase lastComp = getSubComponent(getLastDisplayedSubComponentIndex());
        
    	if(lastComp != null){
        	return lastComp.canExit();           
        }
    	
    	return super.canExit();
    }
    
    /**
     * Shows the card directly, without the canExit, exit and enter calls of displaySubComponent;
     * the module uses it before switching tabs so the target card is already in place. The index
     * must name an added sub-component.
     */
    public void setLastDisplayedSubComponentIndex(int index){
    	lastDisplayedSubComponentIndex = index;
    	SalaryPlanSubComponentBase subComponent = subComponents.get(new Integer(index));
    	getSubComponent(index);
        cardLayout.show(stackPanel, subComponent.getId());
    }
    
    @Override
    public SalaryPlanModule getModule() {
        return module;
    }
}
