/*
 * Switches the device between its usual Wi-Fi network and a target network named by SSID, and
 * holds many public static fields that other code shares as global state. connectToWifi is the
 * entry point: from Android 10, mode 1 asks ConnectivityManager for the target network and binds
 * the process to it, while any other mode undoes that binding; below Android 10, connectToPlate
 * edits saved Wi-Fi configurations and switches networks directly. connectivityManager and
 * networkCallback carry the request over to releaseNetwork, so unbinding only happens after a
 * request in the same process. Switch-back paths report on wifiHandler with message 27 when
 * showDialog is set.
 */
package beltarix.biomech.Model.PlatformUtility;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.Objects;
import java.util.Vector;

import beltarix.biomech.R;

public class WifiConnector {
    /**
     * Assigned by connectViaNetworkRequest and read by releaseNetwork; while it is null,
     * releaseNetwork skips the unbinding.
     */
    private static ConnectivityManager connectivityManager;
    /**
     * The callback registered by the last successful request; releaseNetwork unregisters this
     * exact object, so it must be the same instance passed to requestNetwork.
     */
    private static ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Assigned in showLocationDialog before the dialog is shown, so the button listeners, which
     * read this field when clicked, find the dialog.
     */
    private static AlertDialog locationDialog;

    public static float totalForce;
    public static Handler platformHandler;
    public static TextView statusView;
    /**
     * Receives message 27 from connectToPlate and releaseNetwork when showDialog is true, so it
     * must be set before those calls or obtainMessage throws on null.
     */
    public static Handler wifiHandler;
    public static Handler dataHandler;
    public static double[][] calibrationMatrix;
    public static float centerX;
    public static float centerY;
    public static int matrixRows = 48;
    public static int matrixColumns = 48;
    public static int imageWidth = 240;
    public static int imageHeight = 240;
    public static double[][] rawMatrix;
    public static double[][] filteredMatrix;
    public static int sampleCount;
    public static int frameCount;
    public static int frameRate;
    public static int rowIndex;
    public static float matrixHolderWidth;
    public static int columnIndex;
    public static float matrixHolderHeight;
    public static int minRow;
    public static int maxRow;
    public static int minColumn;
    public static int maxColumn;
    public static int activeCellCount;
    public static String deviceName;
    public static String deviceAddress;
    // The plate's and the treadmill's address on their own Wi-Fi; a run on this machine sets biomech.deviceHost.
    public static String deviceHost = System.getProperty("biomech.deviceHost", "192.168.1.1");
    public static String firmwareVersion;
    public static String serialNumber;
    public static String measurementDate;
    public static String measurementTime;
    public static float leftLoad;
    public static float rightLoad;
    public static float loadRatio;
    /**
     * Sized 48 by 48 when the class loads, matching the defaults of matrixRows and matrixColumns;
     * changing those fields later does not resize it.
     */
    public static double[][] pressureMatrix = new double[48][48];
    public static float minPressure;
    public static float maxPressure;
    public static float meanPressure;
    public static float leftPressure;
    public static float rightPressure;
    public static float pressureThreshold;
    public static boolean isRecording;
    public static boolean isPaused;
    public static float contactArea;
    public static float contactTime;
    /**
     * Compared as-is with WifiConfiguration.SSID in connectToPlate, whose values carry surrounding
     * double quotes, so it must be stored in that quoted form to match, which is the form
     * WifiInfo.getSSID gives for UTF-8 names.
     */
    public static String connectedSsid = "";
    public static boolean isConnected;
    public static boolean isCalibrated;
    public static boolean isMeasuring;
    public static boolean isDataReady;
    public static float scaleX = 1.0F;
    public static float scaleY = 1.0F;
    public static int leftAreaTop = 48;
    public static int leftAreaBottom = 48;
    public static int leftAreaLeft = 48;
    public static int leftAreaRight = 48;
    public static Vector<PointF> leftContour = new Vector<>();
    public static Vector<PointF> rightContour = new Vector<>();
    public static Vector<PointF> leftPath = new Vector<>();
    public static Vector<PointF> rightPath = new Vector<>();
    public static boolean showGrid;
    public static boolean showCenter;
    public static boolean showContour;
    public static boolean isLeftActive;
    public static boolean isRightActive;
    public static PointF leftCenter = new PointF();
    public static PointF rightCenter = new PointF();
    public static PointF totalCenter = new PointF();
    public static PointF startPoint = new PointF();
    public static float leftAngle;
    public static float rightAngle;
    public static int rightAreaTop = 48;
    public static int rightAreaBottom = 48;
    public static int rightAreaLeft = 48;
    public static int rightAreaRight = 48;
    public static Vector<PointF> centerPath = new Vector<>();
    public static Vector<PointF> pressurePath = new Vector<>();
    public static String platformFolder = "/Platform";
    public static String fileName = "";
    public static String filePath = "";
    public static boolean isPlatformSelected;
    public static float bodyWeight;
    public static int maxColorValue = 255;
    public static String lastUrl = "";
    public static String lastResponse = "";
    public static double[][] leftFootCrop;
    public static double[][] rightFootCrop;
    public static Handler uiHandler;
    // Background grey of the pressure views: 0 (black) or 255, and the GL grey 0 or 1, set from the clinic's configuration.
    public static int backgroundGray;
    public static float backgroundGrayLevel;
    public static boolean isBusy, isRunning, isConnecting, isSaved, isDirty, isLoaded, isDrawing, isMoving, isSelecting, isReady;
    public static int markerOffset, markerSize, pointRadius, touchRadius;
    public static int cellColumns, cellCount, cellDepth, cellRows;
    public static int historyLimit, historySize, plateIndex, retryCount, channelCount, rangeStart, columnCount, rowCount;
    public static int connectMode, pointCount, selectedIndex, screenWidth, screenHeight, trialCount, frameIndex, exportTotalSteps;
    public static float focusX, focusY, depthOffset, angleStep, angleOffset, topAngle, bottomAngle;
    public static float aspectRatio, zoomFactor, dragAngle, dragDistance;
    public static double[][] rotationMatrix;
    public static Vector<PointF> topPoints, bottomPoints, leftPoints, rightPoints, snapshotPoints, historyPoints;
    public static PointF centerPoint, lastPoint, endPoint;
    public static String errorText, statusText, saveName, userName;
    public static String exportStepRatio, exportEndTime;

    /**
     * checkGpsEnabled only shows a dialog and returns, so the SSID is read at once, whatever the
     * user later chooses in the location settings.
     */
    public static String getCurrentSsid(Context context) {
        String ssid = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            checkGpsEnabled(context);
        }
        Context appContext = context.getApplicationContext();
        WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Any state short of COMPLETED, such as scanning or associating, yields the empty string;
        // a completed link returns WifiInfo's SSID, wrapped in double quotes when it decodes as
        // UTF-8.
        if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
            ssid = wifiInfo.getSSID();
        }
        return ssid;
    }

    /**
     * A null LocationManager makes the call below throw inside the try, so a device without that
     * service skips the prompt and only prints the stack trace.
     */
    private static void checkGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        try {
            // Only the GPS provider is checked, so location set to network-only still brings up
            // the dialog.
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                showLocationDialog(context);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called only from connectToPlate, the path for versions below Android 10; from Android 10
     * setWifiEnabled has no effect for ordinary apps.
     */
    private static void enableWifi(WifiManager wifiManager) {
        try {
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * The passed context builds the dialog and starts the settings activity, so it must be an
     * Activity context; an application context cannot host an AlertDialog window.
     */
    private static void showLocationDialog(Context context) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = factory.inflate(R.layout.custom_alert_interface, null);
        alertDialog.setView(layout);
        // With cancelable off, Back and outside taps leave the dialog open; only the two buttons
        // close it.
        alertDialog.setCancelable(false);
        Button yesButton = layout.findViewById(R.id.alert_yes_btn);
        Button noButton = layout.findViewById(R.id.alert_no_btn);

        // Opens the system location settings and closes the dialog; the user's choice there is not
        // reported back to getCurrentSsid.
        yesButton.setOnClickListener(view -> {
            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            context.startActivity(intent);
            locationDialog.dismiss();
        });
        noButton.setOnClickListener(view -> locationDialog.dismiss());

        locationDialog = alertDialog.create();
        // The transparent window background leaves only the inflated layout visible;
        // requireNonNull throws if the dialog has no window.
        Objects.requireNonNull(locationDialog.getWindow())
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        locationDialog.show();
    }

    /**
     * Mode 1 joins the network named by ssid; any other mode returns to the saved network whose
     * SSID equals connectedSsid. Both branches sleep on the calling thread, up to about 1 s in
     * mode 1 and 5 s otherwise.
     */
    private static void connectToPlate(Context context, int mode, boolean showDialog, String ssid) {
        Log.e("WIFI", "connectToSmartPlate");
        Log.e("connectToSmartPlate", "status: " + mode);

        // Quotes around the SSID and key are the form WifiConfiguration expects for plain-text
        // names and passphrases; the entry accepts WPA-PSK with TKIP or CCMP ciphers.
        WifiConfiguration wifiConfig = new WifiConfiguration();
        wifiConfig.SSID = "\"" + ssid + "\"";
        wifiConfig.preSharedKey = "\"" + "12345678" + "\"";
        wifiConfig.status = WifiConfiguration.Status.ENABLED;
        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);

        Context appContext = context.getApplicationContext();
        WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);

        // The entry is added in every mode and before the permission check, so it is saved even
        // when the method then returns early.
        wifiManager.addNetwork(wifiConfig);
        enableWifi(wifiManager);

        List<WifiConfiguration> wifiConfigurationList = null;
        try {
            // Without fine-location permission the method returns here with no switch, toast or
            // handler message; an exception from getConfiguredNetworks leaves the list null, which
            // leads to the scan-failure toast.
            int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            wifiConfigurationList = wifiManager.getConfiguredNetworks();
        } catch (Exception e) {
            Log.e("PlatformGlobalValues", "ERROR: " + e.toString());
        }

        // Read before any switch, so this is the network disabled in both branches; it is -1 when
        // nothing is connected.
        int currentNetworkId = wifiManager.getConnectionInfo().getNetworkId();

        if (wifiConfigurationList != null) {
            boolean success = false;
            if (mode == 1) {
                success = false;
                // Stops at the first saved entry whose quoted SSID matches; later entries with the
                // same SSID are not tried.
                for (WifiConfiguration config : wifiConfigurationList) {
                    if (config.SSID != null && config.SSID.equals("\"" + ssid + "\"")) {
                        int tries = 0;
                        // At most two switch attempts: tries 0 and 1 each attempt, and when tries
                        // reaches 2 success is forced true to end the loop, so success here only
                        // marks the loop's end. This mode posts no message.
                        while (!success) {
                            if (tries < 2) {
                                wifiManager.disconnect();
                                wifiManager.disableNetwork(currentNetworkId);
                                // Passing true disables the other saved networks for this
                                // connection, which steers the reconnect to the target.
                                wifiManager.enableNetwork(config.networkId, true);
                                wifiManager.reconnect();
                                try {
                                    // Gives the join half a second before the network ID check; a
                                    // slower join misses the check and leads to the second
                                    // attempt.
                                    Thread.sleep(500);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (wifiManager.getConnectionInfo().getNetworkId() == config.networkId) {
                                    success = true;
                                }
                            }
                            if (tries == 2) {
                                success = true;
                            }
                            tries = tries + 1;
                        }
                        break;
                    }
                }
            } else {
                success = false;
                for (WifiConfiguration config : wifiConfigurationList) {
                    // Matches connectedSsid directly, so in this branch the ssid argument only
                    // served to build the entry added above.
                    if (config.SSID != null && config.SSID.equals(connectedSsid)) {
                        wifiManager.disconnect();
                        wifiManager.disableNetwork(currentNetworkId);
                        wifiManager.enableNetwork(config.networkId, true);
                        wifiManager.reconnect();
                        try {
                            // Waits 5 s and then marks success without checking which network was
                            // joined.
                            Thread.sleep(5000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        success = true;
                        if (showDialog) {
                            wifiHandler.obtainMessage(27, 0, 0, "")
                                    .sendToTarget();
                        }
                        break;
                    }
                }
                // With showDialog, message 27 is posted whether or not a matching entry was found,
                // so the receiver cannot tell the two cases apart.
                if (!success && showDialog) {
                    wifiHandler.obtainMessage(27, 0, 0, "")
                            .sendToTarget();
                }
            }
        } else {
            // Reached when getConfiguredNetworks threw or returned null; Toast needs a thread with
            // a Looper.
            Toast.makeText(context, R.string.wifi_scanning_fail, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * From Android 10 the system shows its own approval prompt for the requested SSID; once the
     * network is available the whole process is bound to it, so later sockets from any part of the
     * app use it until releaseNetwork unbinds.
     */
    private static void connectViaNetworkRequest(Context context, String ssid) {
        // Stored in the static field for releaseNetwork, and assigned even when the Wi-Fi check
        // below stops the request.
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Gives up when Wi-Fi is switched off; being on but not yet joined to any network is fine.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (connectivityManager == null || wifiManager == null || !wifiManager.isWifiEnabled()) {
            Toast.makeText(context, "Wifi is turned off, it is not possible to connect.", Toast.LENGTH_SHORT)
                    .show();
        } else {
            WifiNetworkSpecifier.Builder specifierBuilder = new WifiNetworkSpecifier.Builder();
            // The SSID goes in unquoted here, unlike the WifiConfiguration path.
            specifierBuilder.setSsid(ssid);
            specifierBuilder.setWpa2Passphrase("12345678");
            WifiNetworkSpecifier specifier = specifierBuilder.build();

            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .setNetworkSpecifier(specifier)
                    .build();
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    // Runs on ConnectivityManager's callback thread and only once the network
                    // comes up; a rejected or unavailable request leaves the process unbound and
                    // posts nothing.
                    connectivityManager.bindProcessToNetwork(network);
                }
            };
            connectivityManager.requestNetwork(request, networkCallback);
        }
    }

    /**
     * Routes by API level: from Android 10, mode 1 requests the network and any other mode
     * releases it; below 10, both modes go to connectToPlate. showDialog only matters on the
     * switch-back branches, which post message 27.
     */
    public static void connectToWifi(Context context, int mode, boolean showDialog, String ssid) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (mode == 1) {
                connectViaNetworkRequest(context, ssid);
            } else {
                releaseNetwork(showDialog);
            }
        } else {
            connectToPlate(context, mode, showDialog, ssid);
        }
    }

    /**
     * Undoes the process binding and the request from connectViaNetworkRequest. The callback field
     * is cleared afterwards, so a second call does not unregister it again.
     */
    public static void releaseNetwork(boolean showDialog) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The callback is only set by a connectViaNetworkRequest call that got past its Wi-Fi
            // check, so without one nothing is unbound.
            if (connectivityManager != null && networkCallback != null) {
                // Unbinding before unregistering sends the process's new sockets back to the
                // default network.
                connectivityManager.bindProcessToNetwork(null);
                connectivityManager.unregisterNetworkCallback(networkCallback);
                networkCallback = null;
            }
            // Posted even when nothing was bound.
            if (showDialog) {
                wifiHandler.obtainMessage(27, 0, 0, "")
                        .sendToTarget();
            }
        }
    }
}
