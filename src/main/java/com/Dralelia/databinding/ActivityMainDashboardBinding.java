/*
 * Binds the dashboard layout `activity_main_dashboard` to typed, final references for each of its
 * identified views, plus a `MainViewModel` slot. Callers get an instance from the static `inflate`
 * or `bind` factories, all of which route to `ViewDataBinding` with this layout's resource id. The
 * one-argument and three-argument `inflate`, and the one-argument `bind`, pass the default data
 * binding component; the deprecated overloads take an explicit one. The constructor fills every
 * view field once, and a subclass must supply `setViewModel`, which stores into the protected
 * `mViewModel` field that `getViewModel` reads.
 */
package com.dralelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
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
 * Abstract, so instances come only through the static factories or a subclass constructor. The
 * view fields are public and final, so code can reach any view directly without `findViewById`,
 * but cannot replace a field after construction.
 */
public abstract class ActivityMainDashboardBinding extends ViewDataBinding {
    /**
     * Each field below holds one view from the layout, and its name mirrors the view's id. For
     * example, `R.id.app_bar` is mapped to slot 1 in the implementation class, and slot 1 is
     * passed as `appBar`.
     */
    public final MaterialCardView activeTripActionsCard;
    public final TextView activeTripGpsStatus;
    public final MaterialCardView activeTripHeader;
    public final TextView activeTripStatusLabel;
    public final AppBarLayout appBar;
    public final BottomNavigationView bottomNavigation;
    public final MaterialButton btnAcceptTrip;
    public final MaterialButton btnArrivedAtPickup;
    public final MaterialButton btnCallPassenger;
    public final MaterialButton btnCancelNoShow;
    public final MaterialButton btnCancelTrip;
    public final MaterialButton btnCompleteTrip;
    public final MaterialButton btnEmergencyInline;
    public final MaterialButton btnEmergencyTrip;
    public final MaterialButton btnManualTrip;
    public final MaterialButton btnNavigation;
    public final MaterialButton btnPassengerOnboard;
    public final MaterialButton btnRejectTrip;
    public final MaterialButton btnShiftToggle;
    public final TextView currentDestination;
    public final TextView currentPassenger;
    public final MaterialCardView currentTripCard;
    public final LinearLayout dashboardContentContainer;
    public final NestedScrollView dashboardScroll;
    public final LinearLayout dashboardScrollContent;
    public final TextView distanceKm;
    public final TextView distanceUnits;
    public final TextView driverAvatar;
    public final LinearLayout driverInfoContainer;
    public final TextView driverName;
    public final FloatingActionButton emergencyFab;
    public final MaterialCardView etaCountdownContainer;
    public final TextView etaCountdownTimer;
    public final TextView farePerUnit;
    public final TextView flagDrop;
    public final MaterialCardView gpsWarningBanner;
    public final MaterialButton gpsWarningBtnSettings;
    public final LinearLayout headerActions;
    public final TextView idleSeconds;
    public final TextView idleUnits;
    public final Chip locationStatusChip;
    public final MaterialButton logoutButton;
    public final LinearLayout manualTripDiscountsContainer;
    public final LinearLayout manualTripDiscountsList;
    public final LinearLayout metricsRow;
    public final TextView noShowBanner;
    public final TextView notificationBadge;
    public final TextView notificationIcon;
    public final Chip offlineStatusChip;
    public final TextView onlineTime;
    public final MaterialCardView permissionWarningBanner;
    public final MaterialButton permissionWarningBtn;
    public final TextView rating;
    public final RecyclerView recentTripsRecycler;
    public final LinearLayout recentTripsSection;
    public final GridLayout statsGrid;
    public final LinearLayout statusButtonsContainer;
    /**
     * Typed as a plain `View`, so only base `View` methods are available here without a cast; the
     * same holds for the two taximeter separators below.
     */
    public final View statusIndicator;
    public final TextView statusLabel;
    public final MaterialCardView statusToggleCard;
    public final LinearLayout surchargesContainer;
    public final TextView taximeterFare;
    public final TextView taximeterSurcharges;
    public final TextView timeLibreHours;
    public final TextView timeOcupadoHours;
    public final TextView todayEarnings;
    public final TextView todayTrips;
    public final TextView totalUnits;
    public final TextView tripCardTitle;
    public final LinearLayout tripDestinationRow;
    public final TextView tripDuration;
    public final LinearLayout tripPassengerRow;
    public final ProgressBar tripProgressBar;
    public final LinearLayout tripProgressContainer;
    public final TextView tripProgressPercentage;
    public final MaterialCardView tripRequestCard;
    public final View tripTaximeterBottomSeparator;
    public final LinearLayout tripTaximeterSection;
    public final View tripTaximeterTopSeparator;
    public final TextView tripTimeoutCounter;
    public final TextView vehicleInfo;
    /**
     * Stays null until a subclass's `setViewModel` runs, so `getViewModel` can return null. The
     * field is protected and only the subclass writes it.
     */
    @Bindable
    protected MainViewModel mViewModel;
    
    /**
     * Views are matched to fields purely by argument position. Several neighbouring parameters
     * share a type (for example, the thirteen `MaterialButton` arguments), so swapping two of them
     * would still compile but would attach each field to the wrong view. Any change to this list
     * must be mirrored in the subclass's call.
     */
    protected ActivityMainDashboardBinding(final Object bindingComponent, final View root, final int localFieldCount, final MaterialCardView activeTripActionsCard, final TextView activeTripGpsStatus, final MaterialCardView activeTripHeader, final TextView activeTripStatusLabel, final AppBarLayout appBar, final BottomNavigationView bottomNavigation, final MaterialButton btnAcceptTrip, final MaterialButton btnArrivedAtPickup, final MaterialButton btnCallPassenger, final MaterialButton btnCancelNoShow, final MaterialButton btnCancelTrip, final MaterialButton btnCompleteTrip, final MaterialButton btnEmergencyInline, final MaterialButton btnEmergencyTrip, final MaterialButton btnManualTrip, final MaterialButton btnNavigation, final MaterialButton btnPassengerOnboard, final MaterialButton btnRejectTrip, final MaterialButton btnShiftToggle, final TextView currentDestination, final TextView currentPassenger, final MaterialCardView currentTripCard, final LinearLayout dashboardContentContainer, final NestedScrollView dashboardScroll, final LinearLayout dashboardScrollContent, final TextView distanceKm, final TextView distanceUnits, final TextView driverAvatar, final LinearLayout driverInfoContainer, final TextView driverName, final FloatingActionButton emergencyFab, final MaterialCardView etaCountdownContainer, final TextView etaCountdownTimer, final TextView farePerUnit, final TextView flagDrop, final MaterialCardView gpsWarningBanner, final MaterialButton gpsWarningBtnSettings, final LinearLayout headerActions, final TextView idleSeconds, final TextView idleUnits, final Chip locationStatusChip, final MaterialButton logoutButton, final LinearLayout manualTripDiscountsContainer, final LinearLayout manualTripDiscountsList, final LinearLayout metricsRow, final TextView noShowBanner, final TextView notificationBadge, final TextView notificationIcon, final Chip offlineStatusChip, final TextView onlineTime, final MaterialCardView permissionWarningBanner, final MaterialButton permissionWarningBtn, final TextView rating, final RecyclerView recentTripsRecycler, final LinearLayout recentTripsSection, final GridLayout statsGrid, final LinearLayout statusButtonsContainer, final View statusIndicator, final TextView statusLabel, final MaterialCardView statusToggleCard, final LinearLayout surchargesContainer, final TextView taximeterFare, final TextView taximeterSurcharges, final TextView timeLibreHours, final TextView timeOcupadoHours, final TextView todayEarnings, final TextView todayTrips, final TextView totalUnits, final TextView tripCardTitle, final LinearLayout tripDestinationRow, final TextView tripDuration, final LinearLayout tripPassengerRow, final ProgressBar tripProgressBar, final LinearLayout tripProgressContainer, final TextView tripProgressPercentage, final MaterialCardView tripRequestCard, final View tripTaximeterBottomSeparator, final LinearLayout tripTaximeterSection, final View tripTaximeterTopSeparator, final TextView tripTimeoutCounter, final TextView vehicleInfo) {
        // Hands the component, the root view and the count of observed local fields to
        // `ViewDataBinding`; the implementation class passes 0 as that count.
        super(bindingComponent, root, localFieldCount);
        this.activeTripActionsCard = activeTripActionsCard;
        this.activeTripGpsStatus = activeTripGpsStatus;
        this.activeTripHeader = activeTripHeader;
        this.activeTripStatusLabel = activeTripStatusLabel;
        this.appBar = appBar;
        this.bottomNavigation = bottomNavigation;
        this.btnAcceptTrip = btnAcceptTrip;
        this.btnArrivedAtPickup = btnArrivedAtPickup;
        this.btnCallPassenger = btnCallPassenger;
        this.btnCancelNoShow = btnCancelNoShow;
        this.btnCancelTrip = btnCancelTrip;
        this.btnCompleteTrip = btnCompleteTrip;
        this.btnEmergencyInline = btnEmergencyInline;
        this.btnEmergencyTrip = btnEmergencyTrip;
        this.btnManualTrip = btnManualTrip;
        this.btnNavigation = btnNavigation;
        this.btnPassengerOnboard = btnPassengerOnboard;
        this.btnRejectTrip = btnRejectTrip;
        this.btnShiftToggle = btnShiftToggle;
        this.currentDestination = currentDestination;
        this.currentPassenger = currentPassenger;
        this.currentTripCard = currentTripCard;
        this.dashboardContentContainer = dashboardContentContainer;
        this.dashboardScroll = dashboardScroll;
        this.dashboardScrollContent = dashboardScrollContent;
        this.distanceKm = distanceKm;
        this.distanceUnits = distanceUnits;
        this.driverAvatar = driverAvatar;
        this.driverInfoContainer = driverInfoContainer;
        this.driverName = driverName;
        this.emergencyFab = emergencyFab;
        this.etaCountdownContainer = etaCountdownContainer;
        this.etaCountdownTimer = etaCountdownTimer;
        this.farePerUnit = farePerUnit;
        this.flagDrop = flagDrop;
        this.gpsWarningBanner = gpsWarningBanner;
        this.gpsWarningBtnSettings = gpsWarningBtnSettings;
        this.headerActions = headerActions;
        this.idleSeconds = idleSeconds;
        this.idleUnits = idleUnits;
        this.locationStatusChip = locationStatusChip;
        this.logoutButton = logoutButton;
        this.manualTripDiscountsContainer = manualTripDiscountsContainer;
        this.manualTripDiscountsList = manualTripDiscountsList;
        this.metricsRow = metricsRow;
        this.noShowBanner = noShowBanner;
        this.notificationBadge = notificationBadge;
        this.notificationIcon = notificationIcon;
        this.offlineStatusChip = offlineStatusChip;
        this.onlineTime = onlineTime;
        this.permissionWarningBanner = permissionWarningBanner;
        this.permissionWarningBtn = permissionWarningBtn;
        this.rating = rating;
        this.recentTripsRecycler = recentTripsRecycler;
        this.recentTripsSection = recentTripsSection;
        this.statsGrid = statsGrid;
        this.statusButtonsContainer = statusButtonsContainer;
        this.statusIndicator = statusIndicator;
        this.statusLabel = statusLabel;
        this.statusToggleCard = statusToggleCard;
        this.surchargesContainer = surchargesContainer;
        this.taximeterFare = taximeterFare;
        this.taximeterSurcharges = taximeterSurcharges;
        this.timeLibreHours = timeLibreHours;
        this.timeOcupadoHours = timeOcupadoHours;
        this.todayEarnings = todayEarnings;
        this.todayTrips = todayTrips;
        this.totalUnits = totalUnits;
        this.tripCardTitle = tripCardTitle;
        this.tripDestinationRow = tripDestinationRow;
        this.tripDuration = tripDuration;
        this.tripPassengerRow = tripPassengerRow;
        this.tripProgressBar = tripProgressBar;
        this.tripProgressContainer = tripProgressContainer;
        this.tripProgressPercentage = tripProgressPercentage;
        this.tripRequestCard = tripRequestCard;
        this.tripTaximeterBottomSeparator = tripTaximeterBottomSeparator;
        this.tripTaximeterSection = tripTaximeterSection;
        this.tripTaximeterTopSeparator = tripTaximeterTopSeparator;
        this.tripTimeoutCounter = tripTimeoutCounter;
        this.vehicleInfo = vehicleInfo;
    }
    
    /**
     * The only hook for supplying the view model; the implementation class overrides it to assign
     * `mViewModel`.
     */
    public abstract void setViewModel(final MainViewModel p0);
    
    /**
     * Returns whatever was last set, or null before any `setViewModel` call.
     */
    public MainViewModel getViewModel() {
        return this.mViewModel;
    }
    
    /**
     * Convenience form that supplies the default component. With `attachToRoot` true the inflated
     * layout is added to `root`; with false, `root` only provides layout parameters, and the
     * caller must add the returned binding's root view itself.
     */
    public static ActivityMainDashboardBinding inflate(final LayoutInflater inflater, final ViewGroup root, final boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    
    @Deprecated
    public static ActivityMainDashboardBinding inflate(final LayoutInflater inflater, final ViewGroup root, final boolean attachToRoot, final Object component) {
        // `inflateInternal` inflates this layout's resource id and returns the binding associated
        // with it. The cast narrows that result to this type so callers get the typed view fields.
        return (ActivityMainDashboardBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_main_dashboard, root, attachToRoot, component);
    }
    
    /**
     * Inflates with no parent at all; it delegates through the deprecated two-argument overload
     * using the default component.
     */
    public static ActivityMainDashboardBinding inflate(final LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    
    @Deprecated
    public static ActivityMainDashboardBinding inflate(final LayoutInflater inflater, final Object component) {
        // Passes a null parent and `attachToRoot` false, so no parent layout parameters are
        // applied. The returned root view is detached and must be added to a hierarchy, or set as
        // content, by the caller.
        return (ActivityMainDashboardBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_main_dashboard, null, false, component);
    }
    
    /**
     * Wraps a view that already exists instead of inflating a new one. The view is expected to be
     * the root of this same layout so that every view field can be found.
     */
    public static ActivityMainDashboardBinding bind(final View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    
    @Deprecated
    public static ActivityMainDashboardBinding bind(final View view, final Object component) {
        // Uses the same layout id as `inflate`, so `bind` and `inflate` produce the same binding
        // type for the same layout.
        return (ActivityMainDashboardBinding) bind(component, view, R.layout.activity_main_dashboard);
    }
}
