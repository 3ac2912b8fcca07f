package com.torremex.www.shaheen.items;

import c.d.c.x.a_2;
import c.d.c.x.c_2;

import java.util.List;

/**
 * Fields have no getters here. closeTime, openTime and openingHours stay strings and are not
 * parsed.
 */
public class BrandDetails {

    @a_2
    @c_2("CloseTime")
    private String closeTime;

    @a_2
    @c_2("Description")
    private String description;

    @a_2
    @c_2("Errors")
    private List<Errors> errors = null;

    @a_2
    @c_2("FaceBookUrl")
    private String faceBookUrl;

    @a_2
    @c_2("Id")
    private Integer id;

    @a_2
    @c_2("ImageUrl")
    private String imageUrl;

    @a_2
    @c_2("InstagramUrl")
    private String instagramUrl;

    @a_2
    @c_2("IsOpen")
    private Boolean isOpen;

    @a_2
    @c_2("IsSucceeded")
    private Boolean isSucceeded;

    @a_2
    @c_2("Name")
    private String name;

    @a_2
    @c_2("OpenTime")
    private String openTime;

    @a_2
    @c_2("OpeningHours")
    private String openingHours;

    @a_2
    @c_2("TiwtterUrl")
    private String tiwtterUrl;

    @a_2
    @c_2("WebSiteUrl")
    private String webSiteUrl;

}
