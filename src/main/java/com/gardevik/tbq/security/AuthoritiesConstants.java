/*
 * Role names granted as Spring Security authorities; the class only holds constants and cannot be
 * instantiated.
 */
package com.gardevik.tbq.security;

public final class AuthoritiesConstants {

    public static final String ADMIN = "ROLE_ADMIN";

    public static final String USER = "ROLE_USER";

    public static final String SUPER = "ROLE_SUPER";

    public static final String ANONYMOUS = "ROLE_ANONYMOUS";

    private AuthoritiesConstants() {
    }
}
