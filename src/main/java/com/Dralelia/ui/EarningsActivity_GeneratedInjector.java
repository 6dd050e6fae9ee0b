/*
 * Declares one method that takes an EarningsActivity for member injection.
 */
package com.dralelia.ui;

public interface EarningsActivity_GeneratedInjector {
  void injectEarningsActivity(EarningsActivity earningsActivity);
}
