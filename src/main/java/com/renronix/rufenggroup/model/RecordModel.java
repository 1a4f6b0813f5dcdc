/*
 * Holds one record as a mutable bean: nine String fields and an int progress, each with a plain
 * getter and setter and no checks.
 */
package com.renronix.rufenggroup.model;

public class RecordModel {
    private String id;
    private String fileName;
    private String date;
    /**
     * duration is a String, not a number, so sorting or summing durations needs parsing by the
     * caller.
     */
    private String duration;
    private String filePath;
    private String filePathNet;
    private String courseId;
    private String courseName;
    /**
     * isfabu is text rather than an int like the flags in CourseModel, so comparisons on it must
     * match the exact string stored.
     */
    private String isfabu;
    /**
     * progress starts at 0 and has no range check; any int, negative or past 100, is kept.
     */
    private int progress;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePathNet() {
        return filePathNet;
    }

    public void setFilePathNet(String filePathNet) {
        this.filePathNet = filePathNet;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getIsfabu() {
        return isfabu;
    }

    public void setIsfabu(String isfabu) {
        this.isfabu = isfabu;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
