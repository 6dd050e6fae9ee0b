/*
 * Ids that bindings compare in setVariable and property-change callbacks.
 */
package com.dralelia;

public class BR {
  public static final int _all = 0;

  public static final int completionData = 1;

  public static final int trip = 2;

  public static final int viewModel = 3;
}
