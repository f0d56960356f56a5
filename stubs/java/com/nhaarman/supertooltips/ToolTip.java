/*
 * Replacement for the tooltip library's ToolTip (com.nhaarman.supertooltips is not served here): the
 * text, colours and entry animation of a tooltip that ToolTipManager shows over a view.
 */
package com.nhaarman.supertooltips;

import android.graphics.Color;

public class ToolTip {

    public enum AnimationType {
        FROM_MASTER_VIEW
    }

    private String text;
    private int textColor = Color.BLACK;
    private int color = Color.WHITE;
    private AnimationType animationType = AnimationType.FROM_MASTER_VIEW;

    public ToolTip withText(String text) {
        this.text = text;
        return this;
    }

    public ToolTip withTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public ToolTip withColor(int color) {
        this.color = color;
        return this;
    }

    public ToolTip withAnimationType(AnimationType animationType) {
        this.animationType = animationType;
        return this;
    }

    String getText() {
        return text;
    }

    int getTextColor() {
        return textColor;
    }

    int getColor() {
        return color;
    }

    AnimationType getAnimationType() {
        return animationType;
    }
}
