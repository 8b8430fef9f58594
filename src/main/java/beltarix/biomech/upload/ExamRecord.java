/*
 * Holds the data of one recorded exam for upload. The two-argument form keeps only a patient id
 * and a video path, which UploadVideoTask reads. The long form fills the file, timing, session and
 * upload fields and stamps the device serial number, model and OS version from DeviceInfo.
 */
package beltarix.biomech.upload;

import beltarix.biomech.Model.DeviceInfo;

public class ExamRecord {

    public String fileName;
    public String filePath;
    public String date;
    public String time;
    public String duration;
    public String examType;
    public String userId;
    public String sessionId;
    public String testType;
    public String serialNumber;      //device info
    public String model;   //device info
    public String osVersion;    //device info
    public String folder;
    public String uploadMode;
    public int protocol;
    /**
     * These four fields have package access, so only classes in this package can read them; the
     * long constructor leaves patientId and videoPath null.
     */
    String patientId;
    String videoPath;
    String note;
    String sectionDatetime;

    public ExamRecord(String p_id, String path) {
        patientId = p_id;
        videoPath = path;
    }


    public ExamRecord(String fileName,
                      String filePath,
                      String date,
                      String time,
                      String duration,
                      String examType,
                      String userId,
                      String sessionId,
                      String testType,
                      String note,
                      String folder,
                      String sectionDatetime,
                      String uploadMode,
                      int protocol ) {
        // The two-argument constructor leaves these device fields null and protocol at 0.
        serialNumber = new DeviceInfo().getSerialNumber();
        model = new DeviceInfo().getModel();
        osVersion = new DeviceInfo().getOsVersion();

        this.fileName = fileName;
        this.filePath = filePath;
        this.date = date;
        this.time = time;
        this.duration = duration;
        this.examType = examType;
        this.userId = userId;
        this.sessionId = sessionId;
        this.testType = testType;
        this.note = note;
        this.folder = folder;
        this.sectionDatetime = sectionDatetime;
        this.uploadMode = uploadMode;
        this.protocol = protocol;
    }
}
