/*
 * Holds a list of basket entries whose fields are all strings, including price and quantity. The
 * list starts empty, and none of the fields has an accessor.
 */
package com.torremex.www.shaheen.items;

import java.util.ArrayList;
import java.util.List;

public class OrderItems {
    private List<BasketItem> BasketItems = new ArrayList<OrderItems.BasketItem>();
    public class BasketItem{
        private String Id;
        private String Name;
        private String URL;
        private String Price;
        private String PriceUnit;
        private String PriceId;
        private String Quantity;


    }
}
