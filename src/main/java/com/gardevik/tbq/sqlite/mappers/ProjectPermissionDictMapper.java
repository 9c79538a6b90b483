/*
 * Declares reads and insert for ProjectPermissionDict entries; findAll returns them in a Map keyed
 * by Integer.
 */
package com.gardevik.tbq.sqlite.mappers;

import com.gardevik.tbq.sqlite.domain.ProjectPermissionDict;

import java.util.Map;

public interface ProjectPermissionDictMapper {

    Map<Integer, ProjectPermissionDict> findAll();

    ProjectPermissionDict find(Integer id);

    void insert(ProjectPermissionDict projectPermissionDict);
}
