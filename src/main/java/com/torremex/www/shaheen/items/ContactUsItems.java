package com.torremex.www.shaheen.items;

import c.d.c.x.a_2;
import c.d.c.x.c_2;

import java.util.List;

/**
 * The three contact numbers are plain strings; nothing here formats or checks them.
 */
public class ContactUsItems {

    @a_2
    @c_2("ContactCallNumber")
    private String contactCallNumber;

    @a_2
    @c_2("ContactSmsNumber")
    private String contactSmsNumber;

    @a_2
    @c_2("ContactWhatsAppNumber")
    private String contactWhatsAppNumber;

    @a_2
    @c_2("ContactEmail")
    private String contactEmail;

    @a_2
    @c_2("Errors")
    private List<Errors> errors = null;

    @a_2
    @c_2("IsSucceeded")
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
     * Boxed and may be null.
     */
    public Boolean getIsSucceeded() {
        return isSucceeded;
    }
}
