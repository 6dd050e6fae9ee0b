/*
 * Handler that receives the completion message sent by FeedbackServiceTask; its handleMessage
 * takes no action.
 */
package com.Dralelia;

import android.os.Handler;
import android.os.Message;

final class FeedbackServiceHandler extends Handler {
    final FeedbackServiceTask task;

    FeedbackServiceHandler(FeedbackServiceTask task) {
        this.task = task;
    }

    @Override
    public final void handleMessage(Message msg) {
    }
}
