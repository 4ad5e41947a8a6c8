/*
 * Subclasses the Firebase instance-ID service without overriding or adding any behavior.
 */
package com.base.push.brand.fcm;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class FCMInstanceIDService extends FirebaseInstanceIdService {
}
