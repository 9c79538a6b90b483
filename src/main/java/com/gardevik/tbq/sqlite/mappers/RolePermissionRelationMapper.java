/*
 * Declares access to RolePermissionRelation rows linking a role id to a permission dictionary id,
 * with single-pair lookup and bulk deletes from either side.
 */
package com.gardevik.tbq.sqlite.mappers;

import com.gardevik.tbq.sqlite.domain.RolePermissionRelation;

import java.util.List;

public interface RolePermissionRelationMapper {

    List<RolePermissionRelation> findAll();

    RolePermissionRelation find(Integer id);

    List<RolePermissionRelation> findAllByRoleId(Integer roleId);

    RolePermissionRelation findByRoleIdAndPermissionDictId(Integer roleId, Integer permissionDictId);

    void insert(RolePermissionRelation rolePermissionRelation);

    void delete(Integer id);

    void update(RolePermissionRelation rolePermissionRelation);

    void deleteByRoleID(Integer roleID);

    void deleteByRolePermissionID(Integer rolePermissionID);

    /**
     * Takes no argument, so it applies to users as a whole rather than to a chosen role.
     */
    void updateAllUsers();
}
