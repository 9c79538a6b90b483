/*
 * Authenticates a login whose username field carries both the login and the password, joined by
 * "||". A configured admin password yields the ADMIN and USER roles locally. Every other login is
 * checked through SLLoginService.webLogin and then against the local user table, and only role ID
 * 1 gets USER. Each success stores a UserDTO in userCache under the login and returns a Spring
 * Security User holding a BCrypt hash of the given password. Every failure, including not-found,
 * reaches the caller as UserNotActivatedException.
 */
package com.gardevik.tbq.security;

import com.alibaba.fastjson.JSONObject;
import com.gardevik.tbq.service.dto.UserDTO;
import com.gardevik.tbq.sqlite.domain.User;
import com.gardevik.tbq.sqlite.services.UserService;
import com.gardevik.tbq.web.rest.tbq.v1.SLLoginService;
import com.google.common.base.Objects;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Authenticate a user from the database.
 */
@Component("userDetailsService")
public class DomainUserDetailsService implements UserDetailsService {

    private final Logger log = LoggerFactory.getLogger(DomainUserDetailsService.class);

    /**
     * Separator inside the username. Only the first occurrence splits, so "bob||a||b" gives the
     * password "a||b".
     */
    private final static String SPLIT="||";

    private SLLoginService sLLoginService;

    public DomainUserDetailsService(SLLoginService sLLoginService) {
        this.sLLoginService = sLLoginService;
    }

    /**
     * Concurrent map keyed by login and overwritten on each successful login; other components
     * reach it through getUserCache.
     */
    private Map<String,UserDTO> userCache=new ConcurrentHashMap<String,UserDTO>();

    // the back-office admin's password; with none set there is no admin login
    @Value("${tbq.admin-password:}")
    private String adminPassword;

    public Map<String, UserDTO> getUserCache() {
        return userCache;
    }

    @Transactional
    @Override
    public UserDetails loadUserByUsername(final String loginAndPass) {
        String login= null;
        String password=null;

        int position=loginAndPass.indexOf(SPLIT);
        // position > 0 requires a non-empty login. "bob||pw" gives position 3, login "bob" and
        // password "pw". "||pw", or a string without "||", leaves both values null.
        if(position>0){
            login=loginAndPass.substring(0,position);
            password= loginAndPass.substring(position+SPLIT.length(), loginAndPass.length());
        }
        log.debug("Authenticating {}", login);

        if (Objects.equal(login,null)|| Objects.equal(password,null)) {
            throw new UserNotActivatedException("User " + login + " was not activated");
        }

        JSONObject userJSONObject=null;
        try {
            // 后台管理员账号登陆
            if("admin".equals(login) && !adminPassword.isEmpty() && adminPassword.equals(password)){
                User user=new User();
                user.setEmail(login);
                List<GrantedAuthority> grantedAuthorities = new ArrayList<>();
                grantedAuthorities.add(new GrantedAuthority() {
                    private static final long serialVersionUID = 1L;

                    @Override
                    public String getAuthority() {
                        return AuthoritiesConstants.ADMIN;
                    }
                });
                grantedAuthorities.add(new GrantedAuthority() {
                    private static final long serialVersionUID = 1L;

                    @Override
                    public String getAuthority() {
                        return AuthoritiesConstants.USER;
                    }
                });

                // The cached DTO lists the same two roles as the granted authorities.
                userCache.put(login,new UserDTO(user,new String[]{AuthoritiesConstants.ADMIN,
                        AuthoritiesConstants.USER}));
                BCryptPasswordEncoder bCryptPasswordEncoder= new BCryptPasswordEncoder();
                // The returned User holds a fresh BCrypt hash of the submitted password, so a
                // BCrypt match against it succeeds for that same input.
                password=bCryptPasswordEncoder.encode(password);
                return new org.springframework.security.core.userdetails.User(login, password, grantedAuthorities);
            }else{
                // 正常账号登陆
                userJSONObject=sLLoginService.webLogin(login,password);
                // Status codes 1 and 204 count as success. getInteger yields null for a missing
                // statuscode, and unboxing that null throws, which the catch turns into
                // UserNotActivatedException.
                if(userJSONObject.getInteger("statuscode")==1 ||
                        userJSONObject.getInteger("statuscode")==204){
                    // check if user is in database
                    UserService userService = new UserService();
                    User user = userService.findByEmail(login);

                    List<GrantedAuthority> grantedAuthorities = new ArrayList<>();
                    // Only role ID 1 is accepted; any other role ends as not found.
                    if (user.getRoleID()==1) {
                        grantedAuthorities.add(new GrantedAuthority() {
                            private static final long serialVersionUID = 1L;

                            @Override
                            public String getAuthority() {
                                return AuthoritiesConstants.USER;
                            }
                        });
                        // cache user
                        userCache.put(login,new UserDTO(user,new String[]{AuthoritiesConstants.USER}));
                        BCryptPasswordEncoder bCryptPasswordEncoder= new BCryptPasswordEncoder();
                        password=bCryptPasswordEncoder.encode(password);
                        return new org.springframework.security.core.userdetails.User(login, password, grantedAuthorities);

                    } else {
                        throw new UsernameNotFoundException("User " + login + " was not found in the database");
                    }
                }
                throw new UsernameNotFoundException("User " + login + " was not found in the database");
            }
        }catch (Exception e){
            // Also catches the UsernameNotFoundException thrown above, so callers see only this
            // exception type for every failure.
            throw new UserNotActivatedException("User " + login + " was not activated");
        }
    }
}
