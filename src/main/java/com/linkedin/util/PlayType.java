package com.linkedin.util;

import java.util.List;

/**
 * One replayable call parsed from an access-log line: its entry point, service, method and
 * parameters.
 */
public class PlayType {
  private String entryPoint;
  private String service;
  private String method;
  private List params;

  public PlayType(String entryPoint, String service, String method, List params) {
    this.entryPoint = entryPoint;
    this.service = service;
    this.method = method;
    // The list is kept by reference, not copied, so later changes to it show here.
    this.params = params;
  }
}
