/*
 * Gson-mapped model of a product item reply: identity, category, name, description, and flags for
 * options, online ordering, stock and inclusion in the order price limit. It also holds lists of
 * images, sized prices and option groups, each group holding selectable items. @SerializedName
 * maps the PascalCase JSON keys onto the fields, and any key missing from the reply leaves its
 * field null. The price and option-item classes add selection flags that callers set through
 * setters.
 */
package com.torremex.www.shaheen.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AddToBasketNetworkItems {

    @Expose
    @SerializedName("CategoryId")
    private Integer categoryId;

    @Expose
    @SerializedName("Description")
    private String description;

    @Expose
    @SerializedName("Errors")
    private List<Errors> errors = null;

    @Expose
    @SerializedName("HasOnlineOrdering")
    private Boolean hasOnlineOrdering;

    @Expose
    @SerializedName("HasOptions")
    private Boolean hasOptions;

    @Expose
    @SerializedName("Id")
    private Integer id;

    @Expose
    @SerializedName("IncludedInTotalPriceLimitation")
    private Boolean includedInTotalPriceLimitation;

    @Expose
    @SerializedName("IsSucceeded")
    private Boolean isSucceeded;

    @Expose
    @SerializedName("Name")
    private String name;

    @Expose
    @SerializedName("OrderTotalPriceLimitation")
    private Double orderTotalPriceLimitation;

    @Expose
    @SerializedName("OutOfStock")
    private Boolean outOfStock;

    @Expose
    @SerializedName("PricingTypes")
    private Integer pricingTypes;

    @Expose
    @SerializedName("ProductItemImageModel")
    private List<ProductItemImageModel> productItemImageModel = null;

    @Expose
    @SerializedName("ProductItemPriceModel")
    private List<ProductItemPriceModel> productItemPriceModel = null;

    @Expose
    @SerializedName("ProductItemOptions")
    private List<ProductItemOptions> productItemOptions = null;

    public Integer getCategoryId() {
        return categoryId;
    }

    public String getDescription() {
        return description;
    }

    public List<Errors> getErrors() {
        return errors;
    }

    public Boolean getHasOnlineOrdering() {
        return hasOnlineOrdering;
    }

    public Boolean getHasOptions() {
        return hasOptions;
    }

    public Integer getId() {
        return id;
    }

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public String getName() {
        return name;
    }

    public Boolean getOutOfStock() {
        return outOfStock;
    }

    public Integer getPricingTypes() {
        return pricingTypes;
    }

    public List<ProductItemImageModel> getProductItemImageModel() {
        return productItemImageModel;
    }

    public List<ProductItemOptions> getProductItemOptions() {
        return productItemOptions;
    }

    public List<ProductItemPriceModel> getProductItemPriceModel() {
        return productItemPriceModel;
    }

    /**
     * One image of the product; only its URL is exposed.
     */
    public class ProductItemImageModel {

        @Expose
        @SerializedName("Id")
        private Integer id;

        @Expose
        @SerializedName("Url")
        private String url;

        public String getUrl() {
            return url;
        }
    }

    /**
     * One price entry for the product: a size label, regular and offer price, currency label and
     * weight unit id from the server, plus a local selection flag.
     */
    public class ProductItemPriceModel {


        @Expose
        @SerializedName("CurrancyDisplayName")
        private String currancyDisplayName;

        @Expose
        @SerializedName("Id")
        private Integer id;

        @Expose
        @SerializedName("OfferPrice")
        private Double offerPrice;

        @Expose
        @SerializedName("Price")
        private Double price;

        @Expose
        @SerializedName("Size")
        private String size;

        @Expose
        @SerializedName("WeightUnitId")
        private Integer weightUnitId;

        boolean isPriceSelected;

        public boolean isPriceSelected() {
            return isPriceSelected;
        }

        public String getCurrancyDisplayName() {
            return currancyDisplayName;
        }

        public Integer getId() {
            return id;
        }

        public Double getOfferPrice() {
            return offerPrice;
        }

        public Double getPrice() {
            return price;
        }

        public String getSize() {
            return size;
        }

        public Integer getWeightUnitId() {
            return weightUnitId;
        }

        public void setPriceSelected(boolean priceSelected) {
            isPriceSelected = priceSelected;
        }
    }

    /**
     * One option group: its id, label, name, type code and the items to choose from.
     */
    public class ProductItemOptions {

        @Expose
        @SerializedName("OptionId")
        private Integer optionId;

        @Expose
        @SerializedName("OptionItems")
        private List<OptionItems> optionItems;

        @Expose
        @SerializedName("OptionLable")
        private String optionLable;

        @Expose
        @SerializedName("OptionName")
        private String optionName;

        @Expose
        @SerializedName("OptionType")
        private Integer optionType;

        public Integer getOptionId() {
            return optionId;
        }

        public List<OptionItems> getOptionItems() {
            return optionItems;
        }

        public String getOptionLable() {
            return optionLable;
        }

        public Integer getOptionType() {
            return optionType;
        }
    }

    /**
     * One selectable choice within an option group. The setters let callers build or change
     * entries locally and record the user's choice through setSelected.
     */
    public class OptionItems {

        @Expose
        @SerializedName("Name")
        private String name;

        @Expose
        @SerializedName("Price")
        private Double price;

        @Expose
        @SerializedName("ProductOptionItemId")
        private Integer productOptionItemId;

        /**
         * With default Gson naming this field matches only a JSON key "IsSelected"; otherwise it
         * stays false until setSelected changes it.
         */
        private boolean IsSelected = false;

        public boolean isSelected() {
            return IsSelected;
        }

        public String getName() {
            return name;
        }

        public Double getPrice() {
            return price;
        }

        public Integer getProductOptionItemId() {
            return productOptionItemId;
        }

        public void setSelected(boolean selected) {
            IsSelected = selected;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPrice(Double price) {
            this.price = price;
        }

        public void setProductOptionItemId(Integer productOptionItemId) {
            this.productOptionItemId = productOptionItemId;
        }
    }

}
