package com.torremex.www.shaheen.items;

import c.d.c.x.a_2;
import c.d.c.x.c_2;

import java.util.List;

/**
 * The address list starts as null, and getAddresses returns it as is.
 */
public class AddressItems {

    @a_2
    @c_2("IsSucceeded")
    private Boolean isSucceeded;

    @a_2
    @c_2("Addresses")
    private List<Address> addresses = null;

    @a_2
    @c_2("Errors")
    private List<Errors> errors = null;

    public List<Address> getAddresses() {
        return addresses;
    }

    /**
     * Boxed and may be null, so compare with Boolean.TRUE rather than unboxing.
     */
    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    /**
     * Non-static inner class, so constructing one needs an enclosing AddressItems instance.
     */
    public class Address {

        @a_2
        @c_2("Address")
        private String address;

        @a_2
        @c_2("CityId")
        private Integer cityId;

        @a_2
        @c_2("CityName")
        private String cityName;

        @a_2
        @c_2("DeliveryFees")
        private Double deliveryFees;

        @a_2
        @c_2("Id")
        private Integer id;

        @a_2
        @c_2("Name")
        private String name;

        @a_2
        @c_2("Phone")
        private String phone;

        public String getAddress() {
            return address;
        }

        public String getCityName() {
            return cityName;
        }

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
