/*
 * Declares reads and writes for Project records, found by Integer id, description, type, owning
 * user or a pguid string in three roles, plus paged listing.
 */
package com.gardevik.tbq.sqlite.mappers;

import com.gardevik.tbq.sqlite.domain.Project;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ProjectMapper {

    List<Project> findAll();

    List<Project> findAllByUserId(Integer userId);

    List<Project> findAllByType(String type);

    Project find(Integer id);

    Project findByDescription(String description);

    List<Project> findByOriginalProjectGUID(String pguid);

    Project findByProjectGUID(String pguid);

    Project findByAddendumProjectGUID(String pguid);

    void insert(Project project);

    void delete(Integer id);

    void update(Project project);

    //分页查找
    List<Project> findByPage(String description, int start, int pageSize);

    /**
     * Takes no description filter, so it counts all rows; with findByPage, 45 rows at pageSize 20
     * fill three pages, the last holding 5.
     */
    int getCount();

    void updateProjectInfo(@Param("projectInfo") String projectInfo, @Param("guid") String pguid);

    Project findByDescriptionAndfilterType(@Param("description") String description, @Param("type") String filterType);
}
