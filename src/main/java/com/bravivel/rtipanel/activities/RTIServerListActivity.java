/*
 * Shows a list of servers the user can pick from: servers found by TWStack discovery, then
 * addresses the user typed in by hand, each group under its own label row. CreateCombinedList
 * rebuilds the static combinedList from both sources, and the adapter reads that list directly, so
 * each refresh goes through DiscoveryListChange, which rebuilds the list and installs a new
 * adapter. Refreshes come from onResume, from discovery-change messages that arrive while the
 * screen is resumed, and from adding or deleting a manual address. Picking a server opens
 * RTIDeviceListActivity. When that returns OK or timeout, the code copies the result into this
 * activity's own result, and the screen finishes on its next resume.
 */
package com.bravivel.rtipanel.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bravivel.rtipanel.R;
import com.bravivel.rtipanel.RTIApplication;
import com.bravivel.rtipanel.RTIDatabaseCache;
import com.bravivel.rtipanel.RTIServerListItem;
import com.bravivel.rtipanel.TWStack;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RTIServerListActivity extends Activity
{
    /**
     * Adapter over the static combinedList. The constructor does not store the list it is given,
     * so rows always show what combinedList holds right now.
     */
    static class RTIServerListAdapter extends BaseAdapter
    {
        public RTIServerListAdapter(RTIServerListActivity activity, LayoutInflater inflater, List<RTIServerListItem> list)
        {
            super();
            m_inflater = inflater;
            m_rtiActivity = activity;
        }

        /**
         * Three row layouts are used, matching the 0, 1 and 2 values from getItemViewType, so a
         * recycled convertView always comes from the same layout as the item it now shows.
         */
        @Override
        public int getViewTypeCount ()
        {
            return kTypeNum;
        }

        // View is null if we are populating as list for the first time
        // Otherwise there is an existing view
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder;
            // Layout choice: discovered servers use the double row, manual entries the single row,
            // and both label kinds fall to the separator row.
            RTIServerListItem item = getItem(position);

            if (convertView == null)
            {
                if ( item.Type == RTIServerListItem.kItemTypeServerInfo )
                    convertView = m_inflater.inflate(R.layout.server_list_double_row, null);
                else if (item.Type == RTIServerListItem.kItemTypeManualInfo)
                    convertView = m_inflater.inflate(R.layout.server_list_single_row, null);
                else
                    convertView = m_inflater.inflate(R.layout.server_list_seperator_row, null);

                viewHolder = new ViewHolder();
                // The ViewHolder caches the view lookups once per inflated view. Only
                // discovered-server rows write serverIP, so the other layouts need not contain it.
                viewHolder.completeLine = convertView.findViewById(R.id.serverRow);

                viewHolder.serverName = convertView.findViewById(R.id.serverName);
                viewHolder.serverIP = convertView.findViewById(R.id.serverIP);

                convertView.setTag(viewHolder);
            }
            else
            {
                // A reused view carries the holder stored by setTag, and getItemViewType ensures
                // it was built for this item's layout.
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Label items carry no name or address, so their text comes from string resources. A
            // manual entry shows its address in the serverName field.
            if ( item.Type == RTIServerListItem.kItemTypeServerLabel || item.Type == RTIServerListItem.kItemTypeManualLabel )
            {
                Resources res = convertView.getResources();

                if ( item.Type == RTIServerListItem.kItemTypeServerLabel )
                    viewHolder.serverName.setText(res.getString(R.string.server_list_local_network));
                else
                    viewHolder.serverName.setText(res.getString(R.string.server_list_manually_configured));
            }
            else
            {
                if ( item.Type == RTIServerListItem.kItemTypeServerInfo )
                {
                    viewHolder.serverIP.setText(item.ipaddr);
                    viewHolder.serverName.setText(item.name);
                }
                else
                {
                    viewHolder.serverName.setText(item.ipaddr);
                }
            }

            return convertView;
        }

        /**
         * Must agree with the layout choice in getView and stay below kTypeNum: a discovered
         * server is 0, a manual entry is 1, and both label kinds are 2.
         */
        @Override
        public int getItemViewType(int position)
        {
            RTIServerListItem item = getItem(position);

            if ( item.Type == RTIServerListItem.kItemTypeServerInfo )
                return 0;
            else if ( item.Type == RTIServerListItem.kItemTypeManualInfo )
                return 1;
            else
                return 2;
        }

        @Override
        public RTIServerListItem getItem (int location)
        {
            return combinedList.get(location);
        }

        /**
         * The row position doubles as the id, so ids do not stay stable when combinedList is
         * rebuilt.
         */
        @Override
        public long getItemId(int position)
        {
            return position;
        }

        public int getCount()
        {
            return combinedList.size();
        }

        LayoutInflater m_inflater;

        /**
         * The separator type is the highest view type, so the type count is one more, 3.
         */
        private static final int kSeparatorItem = 2;
        private static final int kTypeNum = kSeparatorItem+1;

        RTIServerListActivity m_rtiActivity;

        static class ViewHolder
        {
            View completeLine;
            TextView serverIP;
            TextView serverName;
        }


    }

    /**
     * serverList, manualServerList, combinedList and m_bFinishInProgress are static. Every
     * instance of this activity shares them, and they outlive a single instance within the
     * process.
     */
    private static List<TWStack.ServerInfo> serverList;
    private static List<String> manualServerList;
    public static final int RESULT_TIMEOUT = RESULT_FIRST_USER;
    private static List<RTIServerListItem> combinedList= new ArrayList<RTIServerListItem>();
    /**
     * Orders discovered servers by name, ignoring case, so "alpha" sorts before "Beta".
     */
    private static Comparator<TWStack.ServerInfo> comparator = new Comparator<TWStack.ServerInfo>()
    {
        public int compare(TWStack.ServerInfo lhs, TWStack.ServerInfo rhs)
        {
            return lhs.name.compareToIgnoreCase(rhs.name);
        }

    };
    private static Comparator<String> stringComparator = new Comparator<String>()
    {
        public int compare(String lhs, String rhs) {return lhs.compareToIgnoreCase(rhs);};
    };
    /**
     * Set in onActivityResult when a device pick ends the flow. onResume then finishes this
     * activity instead of refreshing.
     */
    private static boolean m_bFinishInProgress = false;

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Undoes the registration made in onCreate.
        RTIApplication app = (RTIApplication)getApplication();
        app.UnregisterForBroadcastReceivers();
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            // position indexes combinedList directly, which matches what is shown because the
            // adapter reads the same list. Label rows do nothing, and so does an info row whose
            // address is empty or unset, such as a discovered server whose bytes could not be
            // converted.
            RTIServerListItem item = combinedList.get(position);
            if (item.Type == RTIServerListItem.kItemTypeServerInfo || item.Type == RTIServerListItem.kItemTypeManualInfo)
            {
                if ( item.ipaddr != null && !item.ipaddr.equalsIgnoreCase("") )
                {
                    Intent intent = new Intent(view.getContext(), RTIDeviceListActivity.class);
                    intent.putExtra("address", item.ipaddr);
                    intent.putExtra("name", item.name );
                    RTIServerListActivity.this.startActivityForResult(intent, RequestCodes.kDeviceSelect);
                    // Slides the device list in from the right, mirroring the right-side
                    // transition in onBackPressed.
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        }
    };

    /**
     * Acts only on discovery-list-change notifications. The notification kind arrives as an int
     * under "NotifyType" in the message data.
     */
    class ServerListMessageHandler extends Handler
    {
        ServerListMessageHandler ( Activity activity )
        {
            super();
        }

        public void handleMessage(Message msg)
        {
            Bundle bundle = msg.getData();
            TWStack.NotificationType notifyType = TWStack.NotificationType.fromInt(bundle.getInt("NotifyType"));

            if(notifyType == TWStack.NotificationType.NOTIFY_TYPE_DISCOVERY_LIST_CHANGE)
            {
                DiscoveryListChange();
            }

        }
    }
    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds the
     * activity, so messages run on the UI thread, where the list view may be touched.
     */
    private ServerListMessageHandler serverListMessageHandler = new ServerListMessageHandler(this);

    private void RemoveStackMessageHandlers()
    {
        // Called from onPause, so no discovery refresh runs while the screen is not in the
        // foreground.
        TWStack.RemoveMessageHandler(serverListMessageHandler,TWStack.NotificationType.NOTIFY_TYPE_DISCOVERY_LIST_CHANGE);
    }

    private void AddStackMessageHandlers()
    {
        TWStack.AddMessageHandler(serverListMessageHandler, TWStack.NotificationType.NOTIFY_TYPE_DISCOVERY_LIST_CHANGE);
    }

    private void DiscoveryListChange()
    {
        // Returns without doing anything if the layout has no list view. Otherwise it rebuilds
        // combinedList and sets a fresh adapter rather than notifying the old one.
        ListView listView = findViewById(R.id.serverListView);
        if(listView == null)
        {
            return;
        }
        CreateCombinedList();

        RTIServerListAdapter adapter = new RTIServerListAdapter(RTIServerListActivity.this, getLayoutInflater(), combinedList);
        listView.setAdapter(adapter);
    }

    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // We don't save any state.
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        RTIApplication app = (RTIApplication)getApplication();
        app.RegisterForBroadcastReceivers();

        // requestWindowFeature must come before setContentView. setFeatureInt must come after it
        // to apply the custom title layout.
        requestWindowFeature (Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.server_list);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.server_list_title);

        // New server button selection
        Button newServer = findViewById(R.id.serverListAddButton);
        if ( newServer!=null )
            newServer.setOnClickListener(mNewServerOnClickListener);

        ListView view = findViewById(R.id.serverListView);

        // Without the list view there is nothing to click or long-press, so the listeners are not
        // set.
        if (view == null)
        {
            return;
        }
        view.setOnItemClickListener(mOnItemClickListener);
        // A long press on a row then calls onCreateContextMenu.
        registerForContextMenu(view);


    }

    /**
     * Appends without checking for duplicates, so adding the same address twice stores and shows
     * it twice. The list is saved before the refresh, and the refresh reads it back from
     * RTIDatabaseCache and sorts it.
     */
    private void newServerAdded(String newAddress)
    {
        if (manualServerList==null)
            manualServerList = new ArrayList<String>();
        manualServerList.add(newAddress);
        RTIDatabaseCache.setManualServers(manualServerList);
        DiscoveryListChange();
    }

    /**
     * These codes tell onActivityResult which child activity is returning.
     */
    private final class RequestCodes
    {
        private static final int kDeviceSelect = 1;
        private static final int kAddServer = 2;
    }

    public final class ResultIntentKeys
    {
        public static final String kSDevice = "device";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent)
    {

        if (requestCode == RequestCodes.kDeviceSelect)
        {
            // RESULT_TIMEOUT is clear of RESULT_OK (-1) and RESULT_CANCELED (0). Any other code
            // leaves this screen open.
            if (resultCode == Activity.RESULT_OK||resultCode==RESULT_TIMEOUT)
            {
                // Finishing is deferred: onResume runs after this callback, sees the flag and
                // finishes, so the result set here reaches this activity's caller.
                m_bFinishInProgress = true;
                Intent intent = new Intent();
                if (resultCode == Activity.RESULT_OK)
                {
                    intent.putExtra(ResultIntentKeys.kSDevice, resultIntent.getStringExtra("device"));
                    setResult(RESULT_OK, intent);
                }
                else
                {
                    setResult(RESULT_TIMEOUT, intent);
                }
            }
        }
        else if (requestCode ==  RequestCodes.kAddServer)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // The returned address is trimmed, so an entry made only of spaces is dropped.
                String address = resultIntent.getStringExtra("address").trim();
                if (!(address.equalsIgnoreCase("")))
                    newServerAdded(address);
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        RemoveStackMessageHandlers();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if ( m_bFinishInProgress == true)
        {
            m_bFinishInProgress = false;
            finish();
        }
        else
        {
            // A normal resume calls TWStack.Unconfigure, rebuilds the list and then listens for
            // discovery changes until onPause.
            TWStack.Unconfigure();
            DiscoveryListChange();

            if (serverList==null)
            {
                serverList = TWStack.GetDiscoveryList();
            }

            AddStackMessageHandlers();
        }

    }

    private void CreateCombinedList()
    {
        combinedList.clear();
        // Each rebuild fetches the discovery list again and sorts it in place with comparator.
        serverList = TWStack.GetDiscoveryList();

        RTIServerListItem item;
        item = new RTIServerListItem();
        item.Type = RTIServerListItem.kItemTypeServerLabel;
        // The local-network label is always the first row, even when discovery found nothing.
        combinedList.add(item);

        if (serverList!=null)
        {
            Collections.sort(serverList, comparator);

            for ( TWStack.ServerInfo info : serverList )
            {
                item = new RTIServerListItem();
                item.Type = RTIServerListItem.kItemTypeServerInfo;

                try
                {
                    item.ipaddr = InetAddress.getByAddress(info.ipaddr).getHostAddress();
                }
                catch (UnknownHostException e)
                {
                    e.printStackTrace();
                }
                item.name = info.name;

                combinedList.add(item);
            }
        }

        manualServerList = RTIDatabaseCache.getManualServers();

        if (manualServerList!=null)
        {
            Collections.sort(manualServerList, stringComparator);

            // The manual label appears only when there is at least one manual address, unlike the
            // local-network label.
            if (manualServerList.size() > 0)
            {
                item = new RTIServerListItem();
                item.Type = RTIServerListItem.kItemTypeManualLabel;
                combinedList.add(item);
            }

            for ( String address : manualServerList )
            {
                item = new RTIServerListItem();
                item.Type = RTIServerListItem.kItemTypeManualInfo;
                item.ipaddr = address;
                combinedList.add(item);
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        // Only the server list view offers a context menu
        if (v.getId() == R.id.serverListView)
        {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

            // info.position is the row that was long-pressed. It indexes combinedList because the
            // adapter reads the same list.
            RTIServerListItem item = combinedList.get(info.position);
            if (item!=null)
            {
                // Manually configured servers can be deleted
                if ( item.Type == RTIServerListItem.kItemTypeManualInfo )
                {
                    // Only manual rows get a menu: id 0 deletes and id 1 cancels. The intent only
                    // carries the address, which onContextItemSelected reads back. It is never
                    // started because that method returns true.
                    MenuItem deleteItem = menu.add(Menu.NONE, 0, 0, "Delete \"" + item.ipaddr +"\"");
                    Intent intent = new Intent(v.getContext(), MenuItem.class);
                    intent.putExtra("DeletedItem", item.ipaddr );
                    deleteItem.setIntent(intent);

                    menu.add(Menu.NONE, 1, 0, "Cancel");
                }
            }
        }
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem menuItem)
    {
        switch (menuItem.getItemId())
        {
            case (0) :
            {
                Intent deleteIntent =  menuItem.getIntent();
                if ( deleteIntent!= null)
                {
                    String deletedAddress = deleteIntent.getStringExtra("DeletedItem");
                    if (deletedAddress!=null)
                    {
                        // List.remove drops only the first equal entry, so if the address is
                        // stored twice one copy remains. The list is then saved and the screen
                        // rebuilt.
                        manualServerList.remove(deletedAddress);
                        RTIDatabaseCache.setManualServers(manualServerList);
                        DiscoveryListChange();
                    }

                }
                break;
            }
            case (1) :
            {
                break;
            }
        }

        // Returning true for every id consumes the selection.
        return true; //meaning we handled it
    }

    private View.OnClickListener mNewServerOnClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            try
            {
                Intent intent = new Intent(v.getContext(), RTINewServerActivity.class);
                // The typed address comes back in onActivityResult under the kAddServer code.
                RTIServerListActivity.this.startActivityForResult(intent, RequestCodes.kAddServer);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };
}
