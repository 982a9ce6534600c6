/*
 * Holds one page of a panel: its ID, portrait and landscape image IDs, background colour and the
 * list of buttons on it. The fields are set one by one through the setters after construction.
 */
package com.bravivel.rtipanel.rtielements;

import java.util.ArrayList;
import java.util.List;

class RTIPage {
	private int m_iPageID;
	private int m_iPortraitImageID;
	private int m_iLandscapeImageID;
	private int m_iBackgroundColor;

	private List<RTIButton> buttons;
	
	/**
	 * Keeps the caller's list object itself, so later changes made through either reference are
	 * seen by both.
	 */
	public RTIPage(List<RTIButton> newButtons) {
		SetButtons(newButtons);
	}

	/**
	 * Starts with an empty, changeable list, so GetButtons on such a page returns a list and not
	 * null.
	 */
	public RTIPage() {
		SetButtons(new ArrayList<RTIButton>());
	}

	public int GetPageID() {
		return m_iPageID;
	}

	public void SetPageID(int m_iPageID) {
		this.m_iPageID = m_iPageID;
	}

	public int GetPortraitImageID() {
		return m_iPortraitImageID;
	}

	public void SetPortraitImageID(int m_iPortraitImageID) {
		this.m_iPortraitImageID = m_iPortraitImageID;
	}

	public int GetLandscapeImageID() {
		return m_iLandscapeImageID;
	}

	public void SetLandscapeImageID(int m_iLandscapeImageID) {
		this.m_iLandscapeImageID = m_iLandscapeImageID;
	}

	public int GetBackgroundColor() {
		return m_iBackgroundColor;
	}

	public void SetBackgroundColor(int m_iBackgroundColor) {
		this.m_iBackgroundColor = m_iBackgroundColor;
	}
	
	/**
	 * Returns the live list, so buttons added by the caller become part of this page.
	 */
	public List<RTIButton> GetButtons() { 
		return buttons;
	}
	
	private void SetButtons(List<RTIButton> newButtons) {
		buttons = newButtons;
	}
}
