/*
 * Operations a same-process client uses to configure, start and stop the web server and to receive
 * its callbacks.
 */
package com.selbetix.sdk.webserver;

import android.os.Handler;

import org.apache.http.protocol.HttpRequestHandler;

public interface IGpdWebServer {
  void setServerPort(int port);
  void setHomeHtml(int resourceId);
  void registerRequestHandler(String pattern, HttpRequestHandler requestHandler);
  void startRun();
  void stopRun();
  
  void setCallbackHandler(Handler handler);
}
