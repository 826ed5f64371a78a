package com.mirafen.ss;

/**
 * The input prompt box of a sheet's data validations: whether prompts show and where the box
 * stands (xWindow, yWindow of the dataValidations element).
 */
public class PromptBoxSettings
{
    private boolean visible = true;
    private int hPos;
    private int vPos;

    public void setPromtBoxVisible(boolean visible)
    {
        this.visible = visible;
    }

    public void setPromtBoxHPos(int hPos)
    {
        this.hPos = hPos;
    }

    public void setPromtBoxVPos(int vPos)
    {
        this.vPos = vPos;
    }
}
