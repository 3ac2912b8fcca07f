/*
 * Plain holder for one option's id, name, parent id and price, with getters for all but the price.
 * None of its fields carry Gson annotations.
 */
package com.torremex.www.shaheen.items;

public class ItemOption {
    private int optionId;
    private String optionName;
    private int optionParentId;
    private double optionPrice;


    public int getOptionId() {
        return optionId;
    }

    public String getOptionName() {
        return optionName;
    }

    public int getOptionParentId() {
        return optionParentId;
    }
}
