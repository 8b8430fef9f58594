/*
 * Resolves folders under the app-specific external files directory, using the context from
 * RequestApp. The getters return folder names with a leading slash, meant to be appended to that
 * root by ensureDirectory or migrateFiles. migrateFiles moves files from the folder of the same
 * name in shared external storage into the app folder, and removes the old folder once it is
 * empty.
 */
package beltarix.biomech.Utility;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Objects;

public class StorageDirectories {

    private Context context;

    public StorageDirectories(){
        this.context = RequestApp.getInstance().getAppContext();
    }

    public String getInsoleDirectory(){
        return "/Insol";
    }

    public String getBiomechDirectory(){
        return "/Biomech";
    }

    public String getPlatformDynamicDirectory(){
        return "/PlatformDynamic";
    }

    public String getPlatformDirectory(){ return "/Platform"; }

    public String getTapirulanaDirectory(){
        return "/Tapirulana";
    }

    public String getWalkL5Directory(){
        return "/WalkL5";
    }

    /**
     * Example: "/Insol" gives <external files dir>/Insol, created with any missing parents;
     * returns null when creation fails.
     */
    public File ensureDirectory(String folder){

        File rootPathFile = context.getExternalFilesDir(null);
        File folderPath = new File(rootPathFile.getAbsolutePath() + folder);
        boolean pathExists = true;
        if (!folderPath.exists()){
            pathExists = folderPath.mkdirs();
        }
        return pathExists ? folderPath : null;

    }

    public void migrateFiles(String folder){
        File rootPathFile = context.getExternalFilesDir(null);

        File folderPath = new File(rootPathFile.getAbsolutePath() + folder);

        boolean pathExists = true;
        if (!folderPath.exists()) {
            // mkdir creates only the last level, which works here because the root is the app's
            // own files directory.
            pathExists = folderPath.mkdir();
        }

        File oldFileFromPath = Environment.getExternalStorageDirectory();
        File oldFolderPath = new File(oldFileFromPath.getAbsolutePath() + folder);
        File[] oldFolder = oldFolderPath.listFiles();

        // listFiles returns null when the old path is not a readable directory, so nothing is
        // moved in that case.
        if (oldFolderPath.exists() && oldFolder != null){
            if (pathExists) {
                for (File move : oldFolder) {
                    File toBeMoved = move.getAbsoluteFile();
                    // Files whose rename fails stay in the old folder, which then keeps it from
                    // being deleted below.
                    boolean location = toBeMoved.renameTo(new File(folderPath.getAbsolutePath() + "/" + toBeMoved.getName()));
                    if (location) {
                        toBeMoved.delete();
                    }
                }
            }
            // Lists again to see what is left; the old folder is deleted only if every file was
            // moved, and requireNonNull throws if this listing fails.
            File[] oldFolderTest = oldFolderPath.listFiles();
            Objects.requireNonNull(oldFolderTest);
            if (oldFolderTest.length == 0) {
                oldFolderPath.delete();
            }
        }

    }

}
