/*
 * Keeps process-wide app state in static fields: two string lists (history and messages), active
 * and connected flags, device name, address and serial number, and a battery level. Every member
 * is static, so any caller anywhere in the process reads and writes the same values, and an
 * AppState instance holds nothing of its own.
 */
package beltarix.biomech.Utility;

import android.app.Application;

import java.util.ArrayList;

public class AppState extends Application {

    /**
     * clearHistory swaps in a new list instead of emptying this one, so a list obtained earlier
     * from getHistory keeps its old entries and no longer receives new ones.
     */
    private static ArrayList<String> history = new ArrayList<>();
    private static ArrayList<String> messages = new ArrayList<>();
    /**
     * Public as well as reachable through the setters and getters, so either path changes the same
     * flag.
     */
    public static boolean active, connected;
    /**
     * Start as empty strings rather than null, so callers can compare or concatenate them before
     * any setter has run.
     */
    private static String deviceName = "", deviceAddress = "", serialNumber = "";
    private static int batteryLevel;

    public static void setBatteryLevel(int batteryLevel) {
        AppState.batteryLevel = batteryLevel;
    }

    /**
     * Returns the live shared list, not a copy, so a caller's add or remove changes it for
     * everyone.
     */
    public static ArrayList<String> getMessages() {
        return messages;
    }

    public static boolean isActive(){
        return active;
    }

    public static boolean isConnected(){
        return connected;
    }

    public static ArrayList<String> getHistory() {
        return history;
    }

    public static String getDeviceName(){
        return deviceName;
    }
    public static String getDeviceAddress(){
        return deviceAddress;
    }

    public static String getSerialNumber() {
        return serialNumber;
    }

    public AppState() {
    }

    public static void clearHistory(){
        history = new ArrayList<>();
    }

    public static void addMessage(String msg){
        messages.add(msg);
    }

    public static void setActive(boolean active) {
        AppState.active = active;
    }

    public static void setConnected(boolean connected) {
        AppState.connected = connected;
    }

    public static void addHistory(String istant){
        history.add(istant);
    }

    public static void setDeviceName(String deviceName){
        AppState.deviceName = deviceName;
    }

    public static void setDeviceAddress(String deviceAddress){
        AppState.deviceAddress = deviceAddress;
    }

    public static void setSerialNumber(String serialNumber) {
        AppState.serialNumber = serialNumber;
    }
}
