/*
 * Style values for the level picker, stored as plain fields with getters and setters and no
 * validation.
 */
package com.dallalix.widget.levelpicker.internal;

import android.graphics.drawable.Drawable;

/**
 * Plain ARGB color ints; each stays 0, fully transparent, until AttrUtil fills it.
 */
public class LevelpickerAttrBean {
    /**
     * Callers cannot tell an unset color from one set to 0, because both read as 0.
     */
    private int accentColor = 0;
    /**
     * The Drawable is stored apart from backgroundColor, and setting one never clears the other.
     * It stays null until it is set.
     */
    private Drawable background = null;
    private int backgroundColor = 0;
    private int dividerColor = 0;
    private int labelColor = 0;
    private int normalColor = 0;
    private int titleColor = 0;

    public int getAccentColor() { return accentColor; }
    public void setAccentColor(int accentColor) { this.accentColor = accentColor; }
    public Drawable getBackground() { return background; }
    public void setBackground(Drawable background) { this.background = background; }
    public int getBackgroundColor() { return backgroundColor; }
    public void setBackgroundColor(int backgroundColor) { this.backgroundColor = backgroundColor; }
    public int getDividerColor() { return dividerColor; }
    public void setDividerColor(int dividerColor) { this.dividerColor = dividerColor; }
    public int getLabelColor() { return labelColor; }
    public void setLabelColor(int labelColor) { this.labelColor = labelColor; }
    public int getNormalColor() { return normalColor; }
    public void setNormalColor(int normalColor) { this.normalColor = normalColor; }
    public int getTitleColor() { return titleColor; }
    public void setTitleColor(int titleColor) { this.titleColor = titleColor; }
}
