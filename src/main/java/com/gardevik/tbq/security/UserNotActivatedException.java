package com.gardevik.tbq.security;

import org.springframework.security.core.AuthenticationException;

/**
 * Thrown when a web user cannot be authenticated or is not allowed in.
 */
public class UserNotActivatedException extends AuthenticationException {

	private static final long serialVersionUID = 1L;

	public UserNotActivatedException(String message) {
		super(message);
	}
}
