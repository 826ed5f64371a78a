/*
 * Tab component that stacks its sub-components in a CardLayout and shows one at a time.
 * initialize() must run before addSubComponent, since it creates the card panel; sub-components
 * are numbered 0, 1, 2 in the order they are added and shown under their getId() card name.
 * displaySubComponent moves between them and gives the current one a veto through canExit, while
 * enter, exit and canExit pass through to the sub-component last shown.
 */
package com.zalvorio.Client.Modules.ModelAdmin;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModuleComponentBase;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.LayoutManager;
import java.util.HashMap;

import javax.swing.JPanel;

/**
 * Base TabComponent class.
 */
public abstract class ModelComponentBase extends ModuleComponentBase
{
    private CardLayout stack;
    private JPanel stackPanel;
    /**
     * Maps insertion index to sub-component; keys run from 0 to size-1 with no gaps.
     */
    private HashMap<Integer, ModelSubComponentBase> ml = new HashMap<Integer, ModelSubComponentBase>();
    /**
     * Stays -1 until a sub-component is shown, which makes enter() show the first one.
     */
    private int lastDisplayedSubComponentIndex = -1;
    private ModelAdminModule modelAdminModule;

    public ModelComponentBase(Application application, ModelAdminModule module, LayoutManager lm)
    {
        super(application, module, lm);
        modelAdminModule = module;
    }

    public ModelAdminModule getModelAdminModule()
    {
        return this.modelAdminModule;
    }

    public void initialize()
    {
        stackPanel = new JPanel();
        stack = new CardLayout();
        stackPanel.setLayout(this.stack);

        this.add(stackPanel , BorderLayout.CENTER);
    }

    public void addSubComponent(ModelSubComponentBase comp)
    {
        stackPanel.add(comp, comp.getId());

        Integer ii = new Integer(ml.size());
        ml.put(ii, comp);
    }

    public ModelSubComponentBase getSubComponent(int index)
    {
        if(index >=0 && index < ml.size())
        {
            return ml.get(new Integer(index));
        }

        return null;
    }

    public int getSubComponentCount()
    {
        return ml.size();
    }

    public void displaySubComponent(int index)
    {
        // Indexes past the last sub-component and the one already shown are ignored; a negative
        // index finds no entry and does nothing.
        if(index >= ml.size()) return;

        if(index == this.getLastDisplayedSubComponentIndex())
        {
            return;
        }

        ModelSubComponentBase sc = ml.get(new Integer(index));

        if(sc != null)
        {
            ModelSubComponentBase lastComp = this.getSubComponent(this.getLastDisplayedSubComponentIndex());

            if(lastComp != null)
            {
                // If the current sub-component refuses to exit, for example when its save prompt
                // is cancelled, nothing changes.
                if(!lastComp.canExit())
                {
                    return;
                }

                lastComp.exit();
            }

            stack.show(stackPanel, sc.getId());

            sc.enter();
            // Recorded only after the switch succeeds, so a veto leaves the old index in place.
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

        // On the first entry sub-component 0 is shown; later entries re-enter the last one without
        // changing cards.
        if(getLastDisplayedSubComponentIndex() < 0)
        {
            this.displaySubComponent(0);
        }
        else
        {
            ModelSubComponentBase sc = this.getSubComponent(this.getLastDisplayedSubComponentIndex());

            if(sc != null)
            {
                sc.enter();
            }
        }
    }

    public void exit()
    {
        ModelSubComponentBase lastComp = this.getSubComponent(this.getLastDisplayedSubComponentIndex());
        if(lastComp != null)
        {
            lastComp.exit();
        }

        super.exit();
    }

    public boolean canExit()
    {
        ModelSubComponentBase lastComp = this.getSubComponent(this.getLastDisplayedSubComponentIndex());

        if(lastComp != null)
        {
            return lastComp.canExit();
        }

        return super.canExit();
    }

    /**
     * Sets the last displayed subcomponent index, without deactivating or activating sub components
     * @param index
     */
    public void setLastDisplayedSubComponentIndex(int index)
    {
        // Only the card is switched and no exit or enter runs, so the next enter() of this
        // component enters this sub-component; the index must name an added sub-component.
        lastDisplayedSubComponentIndex = index;

        ModelSubComponentBase sc = ml.get(new Integer(index));
        ModelSubComponentBase lastComp = this.getSubComponent(index);
        stack.show(stackPanel, sc.getId());
    }
}
