/*
 * Declares one method that takes a StandsActivity for member injection.
 */
package com.dralelia.ui;

public interface StandsActivity_GeneratedInjector {
  void injectStandsActivity(StandsActivity standsActivity);
}
