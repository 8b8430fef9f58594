/*
 * Sink for exam data: queue video, files or original signal, or submit analysis.
 */
package beltarix.biomech.upload;

public interface UploadTarget{
    void saveVideo(ExamRecord examRecord);
    void saveFiles();
    void saveOriginal(FileUpload fileUpload);
    void submitAnalysis(int protocol);
}
