/*
 * Declares couple REST calls, all Completable except checkForCoupleInvitation, which emits one
 * result; couple images are sent as a File and later addressed by int id.
 */
package com.bralevex.android.network;

import com.bralevex.android.models.CheckForCoupleInvitationResult;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.io.File;

interface CoupleRestApiIface {

    Single<CheckForCoupleInvitationResult> checkForCoupleInvitation();

    Completable acceptCoupleCreation(int profileId);

    Completable declineCouple(int profileId);

    Completable breakCouple();

    Completable initiateCoupleCreation(String firstName, boolean acceptedPolicyAndAge);

    Completable removeCoupleImage(int imageId);

    Completable chooseMainCoupleImage(int imageId);

    Completable uploadCoupleImage(File file);

}
