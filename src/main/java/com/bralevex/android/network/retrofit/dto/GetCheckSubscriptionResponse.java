package com.bralevex.android.network.retrofit.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Answer of couple/check-subscriptions: the subscriptions of both couple members.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class GetCheckSubscriptionResponse extends Response<CoupleSubscriptionData> {
}
