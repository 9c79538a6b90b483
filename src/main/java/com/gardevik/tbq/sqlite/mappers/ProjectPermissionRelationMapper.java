/*
 * Declares access to ProjectPermissionRelation rows linking a project-user id to a project
 * permission id, queried by either or both and bulk-deleted by either.
 */
package com.gardevik.tbq.sqlite.mappers;

import com.gardevik.tbq.sqlite.domain.ProjectPermissionRelation;

import java.util.List;

public interface ProjectPermissionRelationMapper {

    List<ProjectPermissionRelation> findAll();

    ProjectPermissionRelation find(Integer id);

    List<ProjectPermissionRelation> findAllByProjectUserId(Integer projectUserId);

    /**
     * Returns a single relation for one project-user and permission pair.
     */
    ProjectPermissionRelation findByProjectUserIdAndProjectPermissionID(Integer projectUserId, Integer projectPermissionId);

    void insert(ProjectPermissionRelation projectPermissionRelation);

    void delete(Integer id);

    void update(ProjectPermissionRelation projectPermissionRelation);

    void deleteByProjectUserID(Integer projectUserID);

    void deleteByProjectPermissionID(Integer projectPermissionID);
}
