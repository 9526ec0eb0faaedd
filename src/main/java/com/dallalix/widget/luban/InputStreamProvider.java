/*
 * Opens an input stream on demand and reports an associated path.
 */
package com.dallalix.widget.luban;

import java.io.IOException;
import java.io.InputStream;

public interface InputStreamProvider {
  InputStream open() throws IOException;

  String getPath();
}
