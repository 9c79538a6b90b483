/*
 * Declares access to ProjectGroupRelation rows pairing a project id with a group id, queryable
 * from either side or by both.
 */
package com.gardevik.tbq.sqlite.mappers;

import com.gardevik.tbq.sqlite.domain.ProjectGroupRelation;

import java.util.List;

public interface ProjectGroupRelationMapper {

    List<ProjectGroupRelation> findAllByGroupId(Integer groupId);

    List<ProjectGroupRelation> findAll();

    List<ProjectGroupRelation> findAllByProjectId(Integer projectId);

    /**
     * Returns a list even for a fixed project and group pair, so any repeated pairing comes back
     * as several elements.
     */
    List<ProjectGroupRelation> findByProjectIdAndgroupId(Integer projectId, Integer groupId);

    void insert(ProjectGroupRelation projectGroupRelation);

    void delete(Integer id);

    void update(ProjectGroupRelation projectGroupRelation);

    /**
     * Bulk deletes from either side of the pairing.
     */
    void deleteByProjectID(Integer projectID);

    void deleteByGroupID(Integer groupID);
}
