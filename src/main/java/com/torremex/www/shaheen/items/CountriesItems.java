package com.torremex.www.shaheen.items;

import c.d.c.x.a_2;
import c.d.c.x.c_2;

import java.util.List;

public class CountriesItems {

    @c_2("CountriesList")
    private List<CountriesList> countriesList = null;

    @a_2
    @c_2("Errors")
    private List<Errors> errors = null;


    @c_2("IsSucceeded")
    private Boolean isSucceeded;

    public List<CountriesList> getCountriesList() {
        return countriesList;
    }

    /**
     * Non-static inner class, so it needs an enclosing CountriesItems instance.
     */
    public class CountriesList {

        @c_2("CallingCode")
        private String callingCode;

        @c_2("Id")
        private Integer id;

        @c_2("Name")
        private String name;

        public String getCallingCode() {
            return callingCode;
        }

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
