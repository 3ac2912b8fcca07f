package com.torremex.www.shaheen.items;

import c.d.c.x.a_2;
import c.d.c.x.c_2;

import java.util.List;

/**
 * Boxed fields and lists start as null, so any getter can return null. Check before unboxing or
 * iterating.
 */
public class AddToBasketNetworkItems {

    @a_2
    @c_2("CategoryId")
    private Integer categoryId;

    @a_2
    @c_2("Description")
    private String description;

    /**
     * Null, not an empty list, until filled.
     */
    @a_2
    @c_2("Errors")
    private List<Errors> errors = null;

    @a_2
    @c_2("HasOnlineOrdering")
    private Boolean hasOnlineOrdering;

    @a_2
    @c_2("HasOptions")
    private Boolean hasOptions;

    @a_2
    @c_2("Id")
    private Integer id;

    @a_2
    @c_2("IncludedInTotalPriceLimitation")
    private Boolean includedInTotalPriceLimitation;

    @a_2
    @c_2("IsSucceeded")
    private Boolean isSucceeded;

    @a_2
    @c_2("Name")
    private String name;

    @a_2
    @c_2("OrderTotalPriceLimitation")
    private Double orderTotalPriceLimitation;

    @a_2
    @c_2("OutOfStock")
    private Boolean outOfStock;

    @a_2
    @c_2("PricingTypes")
    private Integer pricingTypes;

    /**
     * All three item lists start as null, not empty.
     */
    @a_2
    @c_2("ProductItemImageModel")
    private List<ProductItemImageModel> productItemImageModel = null;

    @a_2
    @c_2("ProductItemPriceModel")
    private List<ProductItemPriceModel> productItemPriceModel = null;

    @a_2
    @c_2("ProductItemOptions")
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
     * The nested classes are non-static, so creating one directly needs an enclosing
     * AddToBasketNetworkItems instance.
     */
    public class ProductItemImageModel {

        @a_2
        @c_2("Id")
        private Integer id;

        @a_2
        @c_2("Url")
        private String url;

        public String getUrl() {
            return url;
        }
    }

    public class ProductItemPriceModel {


        @a_2
        @c_2("CurrancyDisplayName")
        private String currancyDisplayName;

        @a_2
        @c_2("Id")
        private Integer id;

        /**
         * offerPrice and price are boxed and may each be null on its own.
         */
        @a_2
        @c_2("OfferPrice")
        private Double offerPrice;

        @a_2
        @c_2("Price")
        private Double price;

        @a_2
        @c_2("Size")
        private String size;

        @a_2
        @c_2("WeightUnitId")
        private Integer weightUnitId;

        /**
         * Unannotated, unlike the fields above. It starts false and changes only through
         * setPriceSelected.
         */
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

    public class ProductItemOptions {

        @a_2
        @c_2("OptionId")
        private Integer optionId;

        /**
         * May be null, so callers must check before iterating.
         */
        @a_2
        @c_2("OptionItems")
        private List<OptionItems> optionItems;

        @a_2
        @c_2("OptionLable")
        private String optionLable;

        @a_2
        @c_2("OptionName")
        private String optionName;

        @a_2
        @c_2("OptionType")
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
     * Unlike the other nested types, this one has setters, so its name, price and id can change
     * after creation.
     */
    public class OptionItems {

        @a_2
        @c_2("Name")
        private String name;

        @a_2
        @c_2("Price")
        private Double price;

        @a_2
        @c_2("ProductOptionItemId")
        private Integer productOptionItemId;

        /**
         * Unannotated. It starts false and changes only through setSelected.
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
