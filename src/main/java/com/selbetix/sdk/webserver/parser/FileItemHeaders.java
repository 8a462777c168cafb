package com.selbetix.sdk.webserver.parser;

import java.util.Iterator;

/**
 * This class provides support for accessing the headers for a file or form
 * item that was received within a <code>multipart/form-data</code> POST
 * request.
 * 
 */
public interface FileItemHeaders {

  /**
   * Method to return the value of the specified header as a String.
   * If the header was not supplied in the request then null is
   * returned. Note that the name parameter is case insensitive.
   *
   * @param name Name of the header whose value is to be retrieved.
   *
   * @return Value of the specified header.
   *
   */
  String getHeader(String name);

  /**
   * Method to return all of the specified header's values
   * as a {@link String} {@link Iterator}.
   * <p>
   * If the request submitter added multiple headers with the
   * same name, then this method will return values for each
   * occurrence.
   * <p>
   * Note that the name parameter is case insensitive.
   *
   * @param name Name of the header whose value is to be retrieved.
   *
   */
  Iterator getHeaders(String name);

  /**
   * Method to return an iterator over all of the header names found
   * in the request for this file item.
   */
  Iterator getHeaderNames();

}
