package com.torremex.www.shaheen.items;

import c.d.c.x.a_2;
import c.d.c.x.c_2;

import java.util.List;

/**
 * ApiClient reads data as a token and prefixes "bearer ", so "xyz" becomes "bearer xyz".
 */
public class DataResponse {

    @a_2
    @c_2("Data")
    private String data;

    @a_2
    @c_2("Errors")
    private List<Errors> errors = null;

    @a_2
    @c_2("IsSucceeded")
    private Boolean isSucceeded;

    public String getData() {
        return data;
    }

    public List<Errors> getErrors() {
        return errors;
    }

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }
}
