/*
 * Serializable holder for an image entry's id, name and image URL. Lists of these are passed whole
 * as intent extras, as the materials viewer receives them under jazzyList.
 */
package com.renronix.rufenggroup.model;

import java.io.Serializable;

public class JazzyCityModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String name;
    private String imgUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
