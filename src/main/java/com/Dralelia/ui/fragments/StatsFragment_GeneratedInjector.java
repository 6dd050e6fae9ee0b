/*
 * Declares the method that injects dependencies into a StatsFragment.
 */
package com.dralelia.ui.fragments;

public interface StatsFragment_GeneratedInjector {
  void injectStatsFragment(StatsFragment statsFragment);
}
