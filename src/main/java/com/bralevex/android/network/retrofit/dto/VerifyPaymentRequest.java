/*
 * Payment verification body that uses no Lombok, so Jackson takes the keys receipt_data and
 * product_id from the two snake_case getters.
 */
package com.bralevex.android.network.retrofit.dto;

public class VerifyPaymentRequest {
    private String receipt_data;
    private String product_id;

    public VerifyPaymentRequest(String receipt, String product_id) {
        this.receipt_data = receipt;
        this.product_id = product_id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getReceipt_data() {
        return receipt_data;
    }
}
