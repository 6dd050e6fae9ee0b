/*
 * Resolves this app's 24 data-binding layouts to their binding classes for the androidx data
 * binding framework, in both directions. A layout resource id is first turned into a private index
 * from 1 to 24 through INTERNAL_LAYOUT_ID_LOOKUP. getDataBinder then switches on that index and
 * builds the binding only if the root view's tag equals the matching "layout/<name>_0" string.
 * getLayoutId goes the other way, from such a tag string to the resource id via
 * InnerLayoutIdLookup, and convertBrIdToString turns a bindable property id into its name via
 * InnerBrLookup. collectDependencies hands back the base adapters mapper so the framework can also
 * consult it.
 */
package com.dralelia;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dralelia.databinding.ActivityEarningsBindingImpl;
import com.dralelia.databinding.ActivityEditProfileBindingImpl;
import com.dralelia.databinding.ActivityLoginBindingImpl;
import com.dralelia.databinding.ActivityMainBindingImpl;
import com.dralelia.databinding.ActivityMainDashboardBindingImpl;
import com.dralelia.databinding.ActivityMapBindingImpl;
import com.dralelia.databinding.ActivityNavigationBindingImpl;
import com.dralelia.databinding.ActivityProfileBindingImpl;
import com.dralelia.databinding.ActivitySettingsBindingImpl;
import com.dralelia.databinding.ActivitySettlementsBindingImpl;
import com.dralelia.databinding.ActivityStandsBindingImpl;
import com.dralelia.databinding.ActivityTripDetailBindingImpl;
import com.dralelia.databinding.ActivityTripsBindingImpl;
import com.dralelia.databinding.DialogTripCompletionBindingImpl;
import com.dralelia.databinding.DialogTripRequestBindingImpl;
import com.dralelia.databinding.FragmentStatsBindingImpl;
import com.dralelia.databinding.FragmentTripActiveBindingImpl;
import com.dralelia.databinding.FragmentTripHistoryBindingImpl;
import com.dralelia.databinding.ItemFuelExpenseBindingImpl;
import com.dralelia.databinding.ItemIssueReportBindingImpl;
import com.dralelia.databinding.ItemServiceOptionBindingImpl;
import com.dralelia.databinding.ItemSettlementRowBindingImpl;
import com.dralelia.databinding.ItemTripHistoryBindingImpl;
import com.dralelia.databinding.WidgetTaximeterBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Private indices run from 1 to 24, one per layout, and none is 0. SparseIntArray.get returns 0
   * for a key it does not hold, so getDataBinder can read 0 as "not a layout of this mapper" and
   * skip the switch. Each value must stay unique, or two layouts would reach the same case.
   */
  private static final int LAYOUT_ACTIVITYEARNINGS = 1;

  private static final int LAYOUT_ACTIVITYEDITPROFILE = 2;

  private static final int LAYOUT_ACTIVITYLOGIN = 3;

  private static final int LAYOUT_ACTIVITYMAIN = 4;

  private static final int LAYOUT_ACTIVITYMAINDASHBOARD = 5;

  private static final int LAYOUT_ACTIVITYMAP = 6;

  private static final int LAYOUT_ACTIVITYNAVIGATION = 7;

  private static final int LAYOUT_ACTIVITYPROFILE = 8;

  private static final int LAYOUT_ACTIVITYSETTINGS = 9;

  private static final int LAYOUT_ACTIVITYSETTLEMENTS = 10;

  private static final int LAYOUT_ACTIVITYSTANDS = 11;

  private static final int LAYOUT_ACTIVITYTRIPDETAIL = 12;

  private static final int LAYOUT_ACTIVITYTRIPS = 13;

  private static final int LAYOUT_DIALOGTRIPCOMPLETION = 14;

  private static final int LAYOUT_DIALOGTRIPREQUEST = 15;

  private static final int LAYOUT_FRAGMENTSTATS = 16;

  private static final int LAYOUT_FRAGMENTTRIPACTIVE = 17;

  private static final int LAYOUT_FRAGMENTTRIPHISTORY = 18;

  private static final int LAYOUT_ITEMFUELEXPENSE = 19;

  private static final int LAYOUT_ITEMISSUEREPORT = 20;

  private static final int LAYOUT_ITEMSERVICEOPTION = 21;

  private static final int LAYOUT_ITEMSETTLEMENTROW = 22;

  private static final int LAYOUT_ITEMTRIPHISTORY = 23;

  private static final int LAYOUT_WIDGETTAXIMETER = 24;

  /**
   * Maps an R.layout resource id to the private index above. It is sized for its 24 entries,
   * filled once in the static block below and only read by the getDataBinder methods.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(24);

  static {
    // Every layout with a case in the switch needs a put here. A layout left out maps to 0, and
    // getDataBinder returns null for it even though its case exists.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_earnings, LAYOUT_ACTIVITYEARNINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_edit_profile, LAYOUT_ACTIVITYEDITPROFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_login, LAYOUT_ACTIVITYLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main_dashboard, LAYOUT_ACTIVITYMAINDASHBOARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_map, LAYOUT_ACTIVITYMAP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_navigation, LAYOUT_ACTIVITYNAVIGATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_profile, LAYOUT_ACTIVITYPROFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_settings, LAYOUT_ACTIVITYSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_settlements, LAYOUT_ACTIVITYSETTLEMENTS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_stands, LAYOUT_ACTIVITYSTANDS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_trip_detail, LAYOUT_ACTIVITYTRIPDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_trips, LAYOUT_ACTIVITYTRIPS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_trip_completion, LAYOUT_DIALOGTRIPCOMPLETION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_trip_request, LAYOUT_DIALOGTRIPREQUEST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_stats, LAYOUT_FRAGMENTSTATS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_trip_active, LAYOUT_FRAGMENTTRIPACTIVE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_trip_history, LAYOUT_FRAGMENTTRIPHISTORY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_fuel_expense, LAYOUT_ITEMFUELEXPENSE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_issue_report, LAYOUT_ITEMISSUEREPORT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_service_option, LAYOUT_ITEMSERVICEOPTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_settlement_row, LAYOUT_ITEMSETTLEMENTROW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_trip_history, LAYOUT_ITEMTRIPHISTORY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.widget_taximeter, LAYOUT_WIDGETTAXIMETER);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Unknown resource ids come back as 0, which skips everything and returns null rather than
    // throwing, so layouts that belong to other mappers are simply not handled here.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The root view's tag carries the layout name the binding expects. A missing tag on a known
      // layout is an error, not a fallback to null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts exactly one tag string and otherwise throws IllegalArgumentException
      // with the received tag. For example, R.layout.activity_login gives index 3, so the view's
      // tag must equal "layout/activity_login_0". A tag of "layout/activity_main_0" here would
      // throw instead of building the wrong binding.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYEARNINGS: {
          // Calling equals on the literal means a tag that is not a String just fails the
          // comparison and reaches the throw, instead of failing with a cast or null error.
          if("layout/activity_earnings_0".equals(tag)) {
            return new ActivityEarningsBindingImpl(component, view);
          }
          // The message names the expected layout and echoes the tag so a mismatched view can be
          // spotted; the exception escapes getDataBinder to its caller.
          throw new IllegalArgumentException("The tag for activity_earnings is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYEDITPROFILE: {
          if("layout/activity_edit_profile_0".equals(tag)) {
            return new ActivityEditProfileBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_edit_profile is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLOGIN: {
          if("layout/activity_login_0".equals(tag)) {
            return new ActivityLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_login is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAIN: {
          if("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAINDASHBOARD: {
          if("layout/activity_main_dashboard_0".equals(tag)) {
            return new ActivityMainDashboardBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main_dashboard is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAP: {
          if("layout/activity_map_0".equals(tag)) {
            return new ActivityMapBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_map is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYNAVIGATION: {
          if("layout/activity_navigation_0".equals(tag)) {
            return new ActivityNavigationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_navigation is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPROFILE: {
          if("layout/activity_profile_0".equals(tag)) {
            return new ActivityProfileBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_profile is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSETTINGS: {
          if("layout/activity_settings_0".equals(tag)) {
            return new ActivitySettingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSETTLEMENTS: {
          if("layout/activity_settlements_0".equals(tag)) {
            return new ActivitySettlementsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_settlements is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSTANDS: {
          if("layout/activity_stands_0".equals(tag)) {
            return new ActivityStandsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_stands is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTRIPDETAIL: {
          if("layout/activity_trip_detail_0".equals(tag)) {
            return new ActivityTripDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_trip_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTRIPS: {
          if("layout/activity_trips_0".equals(tag)) {
            return new ActivityTripsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_trips is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGTRIPCOMPLETION: {
          if("layout/dialog_trip_completion_0".equals(tag)) {
            return new DialogTripCompletionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_trip_completion is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGTRIPREQUEST: {
          if("layout/dialog_trip_request_0".equals(tag)) {
            return new DialogTripRequestBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_trip_request is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSTATS: {
          if("layout/fragment_stats_0".equals(tag)) {
            return new FragmentStatsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_stats is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTRIPACTIVE: {
          if("layout/fragment_trip_active_0".equals(tag)) {
            return new FragmentTripActiveBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_trip_active is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTRIPHISTORY: {
          if("layout/fragment_trip_history_0".equals(tag)) {
            return new FragmentTripHistoryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_trip_history is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMFUELEXPENSE: {
          if("layout/item_fuel_expense_0".equals(tag)) {
            return new ItemFuelExpenseBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_fuel_expense is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMISSUEREPORT: {
          if("layout/item_issue_report_0".equals(tag)) {
            return new ItemIssueReportBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_issue_report is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSERVICEOPTION: {
          if("layout/item_service_option_0".equals(tag)) {
            return new ItemServiceOptionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_service_option is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSETTLEMENTROW: {
          if("layout/item_settlement_row_0".equals(tag)) {
            return new ItemSettlementRowBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_settlement_row is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMTRIPHISTORY: {
          if("layout/item_trip_history_0".equals(tag)) {
            return new ItemTripHistoryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_trip_history is invalid. Received: " + tag);
        }
        case  LAYOUT_WIDGETTAXIMETER: {
          if("layout/widget_taximeter_0".equals(tag)) {
            return new WidgetTaximeterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for widget_taximeter is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the resource id is not in INTERNAL_LAYOUT_ID_LOOKUP, since every index
    // from 1 to 24 has a case above that either returns or throws.
    return null;
  }

  /**
   * Multi-view form of getDataBinder. It shares INTERNAL_LAYOUT_ID_LOOKUP with the single-view
   * form but builds no binding.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, which also keeps the views[0] access
    // below from failing.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is examined; the tags of any later views in the array play no
      // part.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The switch has no cases, so for a known layout whose first view is tagged, the method
      // still ends by returning null.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  /**
   * Maps a root-view tag string back to its R.layout id, the inverse of the tag check in
   * getDataBinder.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0, the same result as a tag not in the table, so callers only ever see 0
    // or a real resource id.
    if (tag == null) {
      return 0;
    }
    // HashMap.get gives null for an unknown key, and the null check must come before the int
    // unboxing in the ternary, or an unknown tag would throw NullPointerException. For example,
    // "layout/activity_map_0" returns R.layout.activity_map, while "layout/activity_map_1" returns
    // 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for a key it does not hold. Ids 0 to 3 give a name (for
    // example, 2 gives "trip"), and any other id gives null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The list holds exactly one mapper, the base adapters one, and a new list and mapper instance
    // are made on each call.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holds the id-to-name table for bindable properties. As a nested static class, it is
   * initialized the first time convertBrIdToString reads sKeys.
   */
  private static class InnerBrLookup {
    /**
     * Capacity 4 matches the four entries put below.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(4);

    static {
      // Id 0 is "_all" and ids 1 to 3 are the three property names; these ids are the keys
      // convertBrIdToString looks up.
      sKeys.put(0, "_all");
      sKeys.put(1, "completionData");
      sKeys.put(2, "trip");
      sKeys.put(3, "viewModel");
    }
  }

  /**
   * Keys are the same tag strings that getDataBinder compares against, mapped to the R.layout ids.
   * Adding or renaming a layout means updating this table, INTERNAL_LAYOUT_ID_LOOKUP and the
   * switch together.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(24);

    static {
      // Each entry's key and value must name the same layout, or getLayoutId would send a tag to a
      // different layout than getDataBinder accepts it for.
      sKeys.put("layout/activity_earnings_0", com.dralelia.R.layout.activity_earnings);
      sKeys.put("layout/activity_edit_profile_0", com.dralelia.R.layout.activity_edit_profile);
      sKeys.put("layout/activity_login_0", com.dralelia.R.layout.activity_login);
      sKeys.put("layout/activity_main_0", com.dralelia.R.layout.activity_main);
      sKeys.put("layout/activity_main_dashboard_0", com.dralelia.R.layout.activity_main_dashboard);
      sKeys.put("layout/activity_map_0", com.dralelia.R.layout.activity_map);
      sKeys.put("layout/activity_navigation_0", com.dralelia.R.layout.activity_navigation);
      sKeys.put("layout/activity_profile_0", com.dralelia.R.layout.activity_profile);
      sKeys.put("layout/activity_settings_0", com.dralelia.R.layout.activity_settings);
      sKeys.put("layout/activity_settlements_0", com.dralelia.R.layout.activity_settlements);
      sKeys.put("layout/activity_stands_0", com.dralelia.R.layout.activity_stands);
      sKeys.put("layout/activity_trip_detail_0", com.dralelia.R.layout.activity_trip_detail);
      sKeys.put("layout/activity_trips_0", com.dralelia.R.layout.activity_trips);
      sKeys.put("layout/dialog_trip_completion_0", com.dralelia.R.layout.dialog_trip_completion);
      sKeys.put("layout/dialog_trip_request_0", com.dralelia.R.layout.dialog_trip_request);
      sKeys.put("layout/fragment_stats_0", com.dralelia.R.layout.fragment_stats);
      sKeys.put("layout/fragment_trip_active_0", com.dralelia.R.layout.fragment_trip_active);
      sKeys.put("layout/fragment_trip_history_0", com.dralelia.R.layout.fragment_trip_history);
      sKeys.put("layout/item_fuel_expense_0", com.dralelia.R.layout.item_fuel_expense);
      sKeys.put("layout/item_issue_report_0", com.dralelia.R.layout.item_issue_report);
      sKeys.put("layout/item_service_option_0", com.dralelia.R.layout.item_service_option);
      sKeys.put("layout/item_settlement_row_0", com.dralelia.R.layout.item_settlement_row);
      sKeys.put("layout/item_trip_history_0", com.dralelia.R.layout.item_trip_history);
      sKeys.put("layout/widget_taximeter_0", com.dralelia.R.layout.widget_taximeter);
    }
  }
}
