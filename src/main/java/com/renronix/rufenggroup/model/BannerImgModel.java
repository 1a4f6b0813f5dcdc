/*
 * Holds one banner image entry as four strings: an id, an image address, a link address and a
 * further id, each set through the constructor or the setters. It is Serializable with a fixed
 * version number, so instances can be written to and read from object streams.
 */
package com.renronix.rufenggroup.model;

import android.view.View;

import java.io.Serializable;

public class BannerImgModel implements Serializable{
    /**
     * Kept fixed so that streams written earlier still match this class when read back.
     */
    private static final long serialVersionUID = 1L;
    private String bimg_id, bimg_url, linkurl, bimg_newcid;

    public String getBimg_id() {
        return bimg_id;
    }

    public void setBimg_id(String bimg_id) {
        this.bimg_id = bimg_id;
    }

    public String getBimg_url() {
        return bimg_url;
    }

    public void setBimg_url(String bimg_url) {
        this.bimg_url = bimg_url;
    }

    public String getLinkurl() {
        return linkurl;
    }

    public void setLinkurl(String linkurl) {
        this.linkurl = linkurl;
    }

    public String getBimg_newcid() {
        return bimg_newcid;
    }

    public void setBimg_newcid(String bimg_newcid) {
        this.bimg_newcid = bimg_newcid;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    /**
     * Arguments are stored in order as bimg_id, bimg_url, linkurl and bimg_newcid, with no null or
     * format checks.
     */
    public BannerImgModel(String id, String imgUrl, String linkUrl, String newcid) {
        this.bimg_id = id;
        this.bimg_url = imgUrl;
        this.linkurl = linkUrl;
        this.bimg_newcid = newcid;
    }
    public void setOnClickListener(View.OnClickListener onClickListener) {

    }
}
