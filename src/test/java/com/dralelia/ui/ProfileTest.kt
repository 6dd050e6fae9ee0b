/*
 * Robolectric tests of the driver's profile screen and its dialogs against the stub server. The
 * driver from loggedInDriver is the server's own record, so the tests wait on its password,
 * reports and options to see what the app sent. Dialogs are found through the fragment manager by
 * tag. The edit-profile dialog is also checked across a recreation of its screen.
 */
package com.dralelia.ui

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.dralelia.AppTestRunner
import com.dralelia.R
import com.dralelia.ui.dialogs.EditProfileDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The profile; change password (a short one refused); report an issue; edit service options; the edit-profile dialog. */
@RunWith(AppTestRunner::class)
class ProfileTest {
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun changesPasswordReportsAnIssueAndEditsOptions() {
        // The returned driver is the server's record, changed by the app's requests.
        val driver = loggedInDriver("perfil")
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        // Name and plate load in the background, so both are awaited.
        waitUntil { text(profile, R.id.driver_name) == "Ana Test" && text(profile, R.id.vehicle_plate) == "AB123CD" }

        profile.findViewById<View>(R.id.btn_change_password).performClick()
        // The change-password dialog's fields exist only once its fragment has a view.
        waitUntil { profile.supportFragmentManager.findFragmentByTag("ChangePasswordDialog")?.view != null }
        val form = profile.supportFragmentManager.findFragmentByTag("ChangePasswordDialog")!!.requireView()
        // The same new text goes into both the new and confirm fields, so only the length rule can
        // refuse it.
        fun submit(current: String, new: String) {
            form.findViewById<EditText>(R.id.current_password).setText(current)
            form.findViewById<EditText>(R.id.new_password).setText(new)
            form.findViewById<EditText>(R.id.confirm_password).setText(new)
            form.findViewById<View>(R.id.btn_submit_password).performClick()
        }
        // "abc" has 3 characters, under the 6 required, so the error is set on the new password
        // field.
        submit("clave123", "abc")
        assertEquals("La contraseña debe tener al menos 6 caracteres", form.findViewById<EditText>(R.id.new_password).error)
        submit("clave123", "nueva123")
        waitUntil { driver.password == "nueva123" }

        profile.findViewById<View>(R.id.btn_report_issue).performClick()
        // The report dialog is an AlertDialog held by a DialogFragment; its positive button sends
        // the report.
        waitUntil { (profile.supportFragmentManager.findFragmentByTag("ReportIssueDialog") as DialogFragment?)?.dialog != null }
        val report = (profile.supportFragmentManager.findFragmentByTag("ReportIssueDialog") as DialogFragment).dialog as AlertDialog
        report.findViewById<EditText>(R.id.issue_description_input)!!.setText("El GPS se corta")
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val issues = profile.findViewById<RecyclerView>(R.id.issue_reports_recycler)
        // Both the server's record and the list on screen must show the one report.
        waitUntil { driver.reports.size == 1 && issues.adapter!!.itemCount == 1 }
        assertEquals("El GPS se corta", driver.reports[0]["description"])

        profile.findViewById<View>(R.id.btn_edit_profile).performClick()
        // Edit profile is opened by starting an activity, whose intent is taken from the shadow
        // and built here.
        val edit = Robolectric.buildActivity(EditProfileActivity::class.java, shadowOf(profile).nextStartedActivity).setup().get()
        val options = edit.findViewById<RecyclerView>(R.id.service_options_recycler)
        waitUntil { options.adapter!!.itemCount == 5 }
        // A RecyclerView makes no child rows until it is measured and laid out, so it is given
        // room for them here.
        options.measure(0, 0); options.layout(0, 0, 1000, 2000)
        options.getChildAt(0).findViewById<CheckBox>(R.id.option_checkbox).performClick()
        // Ticking the first row should turn on the "trunk" option on the server.
        waitUntil { driver.options["trunk"] == "active" }
    }

    /** The edit-profile dialog keeps its driver and fields when the screen is recreated. */
    @Test
    fun theEditProfileDialogOutlivesARecreation() {
        val driver = loggedInDriver("perfil-dialogo")
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup()
        // newInstance keeps the driver and fields as the fragment's arguments, so a recreated
        // fragment can rebuild from them.
        EditProfileDialog.newInstance(driver.id, "Ana Test", "ana@mail.com", "2920111111").show(profile.get().supportFragmentManager, "edit")
        profile.recreate()
        val dialog = profile.get().supportFragmentManager.findFragmentByTag("edit") as EditProfileDialog
        // The restored dialog loads its five options again.
        waitUntil { dialog.view?.findViewById<RecyclerView>(R.id.edit_service_options_recycler)?.adapter?.itemCount == 5 }
        assertEquals("ana@mail.com", dialog.requireView().findViewById<EditText>(R.id.edit_email).text.toString())
    }
}
