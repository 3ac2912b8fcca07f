package com.torremex.www.shaheen.items;

import c.d.c.x.a_2;
import c.d.c.x.c_2;

import java.util.List;

public class AreaItems {

    /**
     * Starts as null, not empty, and getAreasList returns it unchanged.
     */
    @a_2
    @c_2("AreasList")
    private List<AreasList> areasList = null;

    @a_2
    @c_2("Errors")
    private List<Errors> errors = null;

    @a_2
    @c_2("IsSucceeded")
    private Boolean isSucceeded;

    public List<AreasList> getAreasList() {
        return areasList;
    }

    public class AreasList {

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
