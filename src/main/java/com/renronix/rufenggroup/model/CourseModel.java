/*
 * Holds one course record as a mutable bean: nine String fields and four int fields, each read and
 * written only through its own getter and setter, with no checks or conversions between them.
 */
package com.renronix.rufenggroup.model;

public class CourseModel {
    private String id;
    private String cid;
    private String newcid;
    private String ccid;
    private String imgUrl;
    private String title;
    private String date;
    /**
     * looked and zan are kept as text, like date, so a caller needing numbers from them has to
     * parse them itself.
     */
    private String looked;
    private String zan;
    /**
     * The int fields read 0 until set and the String fields read null, so an unset record gives 0
     * and null rather than an error.
     */
    private int canPlay;
    private int isPublic;
    private int iszhuanLan;
    private int isbuy;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        // Every setter stores its argument as given, null included, replacing the earlier value.
        this.id = id;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getNewcid() {
        return newcid;
    }

    public void setNewcid(String newcid) {
        this.newcid = newcid;
    }

    public String getCcid() {
        return ccid;
    }

    public void setCcid(String ccid) {
        this.ccid = ccid;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLooked() {
        return looked;
    }

    public void setLooked(String looked) {
        this.looked = looked;
    }

    public String getZan() {
        return zan;
    }

    public void setZan(String zan) {
        this.zan = zan;
    }

    public int getCanPlay() {
        return canPlay;
    }

    public void setCanPlay(int canPlay) {
        this.canPlay = canPlay;
    }

    public int getIsPublic() {
        return isPublic;
    }

    public void setIsPublic(int isPublic) {
        this.isPublic = isPublic;
    }

    public int getIszhuanLan() {
        return iszhuanLan;
    }

    public void setIszhuanLan(int iszhuanLan) {
        this.iszhuanLan = iszhuanLan;
    }

    public int getIsbuy() {
        return isbuy;
    }

    public void setIsbuy(int isbuy) {
        this.isbuy = isbuy;
    }
}
