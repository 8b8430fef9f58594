package beltarix.biomech.upload;

/**
 * One raw signal file to send: the session it belongs to, the test type, its local path and name,
 * and the folder it lives in.
 */
public class FileUpload {

    public String sessionId;
    public String testType;
    public String filePath;
    public String fileName;
    public String folder;

    /**
     * The values are stored as given, with no checks.
     */
    public FileUpload(String sessionId, String testType, String filePath, String fileName, String folder) {
        this.sessionId = sessionId;
        this.testType = testType;
        this.filePath = filePath;
        this.fileName = fileName;
        this.folder = folder;
    }
}
