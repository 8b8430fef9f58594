/*
 * Lets the user pick a left and a right insole from Bluetooth devices found by classic discovery,
 * then opens InsolLive. onResume builds a fresh list adapter shared by both lists and starts
 * discovery. A broadcast receiver feeds found devices into that adapter on the UI thread and
 * clears the scanning flag when discovery ends. Each list click saves the chosen device's name,
 * address and type to default shared preferences and to static DeviceSettings fields, and Next
 * checks both sides before moving on.
 */
package beltarix.biomech.Controller.Insol;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import beltarix.biomech.Controller.DeviceSelect;
import beltarix.biomech.Controller.LocaleBaseClass;
import beltarix.biomech.R;
import beltarix.biomech.Utility.DeviceSettings;

public class InsolConnectDevices extends LocaleBaseClass {


    private TextView mPrevButton;
    private TextView mNextButton;
    private TextView mTitleText;
    private TextView mLeftInsoleTitle;
    private TextView mRightInsoleTitle;

    private ListView leftLeView;
    private ListView rightLeView;
    private DeviceListAdapter mLeLeadingAdapter;

    /**
     * Each side's count is 0 or 1: its click handler resets it to 0 and adds one only for a
     * non-null device, so repeated clicks on one list never reach 2.
     */
    private int leftSelectedCount =0;
    private int rightSelectedCount=0;

    /**
     * Sum of the two side counts, computed on Next; 2 means both sides have a pick.
     */
    private int selectedSideCount;

    /**
     * Scratch copies of the last clicked device, shared by both click handlers; the lasting copies
     * are kept in preferences and DeviceSettings.
     */
    private String mDeviceName;
    private String mDeviceAddress;

    private Handler scanHandler;
    /**
     * True from setScanning(true) until the 10 s timeout, the discovery-finished broadcast or a
     * list click clears it.
     */
    private boolean scanning;

    private SharedPreferences mSettings;

    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Non-null only while registered, so the null checks before unregisterReceiver keep it from
     * being unregistered twice.
     */
    DiscoveryReceiver mReceiver;

    private class DiscoveryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // Each found device goes to a worker thread, which posts the adapter change back to
            // the UI thread, where list adapters must be changed.
            if (BluetoothDevice.ACTION_FOUND.equals(action))
            {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Thread addThread = new DeviceAddThread(device);
                addThread.start();
            }

            // Discovery can end on its own before the timeout; the flag change is posted to the UI
            // thread because setScanning also refreshes the options menu.
            if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setScanning(false);
                    }
                });

            }

        }
    }

    /**
     * Carries one device from the receiver to the adapter; the thread only posts work and then
     * ends.
     */
    private class DeviceAddThread extends Thread
    {
        BluetoothDevice device = null;
        DeviceAddThread(BluetoothDevice device)
        {
            this.device = device;
        }

        @Override
        public void run() {

            runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    mLeLeadingAdapter.addDevice(device);
                    // Both lists redraw, as they share this adapter.
                    mLeLeadingAdapter.notifyDataSetChanged();
                }
            });
        }
    }


    /**
     * Opens InsolLive only when both sides are picked with different addresses. Example: the same
     * device picked on both sides gives a count of 2 but equal addresses, so the different_device
     * message shows. A count of 0 or 1 shows both_insols.
     */
    private void onNextClicked(View view) {
        Intent iInsolLive = new Intent(this, InsolLive.class);
        String toastText="";

        selectedSideCount = leftSelectedCount+rightSelectedCount;

        if(selectedSideCount==2) {
            // A count of 2 is reached only after both click handlers have stored an address, so
            // leftAddress is set here.
            if (!(DeviceSettings.leftAddress.equals(DeviceSettings.rightAddress))) {
                startActivity(iInsolLive);
            } else {
                toastText = getString(R.string.different_device);
            }
        } else {
            toastText = getString(R.string.both_insols);
        }

        if (!toastText.isEmpty()) {
            Toast.makeText(InsolConnectDevices.this, toastText, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs through the Handler built in onLeftDeviceClicked; it only shows a toast and reports the
     * message as handled.
     */
    private boolean onLeftConnected(Message msg)
    {
        Toast.makeText(getApplicationContext(), "Succesfully connected!", Toast.LENGTH_SHORT).show();
        return true;
    }

    /**
     * Both lists use the same adapter, so position indexes the same device list whichever side was
     * clicked.
     */
    private void onLeftDeviceClicked(AdapterView<?> parent, View view, int position, long id)
    {
        leftSelectedCount=0;
        final BluetoothDevice device = mLeLeadingAdapter.getDevice(position);
        if (device == null) return;

        mDeviceName = device.getName();
        // The name goes to preferences for later sessions and to DeviceSettings for the next
        // screen; getName can return null for an unnamed device, so the saved name may be null.
        mSettings.edit().putString("sensorNameLeft", mDeviceName).apply();
        mDeviceAddress = device.getAddress();
        mSettings.edit().putString("selectedDeviceLeft", mDeviceAddress).apply();
        int mBluetoothDeviceType;
        DeviceSettings.leftName = mDeviceName;
        DeviceSettings.leftAddress = mDeviceAddress;
        mBluetoothDeviceType = device.getType();
        setLeftDeviceType(mBluetoothDeviceType);
        if (scanning) {
            scanning = false;
        }

        // The handler is bound to the calling thread's looper, so the toast shows after this click
        // handler returns; the count is raised before the message is sent.
        Handler h = new Handler(msg -> onLeftConnected(msg));
        leftSelectedCount++;
        h.obtainMessage(0, 0, 0, "").sendToTarget();

    }

    private boolean onRightConnected(Message msg)
    {
        Toast.makeText(getApplicationContext(), "Succesfully connected!", Toast.LENGTH_SHORT).show();
        return true;
    }

    /**
     * Same steps as onLeftDeviceClicked, writing the right-side preference keys and DeviceSettings
     * fields.
     */
    private void onRightDeviceClicked(AdapterView<?> parent, View view, int position, long id) {
        rightSelectedCount=0;
        final BluetoothDevice device = mLeLeadingAdapter.getDevice(position);
        if (device == null) return;

        mDeviceName = device.getName();
        mSettings.edit().putString("sensorNameRight", mDeviceName).apply();
        mDeviceAddress = device.getAddress();
        mSettings.edit().putString("selectedDeviceRight", mDeviceAddress).apply();
        int mBluetoothDeviceType;
        DeviceSettings.rightAddress = mDeviceAddress;
        DeviceSettings.rightName = mDeviceName;
        mBluetoothDeviceType = device.getType();
        setRightDeviceType(mBluetoothDeviceType);
        if (scanning) {
            scanning = false;
        }

        Handler h = new Handler(msg -> onRightConnected(msg));
        rightSelectedCount++;
        h.obtainMessage(0, 0, 0, "").sendToTarget();

    }

    /**
     * Posted 10 s after a scan starts; it clears the flag and refreshes the options menu.
     */
    private void onScanTimeout()
    {
        scanning = false;
        invalidateOptionsMenu();

    }
    private void setScanning(boolean doScan)
    {
        if (doScan)
        {
            // The timeout is posted before discovery starts, so the flag set here is cleared
            // within 10 s even if no discovery-finished broadcast arrives.
            scanHandler.postDelayed(() -> onScanTimeout(), 10000L);
            scanning = true;
            mBluetoothAdapter.startDiscovery();
            // Each call with true makes and registers a new receiver, so the previous one must be
            // unregistered first; onPause does this before the next onResume.
            mReceiver = new DiscoveryReceiver();

            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            registerReceiver(mReceiver, filter);
        }
        else
        {
            // Only the flag changes here; a running discovery goes on until it ends by itself.
            scanning = false;
        }
        invalidateOptionsMenu();
    }

    /**
     * Holds unique devices in the order found and renders each as a name row and an address row.
     */
    private class DeviceListAdapter extends BaseAdapter {

        private ArrayList<BluetoothDevice> devices;
        private LayoutInflater inflater;

        DeviceListAdapter()
        {
            super();
            devices = new ArrayList<>();
            inflater = InsolConnectDevices.this.getLayoutInflater();
        }

        void addDevice(BluetoothDevice device)
        {
            // contains uses BluetoothDevice.equals, which compares hardware addresses, so a device
            // reported twice is listed once.
            if (!devices.contains(device))
            {
                devices.add(device);
            }
        }

        public void clearDevices() {
            devices.clear();
        }

        BluetoothDevice getDevice(int position)
        {
            return devices.get(position);
        }
        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids shift whenever the list is cleared and
            // refilled.
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            DeviceViewHolder viewHolder;

            // Recycled rows reuse the holder stored in their tag, which avoids repeated
            // findViewById calls.
            if (view == null) {
                view = inflater.inflate(R.layout.listitem_device, null);
                viewHolder = new DeviceViewHolder();
                viewHolder.addressText = view.findViewById(R.id.device_address);
                viewHolder.nameText = view.findViewById(R.id.device_name);
                view.setTag(viewHolder);
            } else {
                viewHolder = (DeviceViewHolder) view.getTag();
            }

            BluetoothDevice device = devices.get(position);
            final String deviceName = device.getName();
            // A device whose name is null or empty shows the unknown-device label instead.
            if (deviceName != null && deviceName.length() > 0)
                viewHolder.nameText.setText(deviceName);
            else
                viewHolder.nameText.setText(R.string.preferences_unknown_device);
            viewHolder.addressText.setText(device.getAddress());
            return view;
        }
    }

    /**
     * Caches the two text views of one list row.
     */
    static class DeviceViewHolder {
        TextView addressText;
        TextView nameText;
    }

    /**
     * Unregisters the discovery receiver if one is currently registered.
     */
    public void returnToDeviceSelect(){
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        // After the cleanup it always opens DeviceSelect and finishes this screen.
        startActivity(new Intent(this, DeviceSelect.class));
        finish();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public InsolConnectDevices()
    {
    }

    /**
     * Maps the platform device type to a stored code: classic 1, LE 2, dual 3. Any other value,
     * such as unknown, stores nothing and leaves any earlier code in place.
     */
    public void setLeftDeviceType(int deviceType) {
        int type;
        switch (deviceType) {
            case BluetoothDevice.DEVICE_TYPE_CLASSIC:
                type = 1;
                break;
            case BluetoothDevice.DEVICE_TYPE_DUAL:
                type = 3;
                break;
            case BluetoothDevice.DEVICE_TYPE_LE:
                type = 2;
                break;
            default:
                return;
        }

        mSettings.edit().putInt("BluetoothDeviceTypeLeft", type).apply();
    }

    /**
     * Same mapping as setLeftDeviceType, saved under the right-side key.
     */
    public void setRightDeviceType(int deviceType) {
        int type;
        switch (deviceType) {
            case BluetoothDevice.DEVICE_TYPE_CLASSIC:
                type = 1;
                break;
            case BluetoothDevice.DEVICE_TYPE_DUAL:
                type = 3;
                break;
            case BluetoothDevice.DEVICE_TYPE_LE:
                type = 2;
                break;
            default:
                return;
        }

        mSettings.edit().putInt("BluetoothDeviceTypeRight", type).apply();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request 1 is the Bluetooth enable prompt from onCreate; if the user declines it, this
        // screen closes.
        if ((requestCode == 1)
                && (resultCode == RESULT_CANCELED))
        {
            finish();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    public void onBackClicked(View v){
        returnToDeviceSelect();
    }

    @Override
    public void onBackPressed(){
        returnToDeviceSelect();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_insolv2);

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null)
        {
            Toast.makeText(getBaseContext(), "Fatal Error - Bluetooth not support", Toast.LENGTH_LONG).show();
            finish();
        }
        else if (!mBluetoothAdapter.isEnabled())
        {
            // Bluetooth is not enabled. Request to turn it on
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The user's answer comes back in onActivityResult with request code 1.
            startActivityForResult(intent, 1);
        }

        // Both ready flags are cleared each time this screen is created, so values from an earlier
        // session do not carry over.
        DeviceSettings.leftReady = false;
        DeviceSettings.rightReady=false;

        //Get views from layout for title and buttons:
        mTitleText = findViewById(R.id.title_txt);
        mNextButton = findViewById(R.id.next_txt);
        mPrevButton = findViewById(R.id.prev_txt);
        mLeftInsoleTitle = findViewById(R.id.left_insole_txt);
        mRightInsoleTitle =findViewById(R.id.right_insole_txt);

        leftLeView = findViewById(R.id.preferences_wiva_devices_ble_list);
        rightLeView = findViewById(R.id.preferences_wiva_devices_ble_list_second);

        selectedSideCount=0;

        applyFonts();

        mSettings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        mNextButton.setOnClickListener(view -> onNextClicked(view));
        leftLeView.setOnItemClickListener((adapterView, view, i, l) -> onLeftDeviceClicked(adapterView, view, i, l));
        rightLeView.setOnItemClickListener((adapterView, view, i, l) -> onRightDeviceClicked(adapterView, view, i, l));
        scanHandler = new Handler();
        // A missing LE feature only shows a warning; classic discovery still runs.
        if (!getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
        {
            Toast.makeText(this, R.string.preferences_ble_not_supported,
                    Toast.LENGTH_SHORT).show();
        }

        BluetoothManager bluetoothManager =(BluetoothManager)getSystemService(BLUETOOTH_SERVICE);
        if (bluetoothManager.getAdapter()==null)
        {
            Toast.makeText(this,R.string.preferences_ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }

    }


    @Override
    protected void onPause()
    {
        super.onPause();
        setScanning(false);
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        // The list is emptied on pause and refilled by the fresh adapter and the new scan in
        // onResume.
        mLeLeadingAdapter.clearDevices();
        // Setting the emptied adapter again makes both lists redraw with no rows.
        leftLeView.setAdapter(mLeLeadingAdapter);
        rightLeView.setAdapter(mLeLeadingAdapter);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A new adapter on each resume starts the device list empty; it must exist before
        // setScanning registers the receiver that adds to it.
        mLeLeadingAdapter = new DeviceListAdapter();

        leftLeView.setAdapter(mLeLeadingAdapter);
        rightLeView.setAdapter(mLeLeadingAdapter);

        setScanning(true);
    }

    /**
     * Loads the font from assets; all five views must already have been found in onCreate,
     * otherwise setTypeface throws on null.
     */
    public void applyFonts() {

        Typeface CF = Typeface.createFromAsset(getAssets(),"fonts/VeneerTwo.otf");

        mTitleText.setTypeface(CF);
        mNextButton.setTypeface(CF);
        mPrevButton.setTypeface(CF);
        mLeftInsoleTitle.setTypeface(CF);
        mRightInsoleTitle.setTypeface(CF);

    }
}
