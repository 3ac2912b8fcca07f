/*
 * Gson model of a version-check reply: the latest version number, whether the update is forced, a
 * last date to update kept as raw text, and a download URL, along with the usual success flag and
 * errors.
 */
package com.torremex.www.shaheen.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ApplicationVersion {

    @Expose
    @SerializedName("DownLoadUrl")
    private String downLoadUrl;

    @Expose
    @SerializedName("Errors")
    private List<Errors> errors = null;

    @Expose
    @SerializedName("ForceUpdate")
    private Boolean forceUpdate;

    @Expose
    @SerializedName("IsSucceeded")
    private Boolean isSucceeded;

    @Expose
    @SerializedName("LastDateToUpdate")
    private String lastDateToUpdate;

    @Expose
    @SerializedName("VersionNumber")
    private String versionNumber;

    /**
     * Boxed, and null if the reply leaves out "ForceUpdate".
     */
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
