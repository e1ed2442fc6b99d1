package stubs.http;

import java.io.File;

/** Part of the HTTP stand-in (see HttpStandIn). */
public class HudsonApi {
  /** The JSON answer for path?query computed from the files under root, or null when this part does not answer it. */
  public static String answer(File root, String path, String query) throws Exception {
    return null;
  }
}
