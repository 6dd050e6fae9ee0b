package com.dralelia;

// Injection point for this application
public interface DraleLiaApplication_GeneratedInjector {
  /**
   * One method per injection target. It receives the application instance to fill in.
   */
  void injectDraleLiaApplication(
      DraleLiaApplication draleLiaApplication);
}
