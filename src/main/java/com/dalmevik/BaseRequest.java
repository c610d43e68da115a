/*
 * Declares one public constant holding the base URL for server requests.
 */
package com.dalmevik;

public class BaseRequest {

    public static final String BASE_URL = "https://sunsalon.example/";
}
