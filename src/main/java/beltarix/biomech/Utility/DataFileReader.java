/*
 * Reads a text file from a folder under the app's storage root and joins its lines into one
 * string. Each line gets "!" appended when the folder is WalkL5 and "," otherwise, and reading
 * stops at the end of the file or at the first empty line.
 */
package beltarix.biomech.Utility;

import android.app.Application;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DataFileReader extends Application {

    public static String readDataFile(String filename, String dirName) throws IOException {
        // ensureDirectory appends its argument directly to the storage root path, hence the
        // leading slash.
        File rootPathFile = new StorageDirectories().ensureDirectory("/" + dirName);
        File filenamefolder = new File(rootPathFile.getPath());

        String ruta = rootPathFile + "/" + filename;

        // The reader is closed once reading finishes or fails.
        FileReader fileReader = new FileReader(ruta);

        BufferedReader bufferedReader = new BufferedReader(fileReader);

        // read the lines up to the end of the file or the first empty line
        List<String> lines = new ArrayList<>();

        String line;
        try {
            // Example: lines "a", "b", "", "c" in a non-WalkL5 folder give "a,b,"; the empty line
            // ends the loop, so "c" is never read.
            while ((line = bufferedReader.readLine()) != null && !line.isEmpty()) {
                if (dirName.equals("WalkL5"))
                    lines.add(line +"!");
                else
                    lines.add(line +",");
            }
        } finally {
            bufferedReader.close();
        }

        String[] arr = lines.toArray(new String[lines.size()]);

        StringBuilder buffer = new StringBuilder();
        for(String s : arr){
            buffer.append(s);
        }
        String dataAll = buffer.toString();
        Log.e("read", "return");
        return dataAll;
    }
}
