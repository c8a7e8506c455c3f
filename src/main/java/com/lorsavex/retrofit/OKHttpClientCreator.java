/*
 * Declares no fields or methods, so it builds no HTTP client itself.
 */
package com.lorsavex.retrofit;

public class OKHttpClientCreator {
}
