/*
 * Plain holder for a list of basket lines with no Gson annotations. Any JSON mapping therefore
 * uses the PascalCase field names directly, such as "ItemTotalPrice", except itemOptions, which is
 * lower camel case. Each line records the product and its chosen price entry, quantity, unit and
 * total prices with offer variants, weight details, image URL, brand, category and options. No
 * setters or constructors are declared, so values come from outside this class.
 */
package com.torremex.www.shaheen.items;

import java.util.List;

public class Basket {

    /**
     * Stays null unless it is set from outside this class.
     */
    private List<BasketItem> BasketItems = null;

    public List<BasketItem> getBasketItems() {
        return BasketItems;
    }

    public class BasketItem {

        private int ItemId;

        private String ItemName;

        private String ItemInstructions;

        private boolean HasOptions;

        private String ItemPriceName;

        private int ItemPriceId;

        private double ItemPrice;

        private double ItemOfferPrice;

        /**
         * Primitive, so a missing "ItemQuantity" key reads as 0 rather than null; the same holds
         * for the other int and double fields.
         */
        private int ItemQuantity;

        private double ItemTotalPrice;

        private double ItemTotalOfferPrice;

        private String ItemURL;

        private int WeightUnitId;

        private String ItemWeightName;

        private int ItemWeight;

        private int ItemUniqueId;

        private String ItemPriceUnit;

        private int ItemBrandId;

        private String ItemBrandName;

        private int ItemCategoryId;

        /**
         * Primitive boolean, so a missing key reads as false rather than null.
         */
        private boolean ItemIncludedInTotalPriceLimitation;

        private List<ItemOption> itemOptions;

        public boolean isHasOptions() {
            return HasOptions;
        }

        public int getItemCategoryId() {
            return ItemCategoryId;
        }

        public int getItemId() {
            return ItemId;
        }

        public String getItemInstructions() {
            return ItemInstructions;
        }

        public String getItemName() {
            return ItemName;
        }

        public List<ItemOption> getItemOptions() {
            return itemOptions;
        }

        public int getItemPriceId() {
            return ItemPriceId;
        }

        public String getItemPriceName() {
            return ItemPriceName;
        }

        public String getItemPriceUnit() {
            return ItemPriceUnit;
        }

        public int getItemQuantity() {
            return ItemQuantity;
        }

        public double getItemTotalOfferPrice() {
            return ItemTotalOfferPrice;
        }

        public double getItemTotalPrice() {
            return ItemTotalPrice;
        }

        public String getItemURL() {
            return ItemURL;
        }

        public int getItemUniqueId() {
            return ItemUniqueId;
        }

        public int getItemWeight() {
            return ItemWeight;
        }

        public String getItemWeightName() {
            return ItemWeightName;
        }

        public int getWeightUnitId() {
            return WeightUnitId;
        }
    }
}
