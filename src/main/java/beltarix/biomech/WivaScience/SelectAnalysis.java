/*
 * Activity where the user picks a walk or joint-mobility analysis once a sensor is linked. On
 * create it reads the sensor battery; a reading means a link already exists, so a connected
 * message is posted, and otherwise Bluetooth discovery starts and the first device whose name
 * contains "WSL" is bonded or connected on a background thread. Connection, battery and stop
 * events are all posted to the Handler kept in the static BluetoothState.uiHandler and are routed
 * by handleConnectionMessage, which draws the battery gauge and sets sensorReady. A 30 second
 * timeout sends the user to patient selection if sensorReady is still false by then. Opening an
 * analysis needs the matching entitlement and BluetoothState.errorCode equal to 1.
 */
package beltarix.biomech.WivaScience;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Set;

import app.ecg.analysis.BandFilterOutputs;
import beltarix.biomech.Controller.DeviceSelect;
import beltarix.biomech.Controller.LocaleBaseClass;
import beltarix.biomech.PatientList.PatientSelect;
import beltarix.biomech.R;
import beltarix.biomech.Utility.AppState;
import beltarix.biomech.Utility.BluetoothConnectThread;
import beltarix.biomech.Utility.BluetoothState;
import beltarix.biomech.Utility.DeviceSettings;
import beltarix.biomech.Utility.PurchaseEntitlements;
import beltarix.biomech.Utility.SensorConnectActivity;
import beltarix.biomech.Utility.StopCommandSender;
import beltarix.biomech.Walk.LiveWalkChart;
import beltarix.biomech.upload.CreditsManager;
import beltarix.biomech.database.PatientDatabaseHelper;

public class SelectAnalysis extends LocaleBaseClass
{
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Set once onDeviceFound has unregistered the discovery receiver, so onDestroy and the timeout
     * do not unregister it a second time.
     */
    private boolean           receiverUnregistered;
    /**
     * Never reset, so once any bonded device has matched a name, later calls on this instance skip
     * pairing.
     */
    private boolean            alreadyBonded = false;
    /**
     * Percentage worked out in readBatteryStatus; it is not clamped, so it can fall below 0 or
     * rise above 100.
     */
    private double             batteryLevel;
    private boolean            batteryAvailable;
    public int                 pairAttempts;
    private SensorConnectActivity sensor;
    private Handler               timeoutHandler;
    /**
     * Set only by the connected message; the timeout reads it to tell whether the connection ever
     * succeeded.
     */
    private boolean               sensorReady;
    /**
     * Set in onDestroy so that a timeout that still fires afterwards does nothing.
     */
    boolean                       destroyed;
    Context                       activityContext;
    /**
     * When true, leaving the screen or timing out first posts commandMsg, which sends the stop
     * command to the sensor.
     */
    private boolean               connectedToDevice = false;
    TextView                      headerText;
    private SharedPreferences     prefs;

    private LinearLayout   batteryFill;
    private LinearLayout   batteryContainer;
    /**
     * Starts at 1 until layout measures the fill view, so a battery message handled before layout
     * draws a fill only a pixel or so tall.
     */
    private int            batteryFillHeight = 1;
    private TextView       statusText;
    private TextView battPercentageText;
    private ImageView      bluetoothIcon;

    /**
     * Message codes for the shared uiHandler, routed by handleConnectionMessage; the codes must
     * stay distinct.
     */
    final int connectedMsg = 4;
    final int connectFailMsg = 5;
    final int commandMsg = 2;
    final int batteryMsg = 3;

    public SelectAnalysis(){

        this.pairAttempts = 0;
        this.sensorReady = false;
        this.destroyed = false;

    }

    /**
     * Runs on every global layout pass of the fill view and keeps its latest measured height as
     * the full-scale gauge height.
     */
    private void measureBatteryFill()
    {

        this.batteryFillHeight = this.batteryFill.getMeasuredHeight();
    }

    /**
     * Local time as year-month-day hour:minute:second; the analysis openers store it as the
     * session serial number.
     */
    public String timestamp()
    {
        Time now = new Time();
        now.setToNow();
        return(now.format("%Y-%m-%d %H:%M:%S"));
    }

    /**
     * Clears the shared connected flag, then tries connectSocket up to five times on a background
     * thread. An iteration skips the attempt once the flag is true, and the connect thread is then
     * started on whatever socket BluetoothState holds.
     */
    public void initSensor()
    {
        BluetoothState.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothState.isConnectedFlag = false;
        this.sensor = new SensorConnectActivity(this);
        this.sensor.enableBluetooth();
        final SensorConnectActivity connectSensor = this.sensor;
        new Thread(() -> {
            for(int i=0;i<5;i++)  if (!BluetoothState.isConnectedFlag) connectSensor.connectSocket();

            BluetoothConnectThread ct = new BluetoothConnectThread(BluetoothState.bluetoothSocket);
            ct.start();
            try
            {
                // Waits one second so the connect thread can start. This runs on a background
                // thread, so the main thread is not held.
                Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * The bonded-device match is by name, not by MAC address. An unbonded sensor goes through
     * pairDevice, which also calls initSensor, so both paths end in initSensor.
     */
    public void checkBondAndConnect(String name, String mac)
    {
        BluetoothDevice dev = bluetoothAdapter.getRemoteDevice(mac);
        // Check if device is already bonded
        Set<BluetoothDevice> pairedDevices = this.bluetoothAdapter.getBondedDevices();

        if (pairedDevices.size() > 0)
        {
            for(BluetoothDevice device : pairedDevices)
            {
                if(device.getName().equals(name))
                {
                    alreadyBonded = true;
                }
            }
        }

        if(!alreadyBonded)
        {
            pairDevice(dev);
        }
        else
        {
            initSensor();
        }
    }

    /**
     * Opens the walk chart only when the walk entitlement is owned and errorCode is 1. The session
     * flag and serial number are written before the optional pay-per-exam credit check.
     */
    private void openWalkChart(View v) {

        if (PurchaseEntitlements.ownsWalk()) {
            if (BluetoothState.errorCode == 1) {
                Intent intent = new Intent(this, LiveWalkChart.class);
                prefs.edit().putBoolean("sessionExist", true).apply();
                AppState.setSerialNumber(timestamp());

                if (prefs.getBoolean("is_pay_per_exam", false)) {
                    PatientDatabaseHelper db = new PatientDatabaseHelper(this);
                    CreditsManager credits = new CreditsManager(this);
                    // The key 3 picks the walk analysis credits; index 0 is the credit cost and
                    // index 1 is the daily exam limit.
                    String planId = db.getCreditInfo(String.valueOf(3))[0];
                    String examId = db.getCreditInfo(String.valueOf(3))[1];


                    // Count of walk tests already stored for the user saved in preferences, or for
                    // user 0 when none is saved.
                    String testId = db.getWalkTestCount(String.valueOf(prefs.getInt("userId", 0)));


                    // All three values must parse as integers or this throws. When the credits
                    // do not cover the exam, the session flag and serial number set above stay
                    // changed, but the walk chart is not opened.
                    if (!credits.canAfford(
                            Integer.parseInt(planId),
                            Integer.parseInt(testId),
                            Integer.parseInt(examId)
                    )) {
                        Toast.makeText(activityContext, getString(R.string.no_credits_available), Toast.LENGTH_SHORT).show();
                        return;
                    }

                }

                startActivity(intent);
                finish();
            } else {
                Toast.makeText(this, getText(R.string.device_not_found_wait), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getText(R.string.walk_no_permission), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Same gating as the walk chart but without a credit check: the joint entitlement is needed,
     * errorCode must be 1, and then SelectJoint is opened and this screen finishes.
     */
    private void openJointMobility(View v)
    {
        if(PurchaseEntitlements.ownsJoint())
        {
            if(BluetoothState.errorCode == 1) {
                Intent intent = new Intent(this, SelectJoint.class);
                prefs.edit().putBoolean("sessionExist", true).apply();
                AppState.setSerialNumber(timestamp());
                startActivity(intent);
                finish();
            }
            else Toast.makeText(this, getText(R.string.device_not_found_wait), Toast.LENGTH_SHORT).show();
        }
        else Toast.makeText(this, getText(R.string.joint_no_permission), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a toast only and opens no analysis.
     */
    public void goPower(View v)
    {
        Toast toast;
        toast = Toast.makeText(this, getString(R.string.power_string), Toast.LENGTH_SHORT);
        toast.show();
    }

    public void goJump(View v)
    {
        Toast toast;
        toast = Toast.makeText(this, getString(R.string.jump_string), Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * The stop command is posted, not sent at once, so the handler runs it on the main looper
     * after this method has started DeviceSelect and finished.
     */
    public void onBackClicked(View v)
    {
        int STATE = 36;

        Intent intent = new Intent(this, DeviceSelect.class);
        if(this.connectedToDevice)BluetoothState.uiHandler.obtainMessage(commandMsg, STATE, -1, "").sendToTarget();
        startActivity(intent);
        finish();
    }

    /**
     * Same steps as onBackClicked: the stop command is posted when connected, then the screen
     * returns to device selection.
     */
    @Override
        public void onBackPressed()
        {
            int STATE = 36;

            Intent intent = new Intent(this, DeviceSelect.class);
            if(this.connectedToDevice)BluetoothState.uiHandler.obtainMessage(commandMsg, STATE, -1, "").sendToTarget();
            startActivity(intent);
            finish();
        }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_analysis);

        // Five labels get the custom font, but only the walk and joint-mobility labels get click
        // listeners here.
        TextView[] allTextViews = new TextView[5];
        Typeface mtypeface = Typeface.createFromAsset(this.getAssets(),"fonts/VeneerTwo.otf");

        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.activityContext = this;
        this.bluetoothIcon = this.findViewById(R.id.imageView22);
        this.batteryContainer = this.findViewById(R.id.battery_img);

        this.batteryFill = this.findViewById(R.id.battery_img_fill);
        this.batteryFill.getViewTreeObserver().addOnGlobalLayoutListener(this::measureBatteryFill);
        this.batteryContainer.getViewTreeObserver().addOnGlobalLayoutListener(() -> {});

        this.battPercentageText = this.findViewById(R.id.batt_percentage_txt);
        this.battPercentageText.setTypeface(mtypeface);
        this.headerText = this.findViewById(R.id.textView6);
        this.headerText.setTypeface(mtypeface);
        this.statusText = this.findViewById(R.id.textView12);
        TextView powerText = this.findViewById(R.id.textViewPower);
        TextView temp = this.findViewById(R.id.select_ana_text);
        TextView jumpText = this.findViewById(R.id.textViewJump);
        allTextViews[0] =  findViewById(R.id.textViewWalk);
        allTextViews[1] = findViewById(R.id.textViewJointMobility);
        allTextViews[2] = powerText;
        allTextViews[3] = temp;
        allTextViews[4] = jumpText;

        for(int i = 0; i < allTextViews.length; i++)
        {
            allTextViews[i].setTypeface(mtypeface);
        }

        TextView tvWalk = allTextViews[0];
        TextView tvJoint = allTextViews[1];

        tvJoint.setOnClickListener(this::openJointMobility);
        tvWalk.setOnClickListener(this::openWalkChart);

        // The read is wrapped so that a failure here is only logged and onCreate goes on;
        // batteryAvailable then decides below whether discovery is needed.
        try {
            readBatteryStatus();
        } catch (Exception e) {
            Log.e("SELECT_ANALYSIS", "catch-readBAteryStatus: "+e.toString());
        }

        // Replaces the shared handler so that messages from this point on reach this instance's
        // handleConnectionMessage.
        BluetoothState.uiHandler = new Handler(this::handleConnectionMessage);

        // A battery reading means the sensor already answers, so discovery is skipped and the
        // connected path runs at once.
        if(batteryAvailable)
        {
            BluetoothState.uiHandler.obtainMessage(connectedMsg, 36, -1, "").sendToTarget();
        }
        else
        {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (bluetoothAdapter == null)
                Toast.makeText(this, getText(R.string.phone_dnot_supp_ble), Toast.LENGTH_SHORT).show();

            // If a scan is already running it is cancelled and restarted before the receiver is
            // registered; the next block starts a scan when none is running.
            if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering())
            {
                // already discovering, so restart the discovery
                bluetoothAdapter.cancelDiscovery();
                bluetoothAdapter.startDiscovery();

                IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);

                // Register the BroadcastReceiver
                registerReceiver(discoveryReceiver, filter);
            }

            if (bluetoothAdapter != null && !bluetoothAdapter.isDiscovering())
            {
                bluetoothAdapter.startDiscovery();

                // Register the BroadcastReceiver
                IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
                registerReceiver(discoveryReceiver, filter);
            }
        }

        // The timeout starts on both paths, including the already-connected path.
        startTimeout();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        this.destroyed = true;
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so the
        // flag check and the catch both guard against it.
        if(!this.receiverUnregistered)
        {
            try
            {
                unregisterReceiver(this.discoveryReceiver);
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
        }
        // For timeout handler
        timeoutHandler.removeCallbacks(null);
    }

    /**
     * Always returns false, so the Handler's own handleMessage also runs after this callback.
     */
    private boolean handleConnectionMessage(Message m)
    {
        int msgCmd = m.what;
        Toast toast;
        boolean returnFlag = false;

        switch(msgCmd)
        {
            case batteryMsg:
            {
                if (this.batteryAvailable)
                {
                    // Example: a level of 56.3 shows "56 %" and, with a measured fill height of
                    // 200, gives a fill 112 pixels tall and no low-battery toast, since that toast
                    // needs a level below 50.
                    this.battPercentageText.setText(String.format(Locale.getDefault(), "%d %%", (int) this.batteryLevel));
                    double battFillRatio = (this.batteryLevel / 100.0);
                    this.batteryFill.setLayoutParams(new LinearLayout.LayoutParams(this.batteryContainer.getWidth(), (int) (battFillRatio * this.batteryFillHeight)));
                    if(this.batteryLevel < 50.0)
                    {
                        toast = Toast.makeText(getApplicationContext(), getText(R.string.battery_is_empty), Toast.LENGTH_SHORT);
                        toast.show();
                   }
                }
                else
                {
                    // With no reading the fill drops to a 2 pixel sliver and a zero-battery toast
                    // is shown.
                    this.batteryFill.setLayoutParams(new LinearLayout.LayoutParams(this.batteryContainer.getWidth(), 2));
                    toast = Toast.makeText(getApplicationContext(), getText(R.string.batt_zero), Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
            break;

            case connectedMsg:
            {
                toast = Toast.makeText(getApplicationContext(), getText(R.string.connection_ok), Toast.LENGTH_LONG);
                toast.show();
                this.connectedToDevice = true;
                this.statusText.setText(String.format("%s %s",getString(R.string.connect_success_device), DeviceSettings.deviceName));
                this.bluetoothIcon.setImageDrawable(getResources().getDrawable(R.drawable.bt_conn_img));
                this.sensorReady = true;

                // On connect, the data read from the sensor is stored as firmware bytes and used
                // to set the sensor model that the analysis code reads. The battery is then read
                // again, which posts batteryMsg to redraw the gauge.
                BluetoothState.firmwareBytes = BluetoothConnectThread.readSensorData();
                BandFilterOutputs.sensorModel = SensorConnectActivity.identifyFirmware(BluetoothState.firmwareBytes);
                readBatteryStatus();
            }
            break;

            case commandMsg:
            {
                // Reached from leaving the screen or from the timeout, and only while
                // connectedToDevice is true.
                StopCommandSender.sendStopCommand();
            }
            break;

            // Only informs the user; it changes no state and does not stop the timeout.
            case connectFailMsg:
            {
                toast = Toast.makeText(getApplicationContext(), getText(R.string.connection_fail), Toast.LENGTH_LONG);
                toast.show();
            }
        }
        return(returnFlag);
    }

    public void pairDevice(BluetoothDevice device)
    {
        try
        {
            // Counted before the reflective call, so failed attempts are counted too.
            this.pairAttempts++;
            // createBond is called through reflection, and initSensor runs straight away without
            // waiting for the bond to complete. Any reflection failure lands in the single toast
            // below; the connect runs on its own thread.
            Method method = device.getClass().getMethod("createBond", (Class[]) null);
            method.invoke(device, (Object[]) null);
            initSensor();
        }
        catch (Exception e)
        {
            Toast toast = Toast.makeText(this, "Pairing not successful.", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * A fresh sensor helper replaces the field on every call. vals[3] and vals[4] form a
     * little-endian 16-bit reading, which is scaled by 3.3/1024 and by 370/270 into volts. Then
     * 2.7 is subtracted and the result is divided by 1.48 to get a percentage.
     */
    public void readBatteryStatus()
    {
        this.sensor = new SensorConnectActivity(this);
        int[] vals = this.sensor.readBatteryLevel();
        if(vals != null)
        {
            this.batteryAvailable = true;
            this.batteryLevel = 0.0;
            // Example: vals[3]=32 and vals[4]=3 give 800, which gives 2.578 and then 3.533 volts,
            // so 0.833 above the cutoff and about 56.3 percent.
            double temp = (double)(vals[3] + (vals[4]*256));
            double voltRead = (((temp * 3.3) / 1024.0) / 270.0) * 370.0;
            voltRead = voltRead - 2.7; // cutoff voltage subtracted
            this.batteryLevel = (voltRead * 100.0) / 1.4799999999999995;
        }
        else
        {
            this.batteryAvailable = false;
        }
        // Posted whether or not a reading came back, so the gauge is also drawn for the no-battery
        // case.
        BluetoothState.uiHandler.obtainMessage(batteryMsg, 36, -1, "").sendToTarget();
    }

    /**
     * Posts onConnectTimeout on the main looper 30000 ms after creation.
     */
    public void startTimeout()
    {
        int TIMEOUT_MILLISECS = 30000;
        this.timeoutHandler = new Handler();
        timeoutHandler.postDelayed(this::onConnectTimeout, TIMEOUT_MILLISECS);
    }

    private void onConnectTimeout()
    {
        int STATE = 36;
        final String errorMsg = "";

        // Acts only if the screen is still alive and no connected message has arrived. It opens
        // patient selection without calling finish.
        if(!this.destroyed && !this.sensorReady)
        {

            if(this.connectedToDevice)BluetoothState.uiHandler.obtainMessage(commandMsg, STATE, -1, errorMsg).sendToTarget();
            if(!this.receiverUnregistered)
            {
                try
                {
                    unregisterReceiver(this.discoveryReceiver);
                }
                catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                }
            }
            Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
            startActivity(new Intent(this,PatientSelect.class));

        }
    }

    /**
     * The BroadcastReceiver that listens for discovered devices and
     * captures only sensor devices whose name contains "WSL"
     */
    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            // Only device-found broadcasts are handled. Devices with a null name are logged and
            // skipped, and only names containing "WSL" are taken.
            if (action.equals(BluetoothDevice.ACTION_FOUND))
            {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                String deviceName = device.getName();
                String macAddress = device.getAddress();

                if(deviceName == null) Log.e("DeviceName", "NULL");
                else
                {
                    if (deviceName.contains("WSL"))
                    {
                        // The chosen sensor's name and address are stored in the shared static
                        // settings that other screens read.
                        DeviceSettings.deviceName=deviceName;
                        DeviceSettings.deviceAddress=macAddress;
                        BluetoothState.deviceAddress=DeviceSettings.deviceAddress;
                        onDeviceFound(deviceName, macAddress);
                    }
                }
            }
        }
    };

    /**
     * Unregistering first stops later found broadcasts from starting a second bond or connect. The
     * flag then tells onDestroy and the timeout that the receiver is already gone.
     */
    public void onDeviceFound(String deviceName, String macAddress)
    {
        unregisterReceiver(this.discoveryReceiver);
        Toast toast = Toast.makeText(this, "Wiva sensor " + deviceName + " found", Toast.LENGTH_SHORT);
        toast.show();
        this.receiverUnregistered = true;
        checkBondAndConnect(deviceName, macAddress);
    }
}
