package com.torremex.www.shaheen.items;

import c.d.c.x.a_2;
import c.d.c.x.c_2;

import java.util.List;

public class CategoriesItems {

    @a_2
    @c_2("CanOrder")
    private Boolean canOrder;

    /**
     * Starts as null, not empty.
     */
    @a_2
    @c_2("CategoryModel")
    private List<CategoryModel> categoryModel = null;

    @a_2
    @c_2("Errors")
    private List<Errors> errors = null;

    @a_2
    @c_2("IsSucceeded")
    private Boolean isSucceeded;

    /**
     * Boxed and may be null. Nothing here checks it against the size of categoryModel.
     */
    @a_2
    @c_2("TotalNumberofResult")
    private Integer totalNumberofResult;

    public List<CategoryModel> getCategoryModel() {
        return categoryModel;
    }

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public Integer getTotalNumberofResult() {
        return totalNumberofResult;
    }
}
