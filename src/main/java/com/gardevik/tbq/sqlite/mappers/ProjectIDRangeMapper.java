/*
 * Declares access to ProjectIDRange records; per project a caller may list all, or fetch a single
 * record for a user ID or for a String client ID.
 */
package com.gardevik.tbq.sqlite.mappers;

import com.gardevik.tbq.sqlite.domain.ProjectIDRange;

import java.util.List;

public interface ProjectIDRangeMapper {

    List<ProjectIDRange> findAll();

    List<ProjectIDRange> findByProjectID(Integer projectID);

    ProjectIDRange findByProjectUserID(Integer projectID, Integer userID);

    ProjectIDRange findByProjectClientID(Integer projectID, String clientID);

    void insert(ProjectIDRange projectIDRange);

    void delete(Integer id);

    void update(ProjectIDRange projectIDRange);

    /**
     * Bulk deletes by project or by user; there is no client-keyed delete.
     */
    void deleteByProjectID(Integer projectID);

    void deleteByUserID(Integer userID);
}
