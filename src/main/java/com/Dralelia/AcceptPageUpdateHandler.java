/*
 * A Handler that updates the accept page. On each message, if the TripCheckTask owner's parent
 * activity has a retryCount of zero, it colors the status text green and fills the status, pickup,
 * phone and customer-message views from the activity and from Acceptpage's static fields.
 */
package com.Dralelia;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

final class AcceptPageUpdateHandler extends Handler {
    final TripCheckTask owner;

    AcceptPageUpdateHandler(TripCheckTask owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Any non-zero retryCount leaves every view as it was.
        if (owner.parentActivity.retryCount == 0) {
            owner.parentActivity.messageView.setTextColor(Color.GREEN);
            owner.parentActivity.messageView.setText(owner.parentActivity.statusText);
            owner.parentActivity.pickupView.setText(Acceptpage.pickupAddress);
            owner.parentActivity.phoneView.setText(Acceptpage.phoneNumber);
            owner.parentActivity.customerMessageView.setText(Acceptpage.customerMessage);
        }
    }
}
