/*
 * Fetches the editable orders with GET from /order/editable. getOpenOrders returns the list field,
 * which FreshNetworking.getEditableOrders passes on.
 */
package com.lanronex.freshclient;

import java.util.List;

public class OpenOrderList extends FreshAPICall {
    private static final long serialVersionUID = -1483448809309662732L;
    private List<OpenOrder> list;

    public OpenOrderList() {
        super("/order/editable", "GET");
    }

    public List<OpenOrder> getOpenOrders() {
        return list;
    }
}
