package com.ts.hongmenyan.user.dine.ui;

/**
 * Holds a name, the position of its tab and a count; only count can be read or changed.
 */
public class ItemQuantity {

    private String itemName;
      private Integer position;
    private Integer count;


    public ItemQuantity(String itemName, Integer position,Integer count) {
        this.itemName = itemName;
        this.position = position;
         this.count = count;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

}
