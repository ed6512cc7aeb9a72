/*
 * Holds one choice of how to sort a list of items. It stores a sort key code (create time, update
 * time or name), whether folders go first, and a "top" flag. getDefault sorts by update time with
 * both flags on. copy and equals each cover all three fields.
 */
package com.iflytek.sparkdoc.core.constants.pojo;

import java.io.Serializable;

/**
 * @ClassName OrderCondition
 * @Description 排序条件
 */
public class OrderCondition implements Serializable {


    /**
     * Codes kept in orderBy and matched by the isOrderBy... checks. The values 1 to 3 are also the
     * cases SpaceQureyBuilder.andSortBy switches on.
     */
    public static final int CREATE_TIME = 1;

    public static final int UPDATE_TIME = 2;

    public static final int NAME = 3;

    /**
     * Any int is accepted as is; a value outside 1 to 3 makes every isOrderBy... check return
     * false.
     */
    private int orderBy;

    private boolean folderUp;

    private boolean top;

    /**
     * Returns a new instance with the same three values, so later setter calls on either object do
     * not affect the other.
     */
    public OrderCondition copy(){
        OrderCondition c= new OrderCondition();
        c.setOrderBy(orderBy);
        c.setFolderUp(folderUp);
        c.setTop(top);
        return c;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o)
            return true;
        if(o == null || getClass() != o.getClass())
            return false;
        OrderCondition that = (OrderCondition)o;
        // Two conditions are equal only when orderBy, folderUp and top all match.
        return !(orderBy != that.orderBy || folderUp != that.folderUp ||top != that.top);

    }

    public OrderCondition(int type, boolean folderUp,boolean top) {
        this.orderBy = type;
        this.folderUp = folderUp;
        this.top=top;
    }

    public OrderCondition() {
    }

    public static OrderCondition getDefault(){
        OrderCondition condition = new OrderCondition();
        condition.setOrderBy(UPDATE_TIME);
        condition.setFolderUp(true);
        condition.setTop(true);
        return condition;
    }

    public int getOrderBy() {
        return orderBy;
    }

    /**
     * Only the two time codes get a label; NAME and any unknown code reach the final return and
     * give "未知".
     */
    public String getOrderByString() {
        if (isOrderByCreateTime())
            return "创建时间";
        if (isOrderByUpdateTime())
            return "更新时间";
        return "未知";
    }

    public boolean isFolderUp() {
        return folderUp;
    }

    public boolean isOrderByCreateTime() {
        return orderBy == CREATE_TIME;
    }
    public boolean isOrderByNAme() {
        return orderBy == NAME;
    }

    public boolean isOrderByUpdateTime() {
        return orderBy == UPDATE_TIME;
    }

    public void setFolderUp(boolean folderUp) {
        this.folderUp = folderUp;
    }

    public void setOrderBy(int orderBy) {
        this.orderBy = orderBy;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    @Override
    public String toString() {
        return "OrderCondition{" +
                "orderBy=" + orderBy +
                ", folderUp=" + folderUp +
                ", top=" + top +
                '}';
    }
}
