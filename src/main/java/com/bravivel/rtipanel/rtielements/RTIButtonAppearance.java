/*
 * Holds the settings a button or gauge is built from, read directly by those views; each sysvar
 * field uses -1 for none.
 */
package com.bravivel.rtipanel.rtielements;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.bravivel.rtipanel.RTIImageScalingMode;

/**
 * Button appearance collection of all parameters used by an RTIButton
 */
public class RTIButtonAppearance {
    public int dynamicImageSysvar;
    public int backgroundColor;
    public int backgroundColorActive;
    public boolean useHighlight;
    /**
     * Shared, not copied: RTIGauge shifts its left or top edge to centre its bar.
     */
    public Rect position;
    /**
     * RTIButton takes both images and nulls these fields when dynamicImageSysvar is -1.
     */
    public Bitmap imageNormal;
    public Bitmap imageActive;
    public int horizontalAlignmentText;
    public int verticalAlignmentText;
    public int horizontalAlignmentImage;
    public int verticalAlignmentImage;
    public String buttonText;
    public int buttonID;
    public int objectSysvar;
    public int objectArrayID;
    public int visibleSysvar;
    public int inactiveSysvar;
    public int reversedSysvar;
    public int extraProperties1;
    /**
     * When true, a true reversedSysvar clears the reversed state.
     */
    public boolean reversed;
    public boolean disabled;
    public float textSize;
    public String textFont;
    public boolean textBold;
    public boolean textItalic;
    public int textColor;
    public int textColorActive;
    public RTIImageScalingMode imageScalingMode;
}
