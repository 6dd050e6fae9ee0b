/*
 * A dialog button listener on the home page. It empties AppState.feedbackText and then starts
 * Feedbackservice with an explicit Intent, so only that service class receives it.
 */
package com.Dralelia;

import android.content.DialogInterface;
import android.content.Intent;

final class HomeFeedbackClickListener implements DialogInterface.OnClickListener {
    final Driverhomepage homePage;

    HomeFeedbackClickListener(Driverhomepage homePage) {
        this.homePage = homePage;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        AppState.feedbackText = "";
        Intent intent = new Intent(homePage, Feedbackservice.class);
        homePage.startService(intent);
    }
}
