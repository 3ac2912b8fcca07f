/*
 * Gson model of an address list reply: a success flag, an error list and the saved addresses. Each
 * address has an id, name, address text, city id and name, delivery fee and phone; only the list,
 * the flag and four address fields have getters.
 */
package com.torremex.www.shaheen.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AddressItems {

    @Expose
    @SerializedName("IsSucceeded")
    private Boolean isSucceeded;

    @Expose
    @SerializedName("Addresses")
    private List<Address> addresses = null;

    @Expose
    @SerializedName("Errors")
    private List<Errors> errors = null;

    /**
     * Returns null, not an empty list, when the reply has no "Addresses" key.
     */
    public List<Address> getAddresses() {
        return addresses;
    }

    /**
     * Boxed, so it is null when the key is missing, and unboxing it directly would then throw.
     */
    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public class Address {

        @Expose
        @SerializedName("Address")
        private String address;

        @Expose
        @SerializedName("CityId")
        private Integer cityId;

        @Expose
        @SerializedName("CityName")
        private String cityName;

        @Expose
        @SerializedName("DeliveryFees")
        private Double deliveryFees;

        @Expose
        @SerializedName("Id")
        private Integer id;

        @Expose
        @SerializedName("Name")
        private String name;

        @Expose
        @SerializedName("Phone")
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
