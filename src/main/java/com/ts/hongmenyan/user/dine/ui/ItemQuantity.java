package com.ts.hongmenyan.user.dine.ui;

/**
 * Holds a name, an extra value and a count; only count can be read or changed.
 */
public class ItemQuantity {

    private String itemName;
      private Integer extra;
    private Integer count;


    public ItemQuantity(String itemName, Integer extra,Integer count) {
        this.itemName = itemName;
        this.extra = extra;
         this.count = count;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

}
