package beltarix.biomech.upload;

import beltarix.biomech.Model.DeviceInfo;

/**
 * Data for one exam sent to the server; the package-private fields are used by the upload tasks.
 */
public class ExamRecord {

    public String examId;
    public String patientName;
    public String doctorId;
    public String examDate;
    public String examTime;
    public String examType;
    public String joint;
    public String walk;
    public String insole;
    public String modelName;      //device info
    public String modelVersion;   //device info
    public String modelSerial;    //device info
    public String notes;
    public String comment;
    public int frameCount;
    String patientId;
    String videoPath;
    String status;
    String reportPath;

    /**
     * Video-only record: only patientId and videoPath are set and every other field keeps its
     * default.
     */
    public ExamRecord(String p_id, String path) {
        patientId = p_id;
        videoPath = path;
    }


    public ExamRecord(String examId,
                      String patientName,
                      String doctorId,
                      String examDate,
                      String examTime,
                      String examType,
                      String joint,
                      String walk,
                      String insole,
                      String status,
                      String notes,
                      String reportPath,
                      String comment,
                      int frameCount ) {
        // Each DeviceInfo call fills a field with a different name, so modelName holds the serial
        // number, modelVersion the model and modelSerial the OS version.
        modelName = new DeviceInfo().getSerialNumber();
        modelVersion = new DeviceInfo().getModel();
        modelSerial = new DeviceInfo().getOsVersion();

        this.examId = examId;
        this.patientName = patientName;
        this.doctorId = doctorId;
        this.examDate = examDate;
        this.examTime = examTime;
        this.examType = examType;
        this.joint = joint;
        this.walk = walk;
        this.insole = insole;
        this.status = status;
        this.notes = notes;
        this.reportPath = reportPath;
        this.comment = comment;
        this.frameCount = frameCount;
    }
}
