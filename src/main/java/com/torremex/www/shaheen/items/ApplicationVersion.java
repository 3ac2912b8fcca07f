package com.torremex.www.shaheen.items;

import c.d.c.x.a_2;
import c.d.c.x.c_2;

import java.util.List;

public class ApplicationVersion {

    @a_2
    @c_2("DownLoadUrl")
    private String downLoadUrl;

    @a_2
    @c_2("Errors")
    private List<Errors> errors = null;

    /**
     * Boxed, so a null value must be handled before unboxing.
     */
    @a_2
    @c_2("ForceUpdate")
    private Boolean forceUpdate;

    @a_2
    @c_2("IsSucceeded")
    private Boolean isSucceeded;

    /**
     * Kept as a string; nothing here parses it.
     */
    @a_2
    @c_2("LastDateToUpdate")
    private String lastDateToUpdate;

    @a_2
    @c_2("VersionNumber")
    private String versionNumber;

    public Boolean getForceUpdate() {
        return forceUpdate;
    }

    public String getLastDateToUpdate() {
        return lastDateToUpdate;
    }

    public String getVersionNumber() {
        return versionNumber;
    }
}
