package com.gardevik.tbq.service.dto;

import com.gardevik.tbq.sqlite.domain.User;

/**
 * A logged-in web user with the authorities it was given.
 */
public class UserDTO {
	private final User user;
	private final String[] authorities;

	public UserDTO(User user, String[] authorities) {
		this.user = user;
		this.authorities = authorities;
	}

	public User getUser() {
		return user;
	}

	public String[] getAuthorities() {
		return authorities;
	}
}
