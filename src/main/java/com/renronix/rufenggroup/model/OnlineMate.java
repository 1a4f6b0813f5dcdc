/*
 * Pairs a uname with a path string; both start null and are stored as given by the setters.
 */
package com.renronix.rufenggroup.model;

public class OnlineMate {
    private String uname;
    private String path;

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
