/*
 * Worker that waits ten seconds and then asks Feedbackservice to send feedback. It sets
 * AppState.feedbackSent to "1" only if that call returns normally, and messages its handler
 * afterwards on every path.
 */
package com.Dralelia;

import android.os.Handler;

final class FeedbackServiceTask implements Runnable {
    final Feedbackservice service;
    Handler handler;

    FeedbackServiceTask(Feedbackservice service) {
        this.service = service;
        handler = new FeedbackServiceHandler(this);
    }

    @Override
    public final void run() {
        try {
            // If interrupted during the wait, the run skips the send and leaves feedbackSent
            // unchanged.
            Thread.sleep(10000L);
            service.sendFeedback();
            AppState.feedbackSent = "1";
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.sendEmptyMessage(0);
    }
}
