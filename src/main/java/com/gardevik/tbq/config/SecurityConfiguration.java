/*
 * Sets up Spring Security for the web app. Users are loaded through DomainUserDetailsService and
 * their passwords are checked with BCrypt, and the request rules decide which paths need HTTP
 * Basic.
 */
package com.gardevik.tbq.config;

import com.gardevik.tbq.security.DomainUserDetailsService;

import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

/**
 * The web API asks for HTTP Basic credentials, checked by DomainUserDetailsService: the user name
 * is "login||password" and the password the same password. The desktop clients' endpoints stay
 * open.
 */
@Configuration
@EnableWebSecurity
public class SecurityConfiguration extends WebSecurityConfigurerAdapter {

	private final DomainUserDetailsService userDetailsService;

	public SecurityConfiguration(DomainUserDetailsService userDetailsService) {
		this.userDetailsService = userDetailsService;
	}

	@Override
	protected void configure(AuthenticationManagerBuilder auth) throws Exception {
		// The password the service hands back is compared as a BCrypt hash against the one the
		// request sends.
		auth.userDetailsService(userDetailsService).passwordEncoder(new BCryptPasswordEncoder());
	}

	@Override
	protected void configure(HttpSecurity http) throws Exception {
		http.csrf().disable()
			.sessionManagement().sessionCreationPolicy(SessionCreationPolicy.STATELESS)
			.and().authorizeRequests()
			.antMatchers("/v2/api/**").authenticated()
			.anyRequest().permitAll()
			.and().httpBasic();
	}
}
