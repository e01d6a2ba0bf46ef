package com.bralevex.android.network;

import com.bralevex.android.models.CheckForCoupleInvitationResult;

import e.b.b;
import e.b.u;

import java.io.File;

interface CoupleRestApiIface {

    u<CheckForCoupleInvitationResult> checkForCoupleInvitation();

    /**
     * Accept and decline name the other profile by id; breakCouple takes no id.
     */
    b acceptCoupleCreation(int profileId);

    b declineCouple(int profileId);

    b breakCouple();

    /**
     * This call carries the same policy-and-age flag as login and registration.
     */
    b initiateCoupleCreation(String firstName, boolean acceptedPolicyAndAge);

    b removeCoupleImage(int imageId);

    b chooseMainCoupleImage(int imageId);

    b uploadCoupleImage(File file);

}
