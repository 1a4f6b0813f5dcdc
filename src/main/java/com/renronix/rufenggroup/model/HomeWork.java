/*
 * Plain data holder for one homework record, with ten string fields that start as null and are
 * read and written only through matching getters and setters.
 */
package com.renronix.rufenggroup.model;

/**
 * No constructor is declared, so the implicit no-argument one leaves every field null until its
 * setter runs.
 */
public class HomeWork {

    private String work_id;
    /**
     * Kept as text, not a number, so callers must parse it and handle null or non-numeric values
     * themselves.
     */
    private String work_score;
    private String work_uname;
    private String work_cname;
    private String work_tname;
    private String work_content;
    /**
     * Stored as a plain string; no date format is enforced here.
     */
    private String work_time;
    /**
     * Like work_commentnum and work_score, a count held as a string, so arithmetic needs parsing
     * first.
     */
    private String work_zan;
    private String work_commentnum;
    /**
     * Any string is accepted; nothing here checks that it is a usable image address.
     */
    private String work_uphoto;

    public String getWork_commentnum() {
        return work_commentnum;
    }

    public void setWork_commentnum(String work_commentnum) {
        this.work_commentnum = work_commentnum;
    }

    public String getWork_score() {
        return work_score;
    }

    public void setWork_score(String work_score) {
        this.work_score = work_score;
    }

    public String getWork_id() {
        return work_id;
    }

    public void setWork_id(String work_id) {
        this.work_id = work_id;
    }

    public String getWork_uname() {
        return work_uname;
    }

    public void setWork_uname(String work_uname) {
        this.work_uname = work_uname;
    }

    public String getWork_cname() {
        return work_cname;
    }

    public void setWork_cname(String work_cname) {
        this.work_cname = work_cname;
    }

    public String getWork_tname() {
        return work_tname;
    }

    public void setWork_tname(String work_tname) {
        this.work_tname = work_tname;
    }

    public String getWork_content() {
        return work_content;
    }

    public void setWork_content(String work_content) {
        this.work_content = work_content;
    }

    public String getWork_time() {
        return work_time;
    }

    public void setWork_time(String work_time) {
        this.work_time = work_time;
    }

    public String getWork_zan() {
        return work_zan;
    }

    public void setWork_zan(String work_zan) {
        this.work_zan = work_zan;
    }

    public String getWork_uphoto() {
        return work_uphoto;
    }

    public void setWork_uphoto(String work_uphoto) {
        this.work_uphoto = work_uphoto;
    }
}
