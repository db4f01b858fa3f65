package com.mivaria.operate.recharge.order;

/**
 * One payment order as the payment flow creates it; reported marks it as sent to the reporters.
 */
public class OrderModel {

    private final String payId;
    private final String commodity;
    private final double amount;
    private final String payType;
    public boolean reported;

    public OrderModel(String payId, String commodity, double amount, String payType) {
        this.payId = payId;
        this.commodity = commodity;
        this.amount = amount;
        this.payType = payType;
    }

    public String getPayId() {
        return payId;
    }

    public String getCommodity() {
        return commodity;
    }

    public int getAmount() {
        return (int) amount;
    }

    public double getAmountFloat() {
        return amount;
    }

    public String getPayType() {
        return payType;
    }
}
