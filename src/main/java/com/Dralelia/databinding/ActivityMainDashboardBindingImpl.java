/*
 * Concrete binding for the dashboard layout: a static table assigns each view id a slot number,
 * and the public constructor asks `mapBindings` to walk the view tree into an 82-slot array. The
 * private constructor casts each slot to its field type for the superclass, and keeps slot 0 as
 * the root `CoordinatorLayout`. A `long` dirty mask, read and written under the instance lock,
 * records whether a rebind is pending. `invalidateAll` sets the mask and requests a pass, and
 * `executeBindings` clears it without writing to any view, so a stored view model alters no view
 * through this class.
 */
package com.dralelia.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dralelia.R;
import com.dralelia.ui.MainViewModel;

/**
 * Supplies the view lookup and binding pass that the abstract superclass leaves open; the only
 * variable it accepts is the view model.
 */
public class ActivityMainDashboardBindingImpl extends ActivityMainDashboardBinding
{
    /**
     * Null means the layout maps no included layouts, so `mapBindings` resolves only the ids in
     * the table below.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view resource ids to slot indexes 1 through 81 in the array built by `mapBindings`.
     * Slot 0 is not listed because it always holds the root view.
     */
    private static final SparseIntArray sViewsWithIds;
    /**
     * Root of the layout, read from slot 0; it is not exposed as a public field in the superclass.
     */
    private final CoordinatorLayout mboundView0;
    /**
     * Bit mask of pending work, where zero means nothing pending. It is only read or written
     * inside `synchronized (this)` in the methods shown.
     */
    private long mDirtyFlags;
    
    static {
        (sViewsWithIds = new SparseIntArray()).put(R.id.app_bar, 1);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.driver_info_container, 2);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.driver_avatar, 3);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.driver_name, 4);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.vehicle_info, 5);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.header_actions, 6);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.notification_icon, 7);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.notification_badge, 8);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.logout_button, 9);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.dashboard_content_container, 10);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.permission_warning_banner, 11);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.permission_warning_btn, 12);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.gps_warning_banner, 13);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.gps_warning_btn_settings, 14);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.active_trip_header, 15);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.active_trip_status_label, 16);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.active_trip_gps_status, 17);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.btn_emergency_trip, 18);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.dashboard_scroll, 19);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.dashboard_scroll_content, 20);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.status_toggle_card, 21);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.status_indicator, 22);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.status_label, 23);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.location_status_chip, 24);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.offline_status_chip, 25);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.btn_emergency_inline, 26);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.status_buttons_container, 27);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.btn_manual_trip, 28);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.stats_grid, 29);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.today_earnings, 30);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.today_trips, 31);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.online_time, 32);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.rating, 33);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.metrics_row, 34);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.time_libre_hours, 35);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.time_ocupado_hours, 36);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.trip_request_card, 37);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.btn_reject_trip, 38);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.btn_accept_trip, 39);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.trip_timeout_counter, 40);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.current_trip_card, 41);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.trip_card_title, 42);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.eta_countdown_container, 43);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.eta_countdown_timer, 44);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.trip_progress_container, 45);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.trip_progress_percentage, 46);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.trip_progress_bar, 47);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.trip_passenger_row, 48);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.current_passenger, 49);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.btn_call_passenger, 50);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.trip_destination_row, 51);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.current_destination, 52);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.trip_taximeter_top_separator, 53);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.trip_taximeter_section, 54);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.taximeter_fare, 55);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.surcharges_container, 56);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.taximeter_surcharges, 57);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.manual_trip_discounts_container, 58);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.manual_trip_discounts_list, 59);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.flag_drop, 60);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.trip_duration, 61);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.distance_km, 62);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.idle_seconds, 63);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.distance_units, 64);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.idle_units, 65);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.total_units, 66);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.fare_per_unit, 67);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.trip_taximeter_bottom_separator, 68);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.btn_arrived_at_pickup, 69);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.no_show_banner, 70);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.btn_cancel_no_show, 71);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.btn_passenger_onboard, 72);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.recent_trips_section, 73);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.recent_trips_recycler, 74);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.active_trip_actions_card, 75);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.btn_complete_trip, 76);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.btn_navigation, 77);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.btn_cancel_trip, 78);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.emergency_fab, 79);
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.btn_shift_toggle, 80);
        // Highest slot is 81, which is why the array below has 82 entries: slots 0 through 81.
        ActivityMainDashboardBindingImpl.sViewsWithIds.put(R.id.bottom_navigation, 81);
    }
    
    /**
     * `mapBindings` fills an array of the given size with the root and every view whose id appears
     * in `sViewsWithIds`. The result is passed to the private constructor, which casts the
     * entries.
     */
    public ActivityMainDashboardBindingImpl(final DataBindingComponent dataBindingComponent, final View view) {
        this(dataBindingComponent, view, mapBindings(dataBindingComponent, view, 82, ActivityMainDashboardBindingImpl.sIncludes, ActivityMainDashboardBindingImpl.sViewsWithIds));
    }
    
    /**
     * A view whose class in the layout does not match the cast here, for example a non-`Chip` at
     * slot 24, fails with `ClassCastException` during construction.
     */
    private ActivityMainDashboardBindingImpl(final DataBindingComponent dataBindingComponent, final View view, final Object[] bindings) {
        // The 0 passed to the superclass means no observable local fields are registered, which
        // matches `onFieldChange` always returning false.
        super(dataBindingComponent, view, 0, (MaterialCardView)bindings[75], (TextView)bindings[17], (MaterialCardView)bindings[15], (TextView)bindings[16], (AppBarLayout)bindings[1], (BottomNavigationView)bindings[81], (MaterialButton)bindings[39], (MaterialButton)bindings[69], (MaterialButton)bindings[50], (MaterialButton)bindings[71], (MaterialButton)bindings[78], (MaterialButton)bindings[76], (MaterialButton)bindings[26], (MaterialButton)bindings[18], (MaterialButton)bindings[28], (MaterialButton)bindings[77], (MaterialButton)bindings[72], (MaterialButton)bindings[38], (MaterialButton)bindings[80], (TextView)bindings[52], (TextView)bindings[49], (MaterialCardView)bindings[41], (LinearLayout)bindings[10], (NestedScrollView)bindings[19], (LinearLayout)bindings[20], (TextView)bindings[62], (TextView)bindings[64], (TextView)bindings[3], (LinearLayout)bindings[2], (TextView)bindings[4], (FloatingActionButton)bindings[79], (MaterialCardView)bindings[43], (TextView)bindings[44], (TextView)bindings[67], (TextView)bindings[60], (MaterialCardView)bindings[13], (MaterialButton)bindings[14], (LinearLayout)bindings[6], (TextView)bindings[63], (TextView)bindings[65], (Chip)bindings[24], (MaterialButton)bindings[9], (LinearLayout)bindings[58], (LinearLayout)bindings[59], (LinearLayout)bindings[34], (TextView)bindings[70], (TextView)bindings[8], (TextView)bindings[7], (Chip)bindings[25], (TextView)bindings[32], (MaterialCardView)bindings[11], (MaterialButton)bindings[12], (TextView)bindings[33], (RecyclerView)bindings[74], (LinearLayout)bindings[73], (GridLayout)bindings[29], (LinearLayout)bindings[27], (View)bindings[22], (TextView)bindings[23], (MaterialCardView)bindings[21], (LinearLayout)bindings[56], (TextView)bindings[55], (TextView)bindings[57], (TextView)bindings[35], (TextView)bindings[36], (TextView)bindings[30], (TextView)bindings[31], (TextView)bindings[66], (TextView)bindings[42], (LinearLayout)bindings[51], (TextView)bindings[61], (LinearLayout)bindings[48], (ProgressBar)bindings[47], (LinearLayout)bindings[45], (TextView)bindings[46], (MaterialCardView)bindings[37], (View)bindings[68], (LinearLayout)bindings[54], (View)bindings[53], (TextView)bindings[40], (TextView)bindings[5]);
        // Sets every bit as pending; `invalidateAll` at the end then overwrites the mask with 2,
        // so after construction the mask is 2, not -1.
        this.mDirtyFlags = -1L;
        this.mboundView0 = (CoordinatorLayout)bindings[0];
        // Clears the root's existing tag before `setRootTag` records this binding on the root
        // view, so later lookups on that view find the binding.
        this.mboundView0.setTag((Object)null);
        this.setRootTag(view);
        // Schedules the first binding pass after all fields are set, so it never observes a
        // half-built object.
        this.invalidateAll();
    }
    
    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 2L;
        }
        // Called after the lock is released; the pass it schedules runs `executeBindings`, which
        // clears the mask again.
        this.requestRebind();
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }
    
    @Override
    public boolean setVariable(final int variableId, final Object variable) {
        boolean b = true;
        if (3 == variableId) {
            this.setViewModel((MainViewModel)variable);
        }
        else {
            b = false;
        }
        return b;
    }
    
    @Override
    public void setViewModel(final MainViewModel viewModel) {
        this.mViewModel = viewModel;
    }
    
    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        return false;
    }
    
    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0L;
        }
    }
}
