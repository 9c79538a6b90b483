/*
 * Declares access to ProjectLog entries, listed overall, per project or per user within a project,
 * with single-id writes and bulk deletes by project or user.
 */
package com.gardevik.tbq.sqlite.mappers;

import com.gardevik.tbq.sqlite.domain.ProjectLog;

import java.util.List;

public interface ProjectLogMapper {

    List<ProjectLog> findAll();

    List<ProjectLog> findByProjectID(Integer projectID);

    List<ProjectLog> findByProjectUserID(Integer projectID, Integer userID);

    void insert(ProjectLog projectLog);

    void delete(Integer id);

    void update(ProjectLog projectLog);

    void deleteByProjectID(Integer projectID);

    void deleteByUserID(Integer userID);
}
