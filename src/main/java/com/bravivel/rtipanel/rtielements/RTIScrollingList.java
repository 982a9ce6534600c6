/*
 * Shows the rows of a list system variable as a scrolling list and turns a row tap into a driver
 * command. The constructor turns the bound function call's parameter strings into a fixed
 * parameter array, registers a Handler for list and single-item change notifications, and attaches
 * an adapter that reads row text from TWStack on demand. Notifications update the adapter's
 * list_size (then call notifyDataSetChanged) or rewrite one visible row's text. The scroll
 * listener reports the visible window back to TWStack. Clicks fill the row and window-top slots
 * and may trigger a page change, and the handlers are unregistered on detach.
 */
package com.bravivel.rtipanel.rtielements;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravivel.rtipanel.R;
import com.bravivel.rtipanel.RTIDeviceSize;
import com.bravivel.rtipanel.RTIFileUtilities;
import com.bravivel.rtipanel.RTIFunctionCallParams;
import com.bravivel.rtipanel.RTIModel;
import com.bravivel.rtipanel.TWStack;
import com.bravivel.rtipanel.TWStack.ListEventFlag;
import com.bravivel.rtipanel.TWStack.NotificationType;
import com.bravivel.rtipanel.activities.RTIMainPanelActivity;

public class RTIScrollingList extends ListView implements RTIObjectInterface {
	/**
	 * The window-top value takes the slot after the last function parameter, so a function call
	 * can carry at most five parameters.
	 */
	private static final int kParameterArraySize = 6;
	private RTIButtonAppearance buttonAppearance;
	private RTIScrollingListHandler scrollingListMessageHandler = new RTIScrollingListHandler();
	/**
	 * Slot that receives the clicked row position, set where the function call has a "D:" entry;
	 * -1 means no slot gets the position.
	 */
	private int dynamic_parameter = -1;
	/**
	 * Index of the slot that receives the first visible position on each click; with three
	 * function parameters it is 3. It stays 0 when no function is bound.
	 */
	private int window_top_parameter;
	private TWStack.DriverParameterInfo[] parameters = new TWStack.DriverParameterInfo[kParameterArraySize];
	/**
	 * -1 when no function is bound, which makes the click listener ignore every tap.
	 */
	private int ordinal;
	private int driver;
	private int processor;
	/**
	 * Recomputed from the inactive sysvar in sysvarChanged and checked before any click is acted
	 * on.
	 */
	private boolean disabled;

	public boolean getDelayButtonDown() {
		return false;
	}

	public void setDelayButtonDown(boolean enabled) {
	}

	public void setInactive(boolean inactive) {
	}

	public void networkConnected() {
	}

	public void networkDisconnected() {
	}

	public boolean shouldSustain() {
		return false;
	}

	public boolean sendButtonEvents() {
		return false;
	}

	public void stopProcessing() {
	}

	/**
	 * disabled is inactive XOR the static disabled flag: static disabled true with sysvar false
	 * gives true, and with sysvar true gives false. Visibility only follows its sysvar when a
	 * position rectangle exists.
	 */
	public void sysvarChanged(int sysvar) {
		if (-1 != buttonAppearance.inactiveSysvar) {
			boolean inactive = TWStack.GetVariableBoolValue(buttonAppearance.inactiveSysvar);
			disabled = buttonAppearance.disabled ? !inactive : inactive;
		}

		if (-1 != buttonAppearance.visibleSysvar) {
			Rect rect = getViewRect();
			if (null != rect) {
				setVisibility(TWStack.GetVariableBoolValue(buttonAppearance.visibleSysvar) == true ? View.VISIBLE
						: View.INVISIBLE);
			}
		}
	}

	// Reapplies visibility and layout margins/size from the current view
	// rectangle.
	public void orientationChanged(int orientation) {
		Rect newRect = getViewRect();
		// Hidden when there is no rectangle, when it has zero area, or when the visibility sysvar
		// reads false.
		boolean invisible = null == newRect || newRect.isEmpty();
		if (-1 != buttonAppearance.visibleSysvar) {
			if (TWStack.GetVariableBoolValue(buttonAppearance.visibleSysvar) == false) {
				invisible = true;
			}
		}

		if (invisible) {
			setVisibility(View.INVISIBLE);
		} else {
			setVisibility(View.VISIBLE);
		}

		if (null != newRect) {
			// The layout params are edited in place, which relies on the view having been added to
			// a RelativeLayout by addToRelativeLayout.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
			params.leftMargin = newRect.left;
			params.topMargin = newRect.top;
			params.width = newRect.width();
			params.height = newRect.height();
		}

		// We have to change the text point size as well, but the only way
		// I've found to do this is to recreate all of the items and go through
		// notifyDataSetChanged();
		RTIScrollingListItemAdapter adapter = (RTIScrollingListItemAdapter) getAdapter();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Returns the count last stored in the adapter by the constructor or a list notification, not
	 * a fresh query to TWStack.
	 */
	private int numberOfRowsInSection() {
		RTIScrollingListItemAdapter adapter = (RTIScrollingListItemAdapter) getAdapter();
		return adapter.list_size;
	}

	private void handleSysvarListChangeNotification(Bundle extras) {
		// Bundle.getInt returns 0 for a missing key, so an absent field reads as sysvar 0 or an
		// empty count.
		int sysvarId = extras.getInt("SysvarID");
		int listFlags = extras.getInt("ListFlags");
		int windowTop = extras.getInt("WindowTop");
		int listCount = extras.getInt("ListCount");
		// Notifications for any other sysvar are ignored.
		if (sysvarId == buttonAppearance.objectSysvar) {
			// listFlags is a bit mask describing what changed in the list
			if (((listFlags & ListEventFlag.k_SysVarListEventFlagNewList) == 0)
					&& ((listFlags & ListEventFlag.k_SysVarListEventFlagRemoveAll) == 0)) {
				// With NewList and RemoveAll clear, a refresh needs at least one bit inside mask
				// 0x1ffff. Flags outside that mask on their own change nothing here.
				if ((listFlags & 0x1ffff) != 0) {
					// With Insert or Remove set, the list is reloaded and reselects the current first
					// visible row so the scroll position holds. Otherwise only Append or RemoveEnd
					// triggers a reload, and the selection is left alone.
					if (((listFlags & ListEventFlag.k_SysVarListEventFlagInsert) == 0)
							&& ((listFlags & ListEventFlag.k_SysVarListEventFlagRemove) == 0)) {
						if (((listFlags & ListEventFlag.k_SysVarListEventFlagAppend) != 0)
								|| ((listFlags & ListEventFlag.k_SysVarListEventFlagRemoveEnd) != 0)) {
							RTIScrollingListItemAdapter adapter = (RTIScrollingListItemAdapter) getAdapter();
							adapter.list_size = listCount;
							adapter.notifyDataSetChanged();
						}
					} else {
						RTIScrollingListItemAdapter adapter = (RTIScrollingListItemAdapter) getAdapter();
						adapter.list_size = listCount;
						adapter.notifyDataSetChanged();
						setSelection(getFirstVisiblePosition());
					}
				}
			} else {
				// NewList or RemoveAll always reloads with the new count.
				RTIScrollingListItemAdapter adapter = (RTIScrollingListItemAdapter) getAdapter();
				adapter.list_size = listCount;
				adapter.notifyDataSetChanged();
			}

			// Checked after the branches above, so the adapter may be reloaded twice. windowTop is
			// only applied inside the new size: with listCount 10, a windowTop of 10 is ignored.
			if ((listFlags & ListEventFlag.k_SysVarListEventFlagSetIndexes) != 0) {
				RTIScrollingListItemAdapter adapter = (RTIScrollingListItemAdapter) getAdapter();
				adapter.list_size = listCount;
				adapter.notifyDataSetChanged();
				if (windowTop < adapter.list_size) {
					setSelection(windowTop);
				}
			}
		}
	}

	private void handleSysvarChangeNotification(Bundle extras) {
		int sysvarID = extras.getInt("SysvarID");
		int sysvarIndex = extras.getInt("SysvarIndex");

		/*
		 * If we're only interested in certain items, then we need to make sure
		 * we're seeing one of them. If it's not one that we're looking for then
		 * drop out.
		 */
		if (sysvarID != buttonAppearance.objectSysvar) {
			return;
		}

		// Only rows currently on screen have child views to update; off-screen rows pick up new
		// text when getView next builds them.
		int first_index = getFirstVisiblePosition();
		int last_index = getLastVisiblePosition();

		/*
		 * If the row that changed is not within the list, exit out.
		 */
		if ((sysvarIndex >= numberOfRowsInSection()) || (sysvarIndex < first_index)
				|| (sysvarIndex > last_index)) {
			return;
		}

		/*
		 * Grab the row out of the listview corresponding to the row that
		 * changed.
		 */
		View row_view = getChildAt(sysvarIndex - first_index);
		if (null != row_view) {
			TextView tv = row_view.findViewById(R.id.scrollingListRowTextView);

			if (null != tv) {
				tv.setText(TWStack.GetItemListText(buttonAppearance.objectSysvar, sysvarIndex));
			}
		}
	}

	// returns the view's stored position
	public Rect getViewRect() {
		// May be null; every caller checks before using it.
		return buttonAppearance.position;
	}

	/**
	 * Created with no Looper argument, so messages run on the thread that built the list. The
	 * notification type comes from the "NotifyType" int in the message data.
	 */
	class RTIScrollingListHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Bundle extras = msg.getData();
			NotificationType type = NotificationType.fromInt(extras.getInt("NotifyType"));

			if (type == NotificationType.NOTIFY_TYPE_SYSVAR_CHANGE) {
				handleSysvarChangeNotification(extras);
			} else if (type == NotificationType.NOTIFY_TYPE_SYSVAR_LIST_CHANGE) {
				handleSysvarListChangeNotification(extras);
			}
		}
	}

	private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			if (-1 == ordinal) {
				return;
			}

			if (disabled) {
				return;
			}

			// Captured before the command is sent, so the driver receives the window top as it was
			// at tap time.
			int top = getFirstVisiblePosition();

			// The row's slot (where a "D:" marks one) and the window-top slot are overwritten on
			// every click, because the same parameters array is reused for each command.
			if (-1 != dynamic_parameter)
				parameters[dynamic_parameter].intValue = position;
			parameters[window_top_parameter].intValue = top;

			// Slots not touched above keep the constant values set in the constructor.
			TWStack.SendDriverCommand(driver, ordinal, processor, false, parameters);

			// One-element array used as an out value: it starts true, and the lookup may change
			// whether the page is saved in history.
			boolean savePageHistoryRef[] = { true };
			int page_index = RTIModel.getLinkedPageForButton(getId(), savePageHistoryRef);
			if (-1 != page_index) {
				/*
				 * TW panels are 1-indexed; the back link -2 stays as it is.
				 */
				if (page_index >= 0)
					++page_index;

				Bundle push_content = new Bundle();
				push_content.putInt("PageIndex", page_index);
				push_content.putBoolean("SavePageInHistory", savePageHistoryRef[0]);
				TWStack.SendNotification(NotificationType.NOTIFY_TYPE_CHANGE_PAGE, push_content);
			}
		}
	};

	/**
	 * Without a rectangle the view is still added, as a hidden 1x1 view at the origin, so
	 * orientationChanged can later place it through the same layout params.
	 */
	public void addToRelativeLayout(RTIMainPanelActivity activity, RelativeLayout layout,
			int orientation, RTIDeviceSize dSize) {
		// place the view at its stored rectangle, or hide it if there is none
		Rect viewRect = getViewRect();

		if (null != viewRect) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					viewRect.width(), viewRect.height());
			params.leftMargin = viewRect.left;
			params.topMargin = viewRect.top;
			layout.addView(this, params);
		} else {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(1, 1);
			params.leftMargin = 0;
			params.topMargin = 0;
			layout.addView(this, params);
			setVisibility(View.INVISIBLE);
		}
	}

	public RTIScrollingList(Context context, RTIMainPanelActivity activity, Rect rect,
			RTIButtonAppearance button_appearance, boolean portraitMode) {
		super(context);

		// The view id is the button id, which the click listener later uses to look up a linked
		// page.
		setId(button_appearance.buttonID);
		setEnabled(!button_appearance.disabled);

		buttonAppearance = button_appearance;

		RTIItemListParams params = new RTIItemListParams();
		// Row height and function id are read for the current orientation.
		RTIModel.getItemListParameters(button_appearance.buttonID, params, portraitMode);

		// All six slots are created up front, so slots with no parsed value are still non-null
		// when sent.
		parameters[0] = new TWStack.DriverParameterInfo();
		parameters[1] = new TWStack.DriverParameterInfo();
		parameters[2] = new TWStack.DriverParameterInfo();
		parameters[3] = new TWStack.DriverParameterInfo();
		parameters[4] = new TWStack.DriverParameterInfo();
		parameters[5] = new TWStack.DriverParameterInfo();

		// No bound function: driver and ordinal are -1, processor stays 0, and no slot gets a
		// type.
		if (-1 == params.function_id) {
			driver = -1;
			ordinal = -1;
		} else {
			RTIFunctionCallParams function_call_params = new RTIFunctionCallParams();

			RTIModel.getFunctionCall(params.function_id, function_call_params);
			driver = function_call_params.driver_id;
			ordinal = function_call_params.function_ordinal;
			processor = function_call_params.processor_address;

			int parameter_number = 0;
			// Each string fills the next slot by its prefix. ["I:5", "D:"] gives slot 0 the int 5,
			// slot 1 the row position, and slot 2 the window top. An unrecognised string still
			// uses up a slot with no type set.
			for (String parameter : function_call_params.parameters) {
				// "D:" and "B:" are compared ignoring case, while "I:" and "S:" must be upper
				// case.
				if (parameter.equalsIgnoreCase("D:")) {
					parameters[parameter_number].SetType(TWStack.SysVarType.SYSVAR_INT);
					dynamic_parameter = parameter_number;
				}

				else if (parameter.startsWith("I:")) {
					parameters[parameter_number].SetType(TWStack.SysVarType.SYSVAR_INT);
					// Integer.parseInt throws NumberFormatException when the text after "I:" is
					// not an integer.
					parameters[parameter_number].intValue = Integer.parseInt(parameter.substring(2));
				} else if (parameter.startsWith("S:")) {
					parameters[parameter_number].SetType(TWStack.SysVarType.SYSVAR_STRING);
					parameters[parameter_number].stringValue = parameter.substring(2);
				} else if (parameter.equalsIgnoreCase("B:true")) {
					parameters[parameter_number].SetType(TWStack.SysVarType.SYSVAR_BOOL);
					parameters[parameter_number].intValue = 1;
					parameters[parameter_number].boolValue = true;
				} else if (parameter.equalsIgnoreCase("B:false")) {
					parameters[parameter_number].SetType(TWStack.SysVarType.SYSVAR_BOOL);
					parameters[parameter_number].intValue = 0;
					parameters[parameter_number].boolValue = false;
				}

				++parameter_number;
			}

			window_top_parameter = parameter_number;
			parameters[window_top_parameter].SetType(TWStack.SysVarType.SYSVAR_INT);
		}

		setBackgroundColor(button_appearance.backgroundColor);
		setCacheColorHint(Color.TRANSPARENT);
		// A one-pixel divider is shown only when reversed is set.
		if (buttonAppearance.reversed) {
			setDividerHeight(1);
		} else {
			setDividerHeight(0);
		}

		TWStack.AddMessageHandler(scrollingListMessageHandler,
				NotificationType.NOTIFY_TYPE_SYSVAR_LIST_CHANGE);
		TWStack.AddMessageHandler(scrollingListMessageHandler,
				NotificationType.NOTIFY_TYPE_SYSVAR_CHANGE);

		RTIScrollingListItemAdapter adapter = new RTIScrollingListItemAdapter(activity,
				activity.getLayoutInflater(), buttonAppearance, params.row_height);
		setAdapter(adapter);

		setOnItemClickListener(mOnItemClickListener);

		/*
		 * Set initial list size.
		 */
		int listCount = 0;
		// With no list sysvar the count stays 0 and the list shows no rows.
		if (-1 != button_appearance.objectSysvar) {
			listCount = TWStack.GetItemListCount(button_appearance.objectSysvar);
		}

		if (listCount > 0) {
			adapter.list_size = listCount;
			adapter.notifyDataSetChanged();
		}

		setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				// On reaching idle, reports the visible window as start and count: first 4 and
				// last 9 gives a count of 6.
				if (SCROLL_STATE_IDLE == scrollState) {
					int first_index = getFirstVisiblePosition();
					int last_index = getLastVisiblePosition();

					TWStack.setListWindow(buttonAppearance.objectSysvar, first_index, last_index
							- first_index + 1);
				}
			}

			public void onScroll(AbsListView absListView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// While scrolling, only a window that starts at row 0 is reported, which also
				// covers the first layout before any idle event.
				if (0 == firstVisibleItem) {
					TWStack.setListWindow(buttonAppearance.objectSysvar, firstVisibleItem,
							visibleItemCount);
				}
			}
		});
	}

	/**
	 * Both registrations are removed so the handler no longer receives notifications once the view
	 * leaves the window.
	 */
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		TWStack.RemoveMessageHandler(scrollingListMessageHandler,
				NotificationType.NOTIFY_TYPE_SYSVAR_CHANGE);
		TWStack.RemoveMessageHandler(scrollingListMessageHandler,
				NotificationType.NOTIFY_TYPE_SYSVAR_LIST_CHANGE);
	}

	/**
	 * Holds no item data: getCount comes from list_size, and each row's text is fetched from
	 * TWStack by position when the row is drawn.
	 */
	static class RTIScrollingListItemAdapter extends BaseAdapter {
		static class ViewHolder {
			TextView text;
		}

		/**
		 * Written directly by the enclosing list, always followed by notifyDataSetChanged.
		 */
		int list_size;
		LayoutInflater m_inflater;
		RTIButtonAppearance buttonAppearance = null;
		RTIMainPanelActivity mrtiActivity = null;
		int rowHeight;

		RTIScrollingListItemAdapter(RTIMainPanelActivity activity, LayoutInflater inflater,
				RTIButtonAppearance button_appearance, int height) {
			buttonAppearance = button_appearance;
			m_inflater = inflater;
			rowHeight = height;
			mrtiActivity = activity;

			list_size = 0;
		}

		public int getCount() {
			return list_size;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Styling happens only when a row is inflated; recycled rows reuse their holder and only
		 * their text is replaced, so appearance changes reach only newly inflated rows.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			String text = TWStack.GetItemListText(buttonAppearance.objectSysvar, position);

			// A null text leaves a given convertView as it is; with none, an empty row is made.
			if (null != text || null == convertView) {
				if (null == convertView) {
					convertView = m_inflater.inflate(R.layout.scrolling_list_row, null);

					holder = new ViewHolder();
					holder.text = convertView.findViewById(R.id.scrollingListRowTextView);

					AbsListView.LayoutParams lparams = new AbsListView.LayoutParams(
							LayoutParams.MATCH_PARENT, rowHeight);
					convertView.setLayoutParams(lparams);

					holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonAppearance.textSize);

					// Bold and italic together map to BOLD_ITALIC; each alone maps to its own
					// style.
					int style = Typeface.NORMAL;
					if (buttonAppearance.textBold && buttonAppearance.textItalic) {
						style = Typeface.BOLD_ITALIC;
					} else if (buttonAppearance.textBold) {
						style = Typeface.BOLD;
					} else if (buttonAppearance.textItalic) {
						style = Typeface.ITALIC;
					}

					int flags = buttonAppearance.horizontalAlignmentText
							| buttonAppearance.verticalAlignmentText;
					holder.text.setGravity(flags);

					Typeface typeface = null;
					// Only a font name matching the resource string loads the bundled font.
					// Otherwise, or if loading returns null, the name is used as a family for
					// Typeface.create.
					if (buttonAppearance.textFont.equalsIgnoreCase(mrtiActivity
							.getString(R.string.rtisym_ttf))) {
						typeface = RTIFileUtilities.getRTIFont(mrtiActivity);
					}

					if (null == typeface) {
						typeface = Typeface.create(buttonAppearance.textFont, style);
					} else {
						typeface = Typeface.create(typeface, style);
					}

					holder.text.setTypeface(typeface);

					// With highlight on, the pressed state switches both the row background and
					// the text colour to their active values.
					if (buttonAppearance.useHighlight) {
						StateListDrawable stateDrawable = new StateListDrawable();
						stateDrawable.addState(new int[] { android.R.attr.state_pressed },
								new ColorDrawable(buttonAppearance.backgroundColorActive));
						stateDrawable.addState(new int[] { -android.R.attr.state_pressed },
								new ColorDrawable(buttonAppearance.backgroundColor));
						convertView.setBackgroundDrawable(stateDrawable);

						ColorStateList csl = new ColorStateList(new int[][] {
								new int[] { android.R.attr.state_pressed },
								new int[] { -android.R.attr.state_pressed } },
								new int[] { buttonAppearance.textColorActive,
										buttonAppearance.textColor });

						holder.text.setTextColor(csl);
					} else {
						convertView.setBackgroundColor(buttonAppearance.backgroundColor);
						holder.text.setTextColor(buttonAppearance.textColor);
					}

					holder.text.setHeight(rowHeight);

					// The holder is stored as the tag so a recycled row can find its TextView
					// without another lookup.
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				holder.text.setText(text);
			}

			return convertView;
		}
	}
}
