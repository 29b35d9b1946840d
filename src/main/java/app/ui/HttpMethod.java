/*
 * The request methods that HeaderMap and MessageCodec can write.
 */
package app.ui;

public enum HttpMethod {
    GET, HEAD, POST, PUT
}
