/*
 * Gson model of the contact details reply: three contact numbers for calls, SMS and a chat
 * channel, an email address, and the success flag with errors.
 */
package com.torremex.www.shaheen.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ContactUsItems {

    @Expose
    @SerializedName("ContactCallNumber")
    private String contactCallNumber;

    @Expose
    @SerializedName("ContactSmsNumber")
    private String contactSmsNumber;

    @Expose
    @SerializedName("ContactWhatsAppNumber")
    private String contactWhatsAppNumber;

    @Expose
    @SerializedName("ContactEmail")
    private String contactEmail;

    @Expose
    @SerializedName("Errors")
    private List<Errors> errors = null;

    @Expose
    @SerializedName("IsSucceeded")
    private Boolean isSucceeded;

    public String getContactCallNumber() {
        return contactCallNumber;
    }

    public String getContactSmsNumber() {
        return contactSmsNumber;
    }

    public String getContactWhatsAppNumber() {
        return contactWhatsAppNumber;
    }

    /**
     * Boxed, so null when the key is missing.
     */
    public Boolean getIsSucceeded() {
        return isSucceeded;
    }
}
