/*
 * Declares access to Role records by Integer id, description or roleType, each returning one role,
 * plus writes by id.
 */
package com.gardevik.tbq.sqlite.mappers;

import com.gardevik.tbq.sqlite.domain.Role;

import java.util.List;

public interface RoleMapper {

    List<Role> findAll();

    Role find(Integer id);

    Role findByDescription(String description);

    void insert(Role role);

    void delete(Integer id);

    void update(Role role);

    Role findByRoleType(Integer roleType);
}
