/*
 * Holds the parsed response for placing a past order again. Gson maps the JSON keys in
 * @SerializedName onto fields, turning each "Data" element into a Datum for one ordered line with
 * its product, brand, category, pricing, quantity and weight. Each nested "ReorderOptionItems"
 * element becomes a ReorderOptionItem. Callers get the lines from getData() and each line's
 * options from getReorderOptionItems(). No class here has a setter, so values stay as parsed.
 */
package com.torremex.www.shaheen.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReorderModel {

    @Expose
    @SerializedName("IsRated")
    private Boolean isRated;
    @Expose
    @SerializedName("IsSucceeded")
    private Boolean isSucceeded;
    /**
     * Null when the key is missing or null in the JSON; an empty JSON array gives an empty list
     * instead.
     */
    @Expose
    @SerializedName("Data")
    private List<Datum> data = null;
    @Expose
    @SerializedName("Errors")
    private List<Errors> errors = null;

    /**
     * Wrapper types such as Integer, Double and Boolean stay null when their key is absent, and
     * unboxing any of them into a primitive throws NullPointerException.
     */
    public class Datum {

        @Expose
        @SerializedName("BrandId")
        private Integer brandId;
        @Expose
        @SerializedName("BrandName")
        private String brandName;
        @Expose
        @SerializedName("CategoryId")
        private Integer categoryId;
        @Expose
        @SerializedName("CurrencyAbbreviation")
        private String CurrencyAbbreviation;
        @Expose
        @SerializedName("HasOptions")
        private Boolean hasOptions;
        @Expose
        @SerializedName("Id")
        private Integer id;
        @Expose
        @SerializedName("Instructions")
        private String instructions;
        @Expose
        @SerializedName("IsBlocked")
        private Boolean isBlocked;
        @Expose
        @SerializedName("ItemTotalPrice")
        private Double itemTotalPrice;
        @Expose
        @SerializedName("Label")
        private String label;
        @Expose
        @SerializedName("Name")
        private String name;
        /**
         * Primitive double, unlike price and itemTotalPrice: an absent key leaves 0.0, and Gson
         * skips a JSON null for a primitive, so it also stays 0.0. For example
         * {"Price":null,"OfferPrice":null} gives getPrice() null but getOfferPrice() 0.0.
         */
        @Expose
        @SerializedName("NoneOfferTotalPrice")
        private double noneOfferTotalPrice;
        @Expose
        @SerializedName("OfferPrice")
        private double offerPrice;
        @Expose
        @SerializedName("Price")
        private Double price;
        @Expose
        @SerializedName("PriceId")
        private Integer priceId;
        @Expose
        @SerializedName("PriceName")
        private String priceName;
        @Expose
        @SerializedName("PricingTypes")
        private Integer pricingTypes;
        @Expose
        @SerializedName("Quantity")
        private Integer quantity;
        /**
         * Null when the line's JSON has no such key; hasOptions is a separate value read from the
         * server, not computed from this list's size.
         */
        @Expose
        @SerializedName("ReorderOptionItems")
        private List<ReorderOptionItem> reorderOptionItems;
        @Expose
        @SerializedName("Url")
        private String url;
        @Expose
        @SerializedName("Weight")
        private Double weight;
        @Expose
        @SerializedName("WeightUnitId")
        private Integer weightUnitId;

        public Integer getCategoryId() {
            return categoryId;
        }

        public String getCurrencyAbbreviation() {
            return CurrencyAbbreviation;
        }

        public Boolean getHasOptions() {
            return hasOptions;
        }

        public Integer getId() {
            return id;
        }

        public String getInstructions() {
            return instructions;
        }

        public Boolean getIsBlocked() {
            return isBlocked;
        }

        public Double getItemTotalPrice() {
            return itemTotalPrice;
        }

        public String getLabel() {
            return label;
        }

        public String getName() {
            return name;
        }

        public double getNoneOfferTotalPrice() {
            return noneOfferTotalPrice;
        }

        public double getOfferPrice() {
            return offerPrice;
        }

        public Double getPrice() {
            return price;
        }

        public Integer getPriceId() {
            return priceId;
        }

        public String getPriceName() {
            return priceName;
        }

        public Integer getPricingTypes() {
            return pricingTypes;
        }

        public Integer getQuantity() {
            return quantity;
        }

        public List<ReorderOptionItem> getReorderOptionItems() {
            return reorderOptionItems;
        }

        public String getUrl() {
            return url;
        }

        public Double getWeight() {
            return weight;
        }

        public Integer getWeightUnitId() {
            return weightUnitId;
        }

        /**
         * One option attached to an ordered line, carrying its own id, option id, name and total
         * price next to the line's figures.
         */
        public class ReorderOptionItem {

            @Expose
            @SerializedName("Id")
            private Integer id;
            @Expose
            @SerializedName("ItemTotalPrice")
            private Double itemTotalPrice;
            @Expose
            @SerializedName("Name")
            private String name;
            @Expose
            @SerializedName("OptionId")
            private Integer optionId;
            @Expose
            @SerializedName("OptionName")
            private String optionName;
            @Expose
            @SerializedName("PriceUnit")
            private String priceUnit;
            @Expose
            @SerializedName("Quantity")
            private Integer quantity;

            public Integer getId() {
                return id;
            }

            public Double getItemTotalPrice() {
                return itemTotalPrice;
            }

            public String getName() {
                return name;
            }

            public Integer getOptionId() {
                return optionId;
            }


        }
    }

    public List<Datum> getData() {
        return data;
    }
}
