/*
 * One error entry, read by its raw field names. getErrorCode boxes a primitive, so it returns 0,
 * never null, when the key is absent.
 */
package com.torremex.www.shaheen.items;

public class Errors {
    private int ErrorCode;
    private String ErrorMessage;

    public Integer getErrorCode() { return ErrorCode; }
    public String getErrorMessage() { return ErrorMessage; }
}
