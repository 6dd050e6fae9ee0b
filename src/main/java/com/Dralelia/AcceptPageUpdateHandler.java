package com.Dralelia;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

/**
 * Fills the accept page views with the trip details posted by TripCheckTask.
 */
final class AcceptPageUpdateHandler extends Handler {
    final TripCheckTask owner;

    AcceptPageUpdateHandler(TripCheckTask owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Views are updated only when retryCount is zero; any other message is ignored.
        if (owner.owner.retryCount == 0) {
            owner.owner.messageView.setTextColor(Color.GREEN);
            owner.owner.messageView.setText(owner.owner.statusText);
            owner.owner.pickupView.setText(Acceptpage.pickupAddress);
            owner.owner.phoneView.setText(Acceptpage.phoneNumber);
            owner.owner.customerMessageView.setText(Acceptpage.customerMessage);
        }
    }
}
