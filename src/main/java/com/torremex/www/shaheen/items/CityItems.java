package com.torremex.www.shaheen.items;

import c.d.c.x.a_2;
import c.d.c.x.c_2;

import java.util.List;

public class CityItems {

    /**
     * Starts as null, not empty.
     */
    @a_2
    @c_2("CitiesList")
    private List<CitiesList> citiesList = null;

    @a_2
    @c_2("Errors")
    private List<Errors> errors = null;

    @a_2
    @c_2("IsSucceeded")
    private Boolean isSucceeded;

    public List<CitiesList> getCitiesList() {
        return citiesList;
    }

    /**
     * Non-static inner class, so it needs an enclosing CityItems instance.
     */
    public class CitiesList {
        @a_2
        @c_2("Id")
        private Integer id;
        @a_2
        @c_2("Name")
        private String name;

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
