/*
 * Tells what the requesting browser supports, such as base64 image decoding.
 */
package com.fr.stable.web;

public interface BrowserProvider {
    boolean supportIMAGEBase64Decode();
}
