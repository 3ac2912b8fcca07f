/*
 * Gson model of the settings an order is placed against: delivery rules, payment types, order
 * price limit, user balance, preparation durations, minimum period, delivery fees, tax, and the
 * shared errors and success flag. Delivery rules nest two levels. A rule model holds preparation
 * durations and a minimum and maximum day to order, plus one definition per day with order and
 * delivery time windows kept as raw strings. The order price limit, top-level preparation
 * durations, delivery fees and the delivery method flag are parsed but have no getters. The
 * minimum period is the only value with a setter, so it can be overridden after parsing.
 */
package com.torremex.www.shaheen.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderSetupItems {

    @SerializedName("DeliveryRuleModel")
    @Expose
    private DeliveryRuleModel deliveryRuleModel;

    /**
     * Primitive double, so a missing key leaves 0.0. The same holds for userBalance, which
     * getUserBalance therefore never returns as null.
     */
    @SerializedName("OrderTotalPriceLimitation")
    @Expose
    private double orderTotalPriceLimitation;

    @SerializedName("UserBalance")
    @Expose
    private double userBalance;

    @SerializedName("AvailablePaymentTypes")
    @Expose
    private List<AvailablePaymentTypes> availablePaymentTypes = null;

    /**
     * Uses the same JSON keys as the pair inside DeliveryRuleModel but is mapped from the
     * top-level object, and is boxed here while primitive there.
     */
    @SerializedName("OrderPreparationFromDuration")
    @Expose
    private Integer orderPreparationFromDuration;


    @SerializedName("OrderPreparationToDuration")
    @Expose
    private Integer orderPreparationToDuration;



    /**
     * Capitalised field name, so setMinimumPeriodToOrder can assign it without this, as the
     * parameter differs only in case.
     */
    @SerializedName("MinimumPeriodToOrder")
    @Expose
    private Integer MinimumPeriodToOrder;

    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("DeliveryFees")
    @Expose
    private Double deliveryFees;
    @SerializedName("EnableDeliveryMethod")
    @Expose
    private Boolean enableDeliveryMethod;
    @SerializedName("Tax")
    @Expose
    private Double tax;
    @SerializedName("Errors")
    @Expose
    private List<Errors> errors = null;

    public List<AvailablePaymentTypes> getAvailablePaymentTypes() {
        return availablePaymentTypes;
    }
    public DeliveryRuleModel getDeliveryRuleModel() {
        return deliveryRuleModel;
    }
    public List<Errors> getErrors() {
        return errors;
    }

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }


    public Integer getMinimumPeriodToOrder() {
        return MinimumPeriodToOrder;
    }


    public Double getTax() {
        return tax;
    }


    public double getUserBalance() {
        return userBalance;
    }



    public void setMinimumPeriodToOrder(Integer minimumPeriodToOrder) {
        MinimumPeriodToOrder = minimumPeriodToOrder;
    }

    /**
     * Payment type entry; only the id is exposed, and the name is parsed without a getter.
     */
    public class AvailablePaymentTypes {

        @SerializedName("Name")
        @Expose
        private String name;
        @SerializedName("Id")
        @Expose
        private Integer id;

        public Integer getId() {
            return id;
        }
    }

    /**
     * Only the per-day definitions and maximumDayToOrder have getters. The preparation durations
     * and minimumDayToOrder are primitive ints that read as 0 when absent and are not exposed.
     */
    public class DeliveryRuleModel {


        @SerializedName("DeliveryRuleDefinitionsModel")
        @Expose
        private List<DeliveryRuleDefinitionsModel> deliveryRuleDefinitionsModel;

        @SerializedName("OrderPreparationFromDuration")
        @Expose
        private int orderPreparationFromDuration;


        @SerializedName("OrderPreparationToDuration")
        @Expose
        private int orderPreparationToDuration;


        @SerializedName("MinimumDayToOrder")
        @Expose
        private int minimumDayToOrder;


        @SerializedName("MaximumDayToOrder")
        @Expose
        private int maximumDayToOrder;

        public List<DeliveryRuleDefinitionsModel> getDeliveryRuleDefinitionsModel() {
            return deliveryRuleDefinitionsModel;
        }

        public int getMaximumDayToOrder() {
            return maximumDayToOrder;
        }

        /**
         * One day's rule, with dayId identifying the day. The flags and time strings are all boxed
         * or reference types, so each may be null when its key is absent.
         */
        public class DeliveryRuleDefinitionsModel {

            @SerializedName("CanDeliver")
            @Expose
            private Boolean canDeliver;
            @SerializedName("CanOrder")
            @Expose
            private Boolean canOrder;
            @SerializedName("DayId")
            @Expose
            private Integer dayId;
            @SerializedName("DeliveryFromTime")
            @Expose
            private String deliveryFromTime;
            @SerializedName("DeliveryToTime")
            @Expose
            private String deliveryToTime;
            @SerializedName("OrderFromTime")
            @Expose
            private String orderFromTime;
            @SerializedName("OrderToTime")
            @Expose
            private String orderToTime;

            public Boolean getCanDeliver() {
                return canDeliver;
            }

            public Boolean getCanOrder() {
                return canOrder;
            }

            public Integer getDayId() {
                return dayId;
            }

            public String getDeliveryFromTime() {
                return deliveryFromTime;
            }

            public String getDeliveryToTime() {
                return deliveryToTime;
            }

            public String getOrderFromTime() {
                return orderFromTime;
            }

            public String getOrderToTime() {
                return orderToTime;
            }


        }
    }
}
