/*
 * An order that can still be changed, as listed by OpenOrderList: its id, status, conflict and
 * being-modified flags, delivery slot and address id. FreshNetworking.openOrderEdit uses only its
 * id. The address id is the only field with a setter.
 */
package com.lanronex.freshclient;

public final class OpenOrder extends FreshAPICall {
    private static final long serialVersionUID = -836850042341118069L;
    private String orderId;
    private String status;
    private boolean isMarketplaceConflict;
    private boolean isBeingModified;
    private DeliveryWindow slot;
    private String addressId;

    public String getOrderId() {
        return orderId;
    }

    public String getStatus() {
        return status;
    }

    public boolean isMarketplaceConflict() {
        return isMarketplaceConflict;
    }

    public boolean isBeingModified() {
        return isBeingModified;
    }

    public DeliveryWindow getSlot() {
        return slot;
    }

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }
}
