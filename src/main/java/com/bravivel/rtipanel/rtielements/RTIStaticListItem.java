/*
 * Holds the data for one row of a static list, loaded from the model in the constructor. It keeps
 * the button ID, the text with CR/LF line breaks converted to the system newline, and an optional
 * image scaled by the device settings, which is null when imageID is -1. It also keeps the
 * button's "%LI" sysvar, which is -1 when the button has none.
 */
package com.bravivel.rtipanel.rtielements;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.bravivel.rtipanel.RTIDatabaseCache;
import com.bravivel.rtipanel.RTIFileUtilities;
import com.bravivel.rtipanel.RTIModel;

public class RTIStaticListItem {
	public int buttonID;
	public String buttonText;
	public Bitmap imageNormal;
	public int itemSysvar;

	public RTIStaticListItem(int buttonID, int textID, int imageID) {
		this.buttonID = buttonID;
		if (-1 == imageID) {
			imageNormal = null;
		} else {
			imageNormal = RTIModel.loadImageByID(imageID, RTIDatabaseCache.getScaleToDeviceFlag(), RTIModel.getWidthScaleFactor(),RTIModel.getHeightScaleFactor());
		}
		buttonText = RTIFileUtilities.replaceCRLFWithSystemNewLine(RTIModel.loadStringByID(textID));

		Bundle sysvars = RTIModel.getSysvarsForButton(buttonID);
		itemSysvar = sysvars.getInt("%LI", -1);

	}

}
