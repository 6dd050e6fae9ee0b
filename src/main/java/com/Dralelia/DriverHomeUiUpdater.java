/*
 * A UI-thread step posted by DriverHomeDetailsFetcher. It shows the formatted date in green and
 * sets the rating bar from the stored rating text.
 */
package com.Dralelia;

import android.graphics.Color;

final class DriverHomeUiUpdater implements Runnable {
    final DriverHomeDetailsFetcher fetcher;

    DriverHomeUiUpdater(DriverHomeDetailsFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public final void run() {
        fetcher.homePage.tripView.setTextColor(Color.GREEN);
        fetcher.homePage.tripView.setText(Driverhomepage.tripStatus);
        // "4.5" gives 4.5f. Non-numeric text throws NumberFormatException.
        float rating = Float.valueOf(Driverhomepage.ratingText);
        fetcher.homePage.ratingBar.setRating(rating);
    }
}
