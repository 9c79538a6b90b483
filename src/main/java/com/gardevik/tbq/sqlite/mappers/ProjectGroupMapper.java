/*
 * Declares reads and writes for ProjectGroup records, fetched singly by group name or group id, or
 * listed all together.
 */
package com.gardevik.tbq.sqlite.mappers;

import com.gardevik.tbq.sqlite.domain.ProjectGroup;

import java.util.List;

public interface ProjectGroupMapper {

    List<ProjectGroup> findAll();

    ProjectGroup findByName(String groupName);

    ProjectGroup findByGroupId(Integer groupId);

    void insert(ProjectGroup projectGroup);

    void delete(Integer id);

    void update(ProjectGroup projectGroup);
}
