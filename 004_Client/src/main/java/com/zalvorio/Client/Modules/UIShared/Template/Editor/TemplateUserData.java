package com.zalvorio.Client.Modules.UIShared.Template.Editor;

import com.zalvorio.ClientServer.Data.General.Template.TemplateCell;
import com.zalvorio.ClientServer.Data.General.Template.TemplateDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * A template definition paired with the user-entered cells that override its editable cells.
 */
public class TemplateUserData {

    private TemplateDefinition templateDefinition;
    private List<TemplateCell> userCells = new ArrayList<>();

    /**
     * Creates a new instance of TemplateUserData
     */
    public TemplateUserData(TemplateDefinition templateDefinition) {
        this.templateDefinition = templateDefinition;
    }

    /**
     * Creates a new instance of TemplateUserData
     */
    public TemplateUserData(TemplateDefinition templateDefinition, List<TemplateCell> userCells) {
        this.templateDefinition = templateDefinition;
        // Keeps the caller's list itself, so edits made through getUserCells show up in that list.
        this.userCells = userCells;
    }

    /**
     * Getter for property userCells.
     *
     * @return Value of property userCells.
     */
    public List<TemplateCell> getUserCells() {
        return userCells;
    }

    /**
     * Getter for property templateDefinition.
     *
     * @return Value of property templateDefinition.
     */
    public TemplateDefinition getTemplateDefinition() {
        return templateDefinition;
    }

    /**
     * Setter for property templateDefinition.
     *
     * @param templateDefinition New value of property templateDefinition.
     */
    public void setTemplateDefinition(TemplateDefinition templateDefinition) {
        this.templateDefinition = templateDefinition;
    }

    public TemplateCell getTemplateCell(int row, int col) {
        return getTemplateDefinition().getCell(row, col);
    }

    // user cells are matched by their row and column position
    public TemplateCell getUserCell(int row, int col) {
        // Depends on TemplateCell equality matching row and column alone; the first match wins if
        // positions repeat.
        int index = getUserCells().indexOf(new TemplateCell(row, col));
        if (index < 0) {
            return null;
        }

        return getUserCells().get(index);

    }

}
