package com.torremex.www.shaheen.items;

import c.d.c.x.a_2;
import c.d.c.x.c_2;

import java.util.List;

/**
 * brandModel and errors start as null, not as empty lists.
 */
public class BrandsItems {

    @a_2
    @c_2("BrandModel")
    private List<BrandModel> brandModel = null;

    @a_2
    @c_2("Errors")
    private List<Errors> errors = null;

    @a_2
    @c_2("IsSucceeded")
    private Boolean isSucceeded;

    /**
     * A boxed count that may be null. Nothing here ties it to the size of brandModel.
     */
    @a_2
    @c_2("TotalNumberofResult")
    private Integer totalNumberofResult;

    /**
     * Non-static inner class, so it needs an enclosing BrandsItems instance.
     */
    public class BrandModel {

        @a_2
        @c_2("CloseTime")
        private String closeTime;

        @a_2
        @c_2("HasDailyDish")
        private Boolean hasDailyDish;

        @a_2
        @c_2("Id")
        private Integer id;

        @a_2
        @c_2("ImageUrl")
        private String imageUrl;

        @a_2
        @c_2("IsOpen")
        private Boolean isOpen;

        @a_2
        @c_2("MostPopularImageUrl")
        private String mostPopularImageUrl;

        @a_2
        @c_2("MostPopularText")
        private String mostPopularText;

        @a_2
        @c_2("Name")
        private String name;

        @a_2
        @c_2("OpenTime")
        private String openTime;

        @a_2
        @c_2("OpeningHours")
        private String openingHours;

    }

}
