/*
 * Holds the display strings for one saved audio file, plus the state of a progress bar for a job
 * still writing it. The text fields are set once in the constructor, and several are
 * package-visible. The complete, max and progress fields are changed afterwards through their
 * setters.
 */
package com.selrivik.audio.converter.AudioViewer;

/**
 * One row of the saved audio lists. A listed file counts as complete until a progress broadcast
 * for its path says otherwise.
 */
public class FileInfoModel {
    String fileType;
    String fileName;
    String filePath;
    String fileSize;
    String duration;
    String fileCreatedDate;
    /**
     * Starts true, so a newly built row counts as finished until setComplete(false) is called.
     */
    private boolean complete = true;
    /**
     * Bar limit and current value. Both stay 0 until set, and progress is read against max.
     */
    private int max;
    private int progress;

    public FileInfoModel(String fileType, String fileName, String filePath, String fileSize, String duration, String fileCreatedDate) {
        this.fileType = fileType;
        this.fileName = fileName;
        this.filePath = filePath;
        this.fileSize = fileSize;
        this.duration = duration;
        this.fileCreatedDate = fileCreatedDate;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getFileCreatedDate() {
        return fileCreatedDate;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
