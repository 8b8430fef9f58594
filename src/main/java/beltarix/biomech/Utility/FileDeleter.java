/*
 * Deletes one file, named by the test, from the patient's storage folder. If the hand string is
 * empty, it posts message 13 with argument 36 to the Bluetooth UI handler. It then marks the app
 * as connected.
 */
package beltarix.biomech.Utility;

import android.util.Log;

import java.io.File;

public class FileDeleter {


    public void deleteFile(String patientID, String whichTest, String whichHand)
    { // Utility for deleting files
        File folder=new  StorageDirectories()
                .ensureDirectory(patientID);

        try{

            File file = new File(folder, whichTest);
            // The delete result is ignored, so a missing file still leads to the message and the
            // connected flag.
            file.delete();

            // A null hand string throws here; the exception is caught and logged below, and the
            // connected flag is not set.
            if (whichHand.equals("")) {
                BluetoothState.uiHandler
                        .obtainMessage(13, 36, -1, "")
                        .sendToTarget();
            }
            AppState.setConnected(true);
        }catch(Exception e){
            Log.e("DeleteFIleCatch", e.toString());}
    }
}
