/*
 * Declares the hook that fills a TaximeterService's injected fields.
 */
package com.dralelia.services;

public interface TaximeterService_GeneratedInjector {
  void injectTaximeterService(TaximeterService taximeterService);
}
