/*
 * Checks that the application starts with a Hilt worker factory in its WorkManager configuration,
 * and that LoginActivity then shows its login button and a non-empty version label.
 */
package com.dralelia.ui

import android.view.View
import android.widget.TextView
import com.dralelia.AppTestRunner
import com.dralelia.DraleLiaApplication
import com.dralelia.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

@RunWith(AppTestRunner::class)
class LoginStartTest {
    @Test
    fun appStartsThroughItsComponentAndShowsTheLoginForm() {
        val app = RuntimeEnvironment.getApplication() as DraleLiaApplication
        // The factory's type is checked, not just its presence, so any other factory fails the
        // test.
        assertTrue(app.workManagerConfiguration.workerFactory is androidx.hilt.work.HiltWorkerFactory)

        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.login_button).visibility)
        assertTrue(activity.findViewById<TextView>(R.id.app_version_label).text.isNotEmpty())
    }
}
