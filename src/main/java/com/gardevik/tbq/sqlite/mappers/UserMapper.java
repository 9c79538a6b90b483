/*
 * Declares access to User records by id, email, role, login flag or project, with single and
 * whole-table writes.
 */
package com.gardevik.tbq.sqlite.mappers;

import com.gardevik.tbq.sqlite.domain.User;

import java.util.List;

public interface UserMapper {

    List<User> findAll();

    List<User> findAllNoDelete();

    User find(Integer userId);

    List<User> findAllByRoleId(Integer roleId);

    List<User> findAllByLogin(Boolean isLogin);

    List<User> findByProjectID(Integer projectID);

    User findByEmail(String email);

    User findByEmailWithDeleted(String email);

    void insert(User user);

    void delete(Integer userId);

    /**
     * Removes every user, unlike delete, which takes one userId.
     */
    void deleteAll();

    void update(User user);
}
