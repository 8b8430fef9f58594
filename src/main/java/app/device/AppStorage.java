/*
 * Locates app folders under the Context's external files directory and creates them on demand.
 */
package app.device;

import android.content.Context;

import java.io.File;

public class AppStorage {

    private Context context;

    public AppStorage(Context context) {
        this.context = context;
    }


    /**
     * Joins the directory path and folderName by plain concatenation, so the name needs a leading
     * slash, as getPlatformPath's value has. Returns null when the folder is absent and mkdirs
     * fails.
     */
    public File getStorageDir(String folderName) {
        File externalFilesDir = context.getExternalFilesDir(null);
        File folder = new File(externalFilesDir.getAbsolutePath() + folderName);
        if (folder.exists() || folder.mkdirs())
            return folder;
        else
            return null;
    }

    public String getDynamicPath() {
        return "/PlatformDynamic";
    }

    public String getPlatformPath() {
        return "/Platform";
    }
}
