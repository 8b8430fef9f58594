/*
 * Lets the user pick a Bluetooth sensor and a graphics level, and saves both in the default shared
 * preferences. Each resume starts a scan: setDiscovering registers a DiscoveryReceiver. Each
 * found-device broadcast reaches the DeviceListAdapter through a DeviceAddingThread that hands the
 * device back to the UI thread, and the discovery-finished broadcast makes the discover button
 * usable again. Tapping a row stores the device's name, address and a numeric type code, then
 * shows a toast and hides the list through a Handler message. onPause empties the list and
 * unregisters the receiver, and onResume builds a fresh adapter; the four graphic check boxes
 * behave as one radio group backed by the "graphicLevel" preference.
 */
package beltarix.biomech.Controller.Insol;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import beltarix.biomech.R;

public class InsolPreferences extends Activity {
    // view objects
    private Button discoverButton;
    private ListView deviceListView;
    private LinearLayout deviceListLayout;

    // preferences saving vars
    private SharedPreferences prefs;
    /**
     * Cached name and address of the last tapped device; the same values are written to
     * "sensorName" and "selectedDevice".
     */
    private String selectedDeviceName,selectedDeviceAddress;

    //  selection variables
    private int discoverState;

    private BluetoothAdapter bluetoothAdapter;
    private DeviceListAdapter deviceAdapter;
    /**
     * Cleared by the ten second timeout, by a finished discovery, by onPause and by a selection;
     * setDiscovering(true) sets it.
     */
    private boolean discovering;
    private Handler handler;
    /**
     * The receiver currently registered, or null; it is kept so it can be unregistered before a
     * new one is registered and in onPause.
     */
    private DiscoveryReceiver receiver;


    ImageView lowCheckBox,mediumCheckBox, highCheckBox, ultraCheckBox;
    TextView lowLabel,mediumLabel, highLabel,ultraLabel;

    //listeners
    private void onLowGraphicClick(View v) {
        setLowGraphic();
    }
    private void onMediumGraphicClick(View v) {
        setMediumGraphic();
    }
    private void onHighGraphicClick(View v) {
        setHighGraphic();
    }
    private void onUltraGraphicClick(View v) {
        setUltraGraphic();
    }
    /**
     * Runs on the thread that created the Handler in onDeviceSelected, which is the UI thread for
     * a list click, so the toast and the visibility change happen there; returning true marks the
     * message handled.
     */
    private boolean handleConnected(Message message){
        Toast.makeText(getApplicationContext(), "Succesfully connected!", Toast.LENGTH_SHORT).show();
        hideDeviceList();
        return true;
    }
    private void onDeviceSelected(AdapterView parent, View view, int position, long i) {
        // The click position indexes the adapter's list directly, matching getItemId, which
        // returns the position itself.
        BluetoothDevice device = deviceAdapter.getDevice(position);
        if (device == null)
            return;
        selectedDeviceName=device.getName();
        selectedDeviceAddress=device.getAddress();
        // Each key gets its own editor and asynchronous apply(); the stored position is always 0.
        prefs.edit().putString("sensorName",selectedDeviceName).apply();
        prefs.edit().putString("selectedDevice", selectedDeviceAddress).apply();
        prefs.edit().putInt("selectedDevicePosition", 0).apply();
        final int type = device.getType();
        // Stored codes are classic 1, LE 2 and dual 3, the same numbers as the platform constants;
        // a DEVICE_TYPE_UNKNOWN device matches no case and leaves any earlier
        // "BluetoothDeviceType" value in place.
        switch (type) {
            case BluetoothDevice.DEVICE_TYPE_DUAL:
                prefs.edit().putInt("BluetoothDeviceType",3).apply();
                break;
            case BluetoothDevice.DEVICE_TYPE_CLASSIC:
                prefs.edit().putInt("BluetoothDeviceType",1).apply();
                break;
            case BluetoothDevice.DEVICE_TYPE_LE:
                prefs.edit().putInt("BluetoothDeviceType",2).apply();
                break;
        }
        if(discovering)
            discovering=false;
        // The message (what 0, both args 0, an empty string) carries no data; it only defers the
        // toast and the hiding to a later turn of the looper.
        Handler connectionHandler = new Handler(message -> handleConnected(message));
        connectionHandler.obtainMessage(0, 0,0, "").sendToTarget();
    }
    /**
     * Fires ten seconds after a scan starts; it clears the flag and asks the options menu to
     * rebuild.
     */
    private void stopDiscoveryTimeout(){
        discovering = false;
        invalidateOptionsMenu();
    }
    /**
     * Starting replaces the registered receiver with a new one and posts a ten second timeout;
     * stopping only clears the flag.
     */
    private void setDiscovering(boolean discovering) {
        if (discovering){
            // Each start posts its own timeout callback on the shared handler.
            handler.postDelayed(()->stopDiscoveryTimeout(), 10000); // ten seconds
            this.discovering = true;
            bluetoothAdapter.startDiscovery();
            // Unregistering the previous receiver first keeps a single DiscoveryReceiver
            // registered, so each broadcast is handled once.
            if (receiver != null) unregisterReceiver(receiver);
            receiver = new DiscoveryReceiver();
            // Register the BroadcastReceiver
            IntentFilter filter;
            // ACTION_FOUND carries each device and ACTION_DISCOVERY_FINISHED resets the button;
            // ACTION_DISCOVERY_STARTED is also in the filter.
            filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            registerReceiver(receiver, filter);
        }else{
            this.discovering = false;
        }
        invalidateOptionsMenu();
    }
    private void hideDeviceList(){
        deviceListLayout.setVisibility(View.GONE);
    }
    /**
     * Public with a single View parameter, the signature a layout onClick attribute requires; it
     * hides the list the same way a successful selection does.
     */
    public void hide_list_devices(View view) {
        hideDeviceList();
    }
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A cancelled result for request code 1 closes this screen instead of passing the result
        // to the superclass.
        if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {
            finish();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    // UI setup
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_devices_vc);
        String fontPath = "fonts/VeneerTwo.otf";
        Typeface tfLatoReg = Typeface.createFromAsset(this.getAssets(), fontPath);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        //setting the graphic check boxes

        lowLabel = findViewById(R.id.lowGraphicId);
        mediumLabel = findViewById(R.id.mediumGraphicId);
        highLabel = findViewById(R.id.highGraphicId);
        ultraLabel = findViewById(R.id.ultraGraphicId);

        deviceListLayout = findViewById(R.id.list_view_devices);

        // Must be assigned before applyGraphicLevel below, which reads and writes these
        // preferences.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        
        lowCheckBox = findViewById(R.id.lowGraphicCheckBoxId);
        mediumCheckBox = findViewById(R.id.mediumGraphicCheckBoxId);
        highCheckBox = findViewById(R.id.highGraphicCheckBoxId);
        ultraCheckBox = findViewById(R.id.ultraHighGraphicCheckBoxId);

        // setting the listeners
        lowCheckBox.setOnClickListener(view -> onLowGraphicClick(view));
        mediumCheckBox.setOnClickListener(view -> onMediumGraphicClick(view));
        highCheckBox.setOnClickListener(view -> onHighGraphicClick(view));
        ultraCheckBox.setOnClickListener(view -> onUltraGraphicClick(view));
        //setting the fonts
        lowLabel.setTypeface(tfLatoReg);
        mediumLabel.setTypeface(tfLatoReg);
        highLabel.setTypeface(tfLatoReg);
        ultraLabel.setTypeface(tfLatoReg);
        // Restores the saved level (default "low") so one box shows full; a stored value other
        // than the four known strings leaves the boxes as the layout draws them.
        applyGraphicLevel();


        TextView header = findViewById(R.id.setup_header_text);
        header.setTypeface(tfLatoReg);
        TextView preferencesTitle = findViewById(R.id.preferences_account_header_text);
        preferencesTitle.setTypeface(tfLatoReg);
        List<String> pairedDeviceNames = new ArrayList<>();

        deviceListView= findViewById(R.id.preferences_wiva_devices_ble_list);

        discoverButton= findViewById(R.id.preferences_wiva_devices_ble_discover_button);
        deviceListView.setOnItemClickListener((view, v, position, id) -> onDeviceSelected(view, v, position, id));


        // Starts at 1 because onResume begins a scan right after onCreate.
        discoverState=1;

        handler = new Handler();
        // Missing BLE support only shows a warning and the screen stays open; a missing adapter
        // below closes it.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.preferences_ble_not_supported, Toast.LENGTH_SHORT).show();
        }
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);

        // Checks if Bluetooth is supported on the device.
        if (bluetoothManager.getAdapter() == null) {
            Toast.makeText(this, R.string.preferences_ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag, unregistering the receiver and emptying the list keep broadcasts away
        // from the adapter while paused, so onResume starts from an empty list.
        setDiscovering(false);
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        deviceAdapter.clearDevices();
        // Setting the emptied adapter again makes the list view redraw with no rows.
        deviceListView.setAdapter(deviceAdapter);
    }
    @Override
    protected void onResume() {
        super.onResume();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A fresh adapter on every resume, so devices found in an earlier session do not reappear.
        deviceAdapter=new DeviceListAdapter();
        deviceListView.setAdapter(deviceAdapter);
        setDiscovering(true);

    }
    /**
     * Public with one View parameter, as a layout onClick handler needs; it acts only after the
     * previous scan finished (discoverState 0), empties the list, starts a new scan and disables
     * the button until DiscoveryReceiver reports the end.
     */
    public void start_stop_ble_discover(View view) {
            if (discoverState==0) {
                deviceAdapter.clearDevices();
                deviceListView.setAdapter(deviceAdapter);
                setDiscovering(true);
                discoverState=1;
                this.discoverButton.setText(R.string.bluetooth_devices);
                discoverButton.setClickable(false);

            }
    }
    /**
     * Backs the list view with an in-memory list of devices in the order they were found;
     * additions reach it through the UI thread.
     */
    private class DeviceListAdapter extends BaseAdapter {
        private ArrayList<BluetoothDevice> devices;
        private LayoutInflater inflater;

        DeviceListAdapter() {
            super();
            devices = new ArrayList<>();
            inflater = InsolPreferences.this.getLayoutInflater();
        }
        void addDevice(BluetoothDevice device) {
            // contains relies on BluetoothDevice.equals, which compares addresses, so a device
            // reported several times in one scan is listed once.
            if (!devices.contains(device)) {
                devices.add(device);
            }
        }
        //this is for removing the ble devices from the list when discovering is reactivated
        public void clearDevices(){
            devices.clear();
        }
        // gets device
        BluetoothDevice getDevice(int position) {return devices.get(position);}
        @Override
        // return the number of devices in a list
        public int getCount() {
            return devices.size();
        }
        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        // place the devices on the screen
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row brings its DeviceViewHolder in its tag, so its two TextViews are not
            // searched again; a new row is inflated and tagged once.
            DeviceViewHolder viewHolder;
            // General ListView optimization code.
            if (view == null) {
                view = inflater.inflate(R.layout.listitem_device, null);
                viewHolder = new DeviceViewHolder();
                viewHolder.addressText = view.findViewById(R.id.device_address);
                viewHolder.nameText = view.findViewById(R.id.device_name);
                view.setTag(viewHolder);
            } else {
                viewHolder = (DeviceViewHolder) view.getTag();
            }
            BluetoothDevice device = devices.get(i);
            String deviceName = device.getName();
            // A null or empty name shows the unknown-device string; the address is always shown.
            if (deviceName != null && deviceName.length() > 0)
                viewHolder.nameText.setText(deviceName);
            else
                viewHolder.nameText.setText(R.string.preferences_unknown_device);
                viewHolder.addressText.setText(device.getAddress());
            return view;
        }
    }
    // Device scan callback.
    private class DiscoveryReceiver extends BroadcastReceiver {
        /**
         * Posted to the UI thread from onReceive; it sets discoverState to 0 and makes the button
         * clickable so a new scan can be started.
         */
        private void onDiscoveryFinished() {
            setDiscovering(false);
            discoverState=0;
            discoverButton.setText(R.string.preferences_wiva_devices_start_discover);
            discoverButton.setClickable(true);
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // The device is handed to a thread that posts back to the UI thread, so the
                // adapter's list and notifyDataSetChanged are touched only there.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                (new DeviceAddingThread(device)).start();
            }
            if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                runOnUiThread(() -> onDiscoveryFinished());
            }
        }
    }
    /**
     * This class holds the names and address
     */
    static class DeviceViewHolder {
        TextView nameText;
        TextView addressText;
    }
    /**
     * This thread is created in the DiscoveryReceiver to add the name and address of the bluetooth device discovered
     */
    private class DeviceAddingThread extends Thread {
        BluetoothDevice device;
        DeviceAddingThread(BluetoothDevice dev) {
            device = dev;
        }
        private void addDeviceToList() {
            deviceAdapter.addDevice(device);
            // The redraw is requested even when the device was already listed and nothing was
            // added.
            deviceAdapter.notifyDataSetChanged();
        }
        @Override
        public void run() {
            runOnUiThread(() -> addDeviceToList());
        }
    }
    /**
     * Maps the stored string to its setter, and each setter writes the same string back.
     */
    void applyGraphicLevel(){
        switch (prefs.getString("graphicLevel", "low")){
            case "low":
                setLowGraphic();
                break;
            case "medium":
                setMediumGraphic();
                break;
            case "high":
                setHighGraphic();
                break;
            case "ultra_high":
                setUltraGraphic();
                break;
        }
    }
    /**
     * Writes "high" and fills only its own box; the other three setters follow the same pattern,
     * so after any setter exactly one box is full.
     */
    public void setHighGraphic(){
        prefs.edit().putString("graphicLevel", "high").apply();
        mediumCheckBox.setBackgroundResource(R.drawable.emptybox);
        lowCheckBox.setBackgroundResource(R.drawable.emptybox);
        ultraCheckBox.setBackgroundResource(R.drawable.emptybox);
        highCheckBox.setBackgroundResource(R.drawable.fullbox);
    }
    public void setLowGraphic(){
        prefs.edit().putString("graphicLevel", "low").apply();
        mediumCheckBox.setBackgroundResource(R.drawable.emptybox);
        lowCheckBox.setBackgroundResource(R.drawable.fullbox);
        highCheckBox.setBackgroundResource(R.drawable.emptybox);
        ultraCheckBox.setBackgroundResource(R.drawable.emptybox);
    }
    public void setMediumGraphic(){
        prefs.edit().putString("graphicLevel", "medium").apply();
        lowCheckBox.setBackgroundResource(R.drawable.emptybox);
        mediumCheckBox.setBackgroundResource(R.drawable.fullbox);
        ultraCheckBox.setBackgroundResource(R.drawable.emptybox);
        highCheckBox.setBackgroundResource(R.drawable.emptybox);
    }
    public void setUltraGraphic(){
        prefs.edit().putString("graphicLevel", "ultra_high").apply();
        mediumCheckBox.setBackgroundResource(R.drawable.emptybox);
        highCheckBox.setBackgroundResource(R.drawable.emptybox);
        lowCheckBox.setBackgroundResource(R.drawable.emptybox);
        ultraCheckBox.setBackgroundResource(R.drawable.fullbox);
    }
}
