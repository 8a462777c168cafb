package com.selbetix.sdk.webserver.parser;

/**
 * This interface provides access to HTTP header information as
 * sent by the client.
 */
public interface FileItemHeadersSupport {

    /**
     * Returns the file item headers.
     *
     * @return The file items headers.
     */
    FileItemHeaders getHeaders();

    /**
     * Sets the file item headers.
     *
     * @param headers The file items headers.
     */
    void setHeaders(FileItemHeaders headers);

}
