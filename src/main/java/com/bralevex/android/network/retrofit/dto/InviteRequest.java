/*
 * Request body that sends a list of Friend entries under the key invitations; the constructor
 * stores the list reference it is given.
 */
package com.bralevex.android.network.retrofit.dto;

import com.bralevex.android.models.Friend;

import java.util.List;

import lombok.Data;

@Data
public class InviteRequest {

    private List<Friend> invitations;

    public InviteRequest(List<Friend> invitations) {
        this.invitations = invitations;
    }

}
