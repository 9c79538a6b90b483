/*
 * Read-only access to RolePermissionDict entries, all at once as an Integer-keyed Map or one by
 * id.
 */
package com.gardevik.tbq.sqlite.mappers;

import com.gardevik.tbq.sqlite.domain.RolePermissionDict;

import java.util.Map;

public interface RolePermissionDictMapper {

    Map<Integer, RolePermissionDict> findAll();

    RolePermissionDict find(Integer id);
}
