/*
 * Shows a fixed set of rows, loaded from the model for this list's button ID, as a ListView. Each
 * row has text, an optional icon and, when its item has a sysvar, a checkbox. Tapping a row or
 * toggling its checkbox turns sustain off and sends the item's trigger code to its destination,
 * unless the list is disabled. A handler registered with TWStack in the constructor keeps
 * on-screen checkboxes in step with sysvar changes until stopProcessing removes it. sysvarChanged,
 * orientationChanged and addToRelativeLayout set the list's disabled state, visibility and
 * placement from the appearance's sysvars and position rectangle.
 */
package com.bravivel.rtipanel.rtielements;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravivel.rtipanel.R;
import com.bravivel.rtipanel.RTIDeviceSize;
import com.bravivel.rtipanel.RTIFileUtilities;
import com.bravivel.rtipanel.RTIModel;
import com.bravivel.rtipanel.TWStack;
import com.bravivel.rtipanel.activities.RTIMainPanelActivity;

import java.util.List;

public class RTIStaticList extends ListView implements RTIObjectInterface {

	/**
	 * Registered with TWStack in the constructor and removed only in stopProcessing, so
	 * stopProcessing must be called to stop sysvar notifications reaching this list.
	 */
	private RTIStaticListHandler stackMessageHandler = new RTIStaticListHandler();

	private RTIButtonAppearance buttonAppearance = null;

	/**
	 * Starts false and is changed only by sysvarChanged; both the row click listener and the
	 * checkbox listener check it before sending anything.
	 */
	private boolean disabled;

	/**
	 * Only sysvar-change notifications are passed on; any other notification type is ignored.
	 */
	class RTIStaticListHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			if (TWStack.NotificationType.fromInt(data.getInt("NotifyType")) == TWStack.NotificationType.NOTIFY_TYPE_SYSVAR_CHANGE) {
				handleSysvarChangeNotification(data);
			}
		}

	}

	static class RTIStaticListItemAdapter extends ArrayAdapter<RTIStaticListItem> {
		RTIButtonAppearance buttonAppearance = null;
		LayoutInflater m_inflater;
		/**
		 * Row height in pixels, from the low 12 bits of extraProperties1, so it ranges from 0 to
		 * 4095.
		 */
		int rowHeight;
		RTIMainPanelActivity mrtiActivity = null;

		RTIStaticListItemAdapter(RTIMainPanelActivity panel,  LayoutInflater inflater, List<RTIStaticListItem> items, RTIButtonAppearance appearance, int rowHeight) {
			super(panel, 0, items);
			buttonAppearance = appearance;
			m_inflater = inflater;
			this.rowHeight = rowHeight;
			mrtiActivity = panel;
		}

		static class ViewHolder {
			TextView text;
			CheckBox toggleButton;
			ImageView image;
		}

		/**
		 * The position is read from the checkbox tag, which getView refreshes on every bind. A
		 * trigger code is sent whether the box turns on or off, unless the list (the row's parent)
		 * is disabled, as for row clicks.
		 */
		CompoundButton.OnCheckedChangeListener mOnCheckedChangedListener = new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The list is reached as the checkbox's parent's parent, which requires the
				// checkbox to sit directly inside the row view and the row directly inside this
				// list.
				if (buttonView instanceof CheckBox && !((RTIStaticList) buttonView.getParent().getParent()).disabled) {
						Integer position = (Integer)buttonView.getTag();
						RTIStaticListItem buttonInfo = getItem(position);
						int triggerCode = RTIModel.getTriggerCodeForButton(buttonInfo.buttonID);
						if (triggerCode != -1) {
							// Turn off sustain if it is on
							TWStack.SetSustain(false);
							TWStack.SendTriggerCode(triggerCode, RTIModel.getDestinationAddressForButton(buttonInfo.buttonID));
						}
				}
			}
		};

		/**
		 * Must match the four values getItemViewType returns (0 to 3), so a recycled row always
		 * has the layout and holder fields of the item it is rebound to.
		 */
		public int getViewTypeCount() {
			return 4;
		}

		/**
		 * The same two tests pick the layout in getView: for example, an item with an image and a
		 * sysvar gets type 3 and the icon, text and toggle layout.
		 */
		public int getItemViewType(int position) {
			RTIStaticListItem info = getItem(position);
			if (null != info.imageNormal) {
				if (-1 == info.itemSysvar) {
					return 1;	// image and text only
				} else {
					return 3;	// image and text and toggle button
				}
			} else if (-1 == info.itemSysvar) {
				return 0;	// text only
			} else {
				return 2;	// text and toggle button
			}

		}

		/**
		 * A row is built and styled only when no recycled view is given; recycled rows keep their
		 * styling through the ViewHolder tag. Text, image and checkbox state are set on every
		 * bind.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			RTIStaticListItem itemInfo = getItem(position);

			if (itemInfo != null) {
				ViewHolder holder = null;
				if (null == convertView) {
					int layoutID = -1;		// this is the layout that will be inflated
					if (null != itemInfo.imageNormal) {
						if (-1 == itemInfo.itemSysvar) {
							layoutID = R.layout.static_list_row_icon_text;
						} else {
							layoutID = R.layout.static_list_row_icon_text_toggle;
						}
					} else {
						if (-1 == itemInfo.itemSysvar) {
							layoutID = R.layout.static_list_row_text_only;
						} else {
							layoutID = R.layout.static_list_row_text_toggle;
						}
					}

					// Inflated with no parent, so the row's layout params are set explicitly just
					// below.
					view = m_inflater.inflate(layoutID, null);

					holder = new ViewHolder();
					holder.text = view.findViewById(R.id.static_list_text);
					if (null != itemInfo.imageNormal) {
						holder.image = view.findViewById(R.id.static_list_icon);
					}
					if (-1 != itemInfo.itemSysvar) {
						holder.toggleButton = view.findViewById(R.id.static_list_toggle);
					}

					view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));

					holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonAppearance.textSize);
					int textAttributes = Typeface.NORMAL;	// 0

					// Bold and italic together give BOLD_ITALIC; with neither set, NORMAL is kept.
					if (buttonAppearance.textBold && buttonAppearance.textItalic) {
						textAttributes = Typeface.BOLD_ITALIC;
					} else if (buttonAppearance.textBold) {
						textAttributes = Typeface.BOLD;
					} else if (buttonAppearance.textItalic) {
						textAttributes = Typeface.ITALIC;
					}
					int gravityFlags = buttonAppearance.horizontalAlignmentText | buttonAppearance.verticalAlignmentText;
					holder.text.setGravity(gravityFlags);

					// Cast assumes the text view sits inside a RelativeLayout in all four row
					// layouts.
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams )holder.text.getLayoutParams();
					if (buttonAppearance.horizontalAlignmentText == Gravity.RIGHT) {
						if (null != holder.toggleButton) {
							// Text is to stop at the checkbox if it exists
							layoutParams.addRule(RelativeLayout.LEFT_OF, holder.toggleButton.getId());
						} else {
							// Go to the end of the static list item
							layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						}
					} else if (buttonAppearance.horizontalAlignmentText == Gravity.CENTER_HORIZONTAL) {
						// The text fills the row so that it can be centred within it
						layoutParams.width = LayoutParams.MATCH_PARENT;
					}

					Typeface textFont = null;
					// A font name that matches the rtisym_ttf string loads the app's own font; any
					// other name is passed to Typeface.create as a family name.
					if (buttonAppearance.textFont.equalsIgnoreCase(mrtiActivity.getString(R.string.rtisym_ttf))) {
						textFont = RTIFileUtilities.getRTIFont(mrtiActivity);
					}
					textFont = ((null != textFont) ? Typeface.create(textFont, textAttributes) : Typeface.create(buttonAppearance.textFont, textAttributes));
					holder.text.setTypeface(textFont);

					// Pressed rows use the active background colour and all other rows the normal
					// one; the text colours below follow the same states.
					StateListDrawable backgroundDrawable = new StateListDrawable();
					ColorDrawable pressedColourDrawable = new ColorDrawable(buttonAppearance.backgroundColorActive);
					backgroundDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedColourDrawable);
					backgroundDrawable.addState(new int[] { -android.R.attr.state_pressed }, new ColorDrawable(buttonAppearance.backgroundColor));
					view.setBackgroundDrawable(backgroundDrawable);
					
					holder.text.setTextColor(new ColorStateList(
											new int[][] { 
												new int[] { android.R.attr.state_pressed },
												new int[] { -android.R.attr.state_pressed }
										},
										new int[] { buttonAppearance.textColorActive, buttonAppearance.textColor }
										));

					holder.text.setHeight(rowHeight);

					view.setTag(holder);

				} else {
					view = convertView;
					// Because the view type matches, the reused holder already has the image and
					// checkbox fields this item needs.
					holder = (ViewHolder )convertView.getTag();
				}
				holder.text.setText(itemInfo.buttonText);

				if (null != itemInfo.imageNormal) {
					holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
					BitmapDrawable dr = new BitmapDrawable(itemInfo.imageNormal);
					holder.image.setBackgroundDrawable(dr);
					int imageWidth = dr.getIntrinsicWidth();
					int imageHeight = dr.getIntrinsicHeight();
					if (imageHeight > rowHeight) {
						// Tall images are scaled to the row height and keep their aspect ratio: a
						// 120x80 image in a 60-pixel row gets width round(60/80*120) = 90.
						int newWidth = Math.round(((float)rowHeight / imageHeight) * imageWidth);
						RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(newWidth, rowHeight);
						imageParams.leftMargin = 5;
						holder.image.setLayoutParams(imageParams);
						dr.setGravity(Gravity.FILL);

					} else {
						RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
						imageParams.leftMargin = 5;
						holder.image.setLayoutParams(imageParams);
						dr.setGravity(Gravity.CENTER);
					}
				} else {
					holder.image = null;
				}

				if (-1 != itemInfo.itemSysvar) {
					holder.toggleButton.setVisibility(VISIBLE);
					// The listener is detached before setChecked so that loading the sysvar state
					// does not send a trigger code, and the tag is updated so that the listener
					// reads this row's current position.
					holder.toggleButton.setOnCheckedChangeListener(null);
					holder.toggleButton.setChecked(TWStack.GetVariableBoolValue(itemInfo.itemSysvar));
					holder.toggleButton.setTag(Integer.valueOf(position));
					holder.toggleButton.setOnCheckedChangeListener(mOnCheckedChangedListener);
					holder.toggleButton.setHeight(rowHeight);
				} else {
					holder.toggleButton = null;
				}

			}

			return view;
		}

	}

	/**
	 * Row taps send the same trigger code as the checkbox, and are likewise skipped while the list
	 * is disabled.
	 */
	private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long itemID) {

			if (!disabled) {

				RTIStaticListItem buttonInfo = (RTIStaticListItem )getItemAtPosition(position);
				int triggerCode = RTIModel.getTriggerCodeForButton(buttonInfo.buttonID);
				if (triggerCode != -1) {
					// Turn off sustain if it is on
					TWStack.SetSustain(false);
					TWStack.SendTriggerCode(triggerCode, RTIModel.getDestinationAddressForButton(buttonInfo.buttonID));
				}

			}
		}

	};

	public RTIStaticList(Context context, RTIMainPanelActivity panel, Rect viewRect, RTIButtonAppearance appearance) {
		super(context);
		setId(appearance.buttonID);
		setEnabled(true);
		buttonAppearance = appearance;
		setBackgroundColor(appearance.backgroundColor);
		setCacheColorHint(Color.TRANSPARENT);
		// Reversed lists show a 1-pixel divider between rows and others show none.
		if (buttonAppearance.reversed) {
			setDividerHeight(1);
		} else {
			setDividerHeight(0);
		}


		List<RTIStaticListItem> items = RTIModel.loadStaticListItems(appearance.buttonID);
		TWStack.AddMessageHandler(stackMessageHandler, TWStack.NotificationType.NOTIFY_TYPE_SYSVAR_CHANGE);

		// Only the low 12 bits of extraProperties1 set the row height: 0x3028 gives 0x028, which
		// is 40 pixels.
		RTIStaticListItemAdapter adapter = new RTIStaticListItemAdapter(panel, panel.getLayoutInflater(), items, buttonAppearance, appearance.extraProperties1 & 0xFFF);
		
		// Set the adapter to this ListView
		setAdapter(adapter);		
		
		// Attach items click listener
		setOnItemClickListener(mOnItemClickListener);
	}

	/**
	 * The item's sysvar is read from TWStack, not from the bundle; only the sysvar ID is taken
	 * from the notification.
	 */
	private void handleSysvarChangeNotification(Bundle mapBundle) {
		int sysvarID = mapBundle.getInt("SysvarID");

		// Look for the item which changed
		// Check which ones are on screen
		// Change the toggle status of any checkbox on screen

		int count = getCount();
		RTIStaticListItemAdapter adapter = (RTIStaticListItemAdapter )getAdapter();

		// Every item is scanned without stopping at the first match, so all rows that share the
		// changed sysvar are updated.
		for (int i = 0; i < count; i++) {
			RTIStaticListItem item = (RTIStaticListItem )getItemAtPosition(i);

			if (item.itemSysvar == sysvarID) {

				// Found a match
				int startVisPos = getFirstVisiblePosition();
				int endVisPos = getLastVisiblePosition();
				if ((i >= startVisPos) && (i <= endVisPos)) {

					// checkbox is on screen
					View v = getChildAt(i - startVisPos);
					if (null != v) {
						CheckBox cb = v.findViewById(R.id.static_list_toggle);
						if (null != cb) {

							// Finally change the status
							boolean isSet = TWStack.GetVariableBoolValue(item.itemSysvar);
							// Detached around setChecked for the same reason as in getView, so a
							// state pushed from the stack does not echo a trigger code back.
							cb.setOnCheckedChangeListener(null);
							cb.setChecked(isSet);
							cb.setOnCheckedChangeListener(adapter.mOnCheckedChangedListener);
						}
					}

				}

			}

		}

	}

	/**
	 * The sysvarID argument is not used; the inactive and visible sysvars are read again on each
	 * call.
	 */
	public void sysvarChanged(int sysvarID) {

		if (-1 != buttonAppearance.inactiveSysvar) {

			boolean inactive = TWStack.GetVariableBoolValue(buttonAppearance.inactiveSysvar);
			// The appearance's disabled flag inverts the sysvar's meaning: with the sysvar true
			// and the flag set, the list ends up enabled.
			if (buttonAppearance.disabled) {
				inactive = !inactive;
			}
			disabled = inactive;
		}

		if (-1 != buttonAppearance.visibleSysvar) {
			boolean isVisible = true;
			// Visibility is applied only when the list has a position rectangle; without one it
			// stays as addToRelativeLayout left it.
			if (getViewRect() != null) {
				isVisible = TWStack.GetVariableBoolValue(buttonAppearance.visibleSysvar);
				setVisibility(isVisible ? VISIBLE : INVISIBLE);
			}
		}

	}

	public void orientationChanged(int orientation) {
		Rect rect = getViewRect();
		boolean isHidden = ((null == rect) || (rect.isEmpty()));
		boolean hiddenBySysvar = false;
		// Not all buttons have a visible sysvar
		if (-1 != buttonAppearance.visibleSysvar) {
			hiddenBySysvar = !TWStack.GetVariableBoolValue(buttonAppearance.visibleSysvar);
		}
		// The list is shown only when it has a non-empty rectangle and no visible sysvar hides it.
		if (isHidden | hiddenBySysvar) {
			setVisibility(INVISIBLE);
		} else {
			setVisibility(VISIBLE);
		}

		if (null != rect) {
			// Changes the existing params in place, which assumes the list was added to a
			// RelativeLayout by addToRelativeLayout.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams )getLayoutParams();
			params.leftMargin = rect.left;
			params.topMargin = rect.top;
			params.width = rect.width();
			params.height = rect.height();
		}

		RTIStaticListItemAdapter adapter = (RTIStaticListItemAdapter )getAdapter();
		// Rebinds the visible rows, which also reloads each checkbox state from its sysvar.
		adapter.notifyDataSetChanged();
		
	}

	public Rect getViewRect() {
		return buttonAppearance.position;
	}

	public void addToRelativeLayout(RTIMainPanelActivity panel, RelativeLayout layout,
			int orientationCode, RTIDeviceSize screenSize) {

		Rect rect = getViewRect();
		if (null != rect) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rect.width(), rect.height());
			params.leftMargin = rect.left;
			params.topMargin = rect.top;
			layout.addView(this, params);
		} else {
			// With no position, the list is still added as a 1x1 view at the origin so that it
			// stays in the layout, but it is hidden.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(1, 1);
			params.leftMargin = 0;
			params.topMargin = 0;
			layout.addView(this, params);
			setVisibility(INVISIBLE);		// Without a position this list stays hidden
		}

	}	

	public void stopProcessing() {
		TWStack.RemoveMessageHandler(stackMessageHandler, TWStack.NotificationType.NOTIFY_TYPE_SYSVAR_CHANGE);	
	}

	/**
	 * These interface methods do nothing here: network state and setInactive do not affect the
	 * list, and it sends no button events and never sustains.
	 */
	public void networkConnected() {
	}

	public void networkDisconnected() {
	}

	public void setInactive(boolean inactive) {
	}

	public boolean sendButtonEvents() {return false;}
	public void setDelayButtonDown(boolean delayButtonDown) {}
	public boolean getDelayButtonDown() {return false;}
	public boolean shouldSustain() {return false;}
	
}
