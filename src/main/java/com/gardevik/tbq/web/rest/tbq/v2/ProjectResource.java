/*
 * REST endpoints under /v2/api/projects for listing, counting, paging and fetching projects
 * through ProjectService. A POST hands a project guid to BackUpConfiguration for backup. The paged
 * endpoint takes a 1-based page number in offset and converts it to a row offset before querying.
 */
package com.gardevik.tbq.web.rest.tbq.v2;

import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.config.BackUpConfiguration;
import com.gardevik.tbq.sqlite.domain.Project;
import com.gardevik.tbq.sqlite.services.ProjectService;

import java.util.List;

import javax.validation.Valid;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/v2/api/projects")
public class ProjectResource {
    private final BackUpConfiguration backUpConfiguration;
    private final ProjectService projectService;
    /**
     * Request body for backup; the JSON field name must be projectguid.
     */
    public static class ProjectGuid {
        public String projectguid;
    }
    public ProjectResource(ProjectService projectService, BackUpConfiguration backUpConfiguration) {
        this.projectService = projectService;
        this.backUpConfiguration = backUpConfiguration;
    }

    @Timed
    @GetMapping("")
    public ResponseEntity<List<Project>> getProjects() {
        return ResponseEntity.ok().body(projectService.findAll());
    }

    @Timed
    @PostMapping("/backup")
    public void backup(@Valid @RequestBody ProjectGuid projectguid) {
        this.backUpConfiguration.backUpProject(projectguid.projectguid);
    }

    @Timed
    @GetMapping("/count")
    public ResponseEntity<Integer> getProjectsCount() {
        return ResponseEntity.ok().body(projectService.getCount());
    }

    @Timed
    @GetMapping("/byPage")
    public ResponseEntity<List<Project>> getProjectsByPage(@RequestParam String sortField, int offset, int pageSize) {
        // offset is a page number: page 3 with pageSize 20 becomes row offset (3-1)*20 = 40. Page
        // 1 gives 0, and page 0 gives a negative offset.
        return ResponseEntity.ok().body(projectService.findByPage(sortField, (offset - 1) * pageSize, pageSize));
    }

    @Timed
    @GetMapping("/{id}")
    public ResponseEntity<?> getProjectById(@PathVariable(required = true) Integer id) {
        Project p = projectService.find(id);
        if (p == null) {
            // An unknown id answers 404 with no body.
            return ResponseEntity.notFound().build();
        } else {
            return ResponseEntity.ok().body(p);
        }
    }
}
