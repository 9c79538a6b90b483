/*
 * Joins an email and product type into one client id with "&&", and splits it back apart.
 */
package com.gardevik.tbq.utils;

public class TBQUtils {

    public static String[] splitClientId(String clientId) {
        return clientId.split("&&");
    }

    public static String getClientId(String email, String productType) {
       return email + "&&" + productType;
    }
}
