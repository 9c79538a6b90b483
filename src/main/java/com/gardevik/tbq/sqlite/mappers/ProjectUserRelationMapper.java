/*
 * Declares access to ProjectUserRelation rows linking projects and users, listed from either side,
 * fetched singly for one pair, and bulk-deleted by project or user.
 */
package com.gardevik.tbq.sqlite.mappers;

import com.gardevik.tbq.sqlite.domain.ProjectUserRelation;

import java.util.List;

public interface ProjectUserRelationMapper {

    List<ProjectUserRelation> findAll();

    ProjectUserRelation find(Integer id);

    List<ProjectUserRelation> findAllByProjectId(Integer projectId);

    List<ProjectUserRelation> findAllByUserId(Integer userId);

    /**
     * One relation for a given project and user pair, not a list.
     */
    ProjectUserRelation findByProjectIdAndUserId(Integer projectId, Integer userId);

    void insert(ProjectUserRelation projectUserRelation);

    void delete(Integer id);

    void update(ProjectUserRelation projectUserRelation);

    void deleteByProjectID(Integer projectID);

    void deleteByUserID(Integer userID);
}
