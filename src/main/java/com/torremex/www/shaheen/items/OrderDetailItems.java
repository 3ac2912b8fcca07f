/*
 * Describes a single order as parsed by Gson: header amounts and dates, a branch, a list of
 * ordered items and, under each item, its chosen options. Money values are boxed Doubles, so any
 * amount the server leaves out comes back as null from its getter rather than 0. Nothing here
 * computes or checks totals: subtotal, discount, redemption, tax, fees and total are each stored
 * exactly as received. Creation date, delivery date and the rated flag have setters, so they can
 * be rewritten after parsing while the rest stays as parsed. Dates are kept as raw strings.
 */
package com.torremex.www.shaheen.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderDetailItems {
    @SerializedName("OrderItems")
    @Expose
    private List<OrderItems> orderItems = null;
    /**
     * Primitive, so a missing "IsScheduled" key reads as false rather than null.
     */
    @SerializedName("IsScheduled")
    @Expose
    private boolean isScheduled;
    @SerializedName("RedemptionAmount")
    @Expose
    private Double redemptionAmount;
    @SerializedName("DiscountAmount")
    @Expose
    private Double discountAmount;

    /**
     * Parsed separately from deliveryFees; which of the two applies is left to callers, since no
     * method here compares them.
     */
    @SerializedName("DeliveryFeesOfferPrice")
    @Expose
    private Double deliveryFeesOfferPrice;
    @SerializedName("DeliveryFees")
    @Expose
    private Double deliveryFees;
    @SerializedName("DeliveryDate")
    @Expose
    private String deliveryDate;

    @SerializedName("SubTotalAmount")
    @Expose
    private Double subTotalAmount;
    @SerializedName("Status")
    @Expose
    private Integer status;
    @SerializedName("CurrencyAbbreviation")
    @Expose
    private String currencyAbbreviation;
    @SerializedName("IsRated")
    @Expose
    private Boolean isRated;
    /**
     * Both "TaxAmount" and "Tax" are mapped, to separate fields with separate getters, and nothing
     * here links them.
     */
    @SerializedName("TaxAmount")
    @Expose
    private Double taxAmount;



    @SerializedName("OrderBranchDetails")
    @Expose
    private OrderBranchDetails orderBranchDetails;


    /**
     * isSucceeded, promotionCode, specialInstructions and errors are parsed but have no getter, so
     * they are not reachable outside this class.
     */
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("DeliveryMethodId")
    @Expose
    private Integer deliveryMethodId;
    @SerializedName("PromotionCode")
    @Expose
    private String promotionCode;
    @SerializedName("Tax")
    @Expose
    private Double tax;
    @SerializedName("TotalAmount")
    @Expose
    private Double totalAmount;
    @SerializedName("CreationDate")
    @Expose
    private String creationDate;
    @SerializedName("Id")
    @Expose
    private Integer id;
    @SerializedName("SpecialInstructions")
    @Expose
    private String specialInstructions;
    @SerializedName("Errors")
    @Expose
    private List<Errors> errors = null;

    public List<OrderItems> getOrderItems() {
        return orderItems;
    }

    /**
     * Boxes the primitive field, so it never returns null.
     */
    public Boolean getIsScheduled() {
        return isScheduled;
    }

    public Double getRedemptionAmount() {
        return redemptionAmount;
    }

    public Double getDiscountAmount() {
        return discountAmount;
    }

    public Double getDeliveryFeesOfferPrice() {
        return deliveryFeesOfferPrice;
    }

    public Double getDeliveryFees() {
        return deliveryFees;
    }

    public String getDeliveryDate() {
        return deliveryDate;
    }

    public Double getSubTotalAmount() {
        return subTotalAmount;
    }

    public Integer getStatus() {
        return status;
    }

    public String getCurrencyAbbreviation() {
        return currencyAbbreviation;
    }

    public Boolean getIsRated() {
        return isRated;
    }

    public Double getTaxAmount() {
        return taxAmount;
    }


    public OrderBranchDetails getOrderBranchDetails() {
        return orderBranchDetails;
    }


    public Integer getDeliveryMethodId() {
        return deliveryMethodId;
    }


    public Double getTax() {
        return tax;
    }

    public Double getTotalAmount() {
        return totalAmount;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public Integer getId() {
        return id;
    }


    /**
     * Accepts null, which makes getIsRated return null just as when the key is absent.
     */
    public void setIsRated(Boolean isRated) {
        this.isRated = isRated;
    }

    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }


    /**
     * One ordered line, with no setters, so items are read-only after parsing. iD, price,
     * totalPrice and weightUnitId are parsed but have no getter.
     */
    public class OrderItems {

        @SerializedName("Name")
        @Expose
        private String name;


        @SerializedName("Quantity")
        @Expose
        private Integer quantity;
        @SerializedName("Size")
        @Expose
        private String size;

        @SerializedName("ID")
        @Expose
        private Integer iD;
        /**
         * Kept apart from totalPrice; the line total including options is taken as received, not
         * summed from orderItemOptions here.
         */
        @SerializedName("TotalPriceWithOptionItemsPrices")
        @Expose
        private Double totalPriceWithOptionItemsPrices;
        @SerializedName("Price")
        @Expose
        private Double price;
        @SerializedName("TotalPrice")
        @Expose
        private Double totalPrice;
        /**
         * Weight and its unit id are stored apart, and only getWeight is exposed, so the unit code
         * is not reachable through this class.
         */
        @SerializedName("Weight")
        @Expose
        private Double weight;
        @SerializedName("WeightUnitId")
        @Expose
        private Integer weightUnitId;
        @SerializedName("Url")
        @Expose
        private String url;
        @SerializedName("PricingTypes")
        @Expose
        private Integer pricingTypes;
        /**
         * Stays null when "OrderItemOptions" is absent, so iterating getOrderItemOptions without a
         * null check can throw.
         */
        @SerializedName("OrderItemOptions")
        @Expose
        private List<OrderItemOptions> orderItemOptions = null;
        @SerializedName("SpecialInstructions")
        @Expose
        private String specialInstructions;

        public String getName() {
            return name;
        }


        public List<OrderItemOptions> getOrderItemOptions() {
            return orderItemOptions;
        }


        public Integer getPricingTypes() {
            return pricingTypes;
        }


        public Integer getQuantity() {
            return quantity;
        }


        public String getSize() {
            return size;
        }

        public String getSpecialInstructions() {
            return specialInstructions;
        }

        public Double getTotalPriceWithOptionItemsPrices() {
            return totalPriceWithOptionItemsPrices;
        }

        public String getUrl() {
            return url;
        }

        public Double getWeight() {
            return weight;
        }


        /**
         * One chosen option. Only its name has a getter, while totalPrice, iD, unitPrice and
         * quantity are parsed but not exposed.
         */
        public class OrderItemOptions {

            @SerializedName("TotalPrice")
            @Expose
            private Double totalPrice;
            @SerializedName("ID")
            @Expose
            private Integer iD;
            @SerializedName("UnitPrice")
            @Expose
            private Double unitPrice;
            @SerializedName("Name")
            @Expose
            private String name;
            @SerializedName("Quantity")
            @Expose
            private Integer quantity;


            public String getName() {
                return name;
            }


        }
    }


    /**
     * Branch details attached to the order. Only name and phone are exposed, while the coordinates
     * and id are parsed without getters.
     */
    public class OrderBranchDetails {

        @SerializedName("Name")
        @Expose
        private String name;
        @SerializedName("Phone")
        @Expose
        private String phone;
        @SerializedName("Latitude")
        @Expose
        private Double latitude;
        @SerializedName("Longitude")
        @Expose
        private Double longitude;
        @SerializedName("Id")
        @Expose
        private Integer id;

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }


    }
}
