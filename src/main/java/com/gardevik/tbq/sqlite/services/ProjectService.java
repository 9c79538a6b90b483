/*
 * Reads and writes project records through MyBatis sessions from TBQBatisSqlSessionFactory,
 * opening one read or write session per public call and releasing it in a finally block. The
 * full-detail lookups load project rows with ProjectMapper and pass each one to initProject, which
 * fills the project's per-user permission map and role-grade map from the user and relation
 * tables. insert, update and delete change the project row and its relation rows inside one write
 * session and commit once at the end. getRootGuid and getMaxInternalVersionNo follow parent links,
 * first from the AdditionalInfo JSON and then from the addendum GUID, to group projects into
 * families and hand out the next internal version number.
 */
package com.gardevik.tbq.sqlite.services;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gardevik.tbq.common.TBQServiceConsts;
import com.gardevik.tbq.sqlite.domain.Project;
import com.gardevik.tbq.sqlite.domain.ProjectGroup;
import com.gardevik.tbq.sqlite.domain.ProjectPermissionDict;
import com.gardevik.tbq.sqlite.domain.ProjectPermissionRelation;
import com.gardevik.tbq.sqlite.domain.ProjectUserRelation;
import com.gardevik.tbq.sqlite.domain.User;
import com.gardevik.tbq.sqlite.mappers.CheckOutInfoMapper;
import com.gardevik.tbq.sqlite.mappers.ProjectGroupRelationMapper;
import com.gardevik.tbq.sqlite.mappers.ProjectMapper;
import com.gardevik.tbq.sqlite.mappers.ProjectPermissionDictMapper;
import com.gardevik.tbq.sqlite.mappers.ProjectPermissionRelationMapper;
import com.gardevik.tbq.sqlite.mappers.ProjectUserRelationMapper;
import com.gardevik.tbq.sqlite.mappers.UserMapper;
import com.gardevik.tbq.sqlite.util.TBQBatisSqlSessionFactory;
import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.ibatis.session.SqlSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class ProjectService {

    private Logger logger = LoggerFactory.getLogger(getClass());


    /**
     * Returns the projects the mapper matches for this user ID, each enriched by initProject. All
     * mappers come from the same read session, so the enrichment queries run inside it, and the
     * session is released even if one of them throws.
     */
    public List<Project> findAllByUserId(Integer userId) {
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
        try {
            ProjectMapper projectMapper = sqlSession.getMapper(ProjectMapper.class);
            UserMapper userMapper = sqlSession.getMapper(UserMapper.class);
            ProjectPermissionRelationMapper projectPermissionRelationMapper = sqlSession.getMapper(ProjectPermissionRelationMapper.class);
            ProjectUserRelationMapper projectUserRelationMapper = sqlSession.getMapper(ProjectUserRelationMapper.class);
            ProjectPermissionDictMapper projectPermissionDictMapper = sqlSession.getMapper(ProjectPermissionDictMapper.class);
            List<Project> projects = projectMapper.findAllByUserId(userId);
            for (Project project : projects) {
                initProject(userMapper, projectPermissionRelationMapper, projectUserRelationMapper, projectPermissionDictMapper, project);
            }
            return projects;
        } finally {
            TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
        }
    }

    /**
     * Builds two maps keyed by User: permissions maps each dictionary entry to its stored integer
     * value, and userGrade maps each user to the relation's role grade ID. A relation whose user
     * lookup returns null is skipped, so that user appears in neither map. For example, relations
     * for users 5 and 7 where user 7 has no row give maps holding only user 5. If two relations
     * resolve to equal User keys, the later one overwrites the earlier in both maps.
     */
    private void initProject(UserMapper userMapper, ProjectPermissionRelationMapper projectPermissionRelationMapper, ProjectUserRelationMapper projectUserRelationMapper, ProjectPermissionDictMapper projectPermissionDictMapper, Project project) {
        Map<User, Map<ProjectPermissionDict, Integer>> permissions = new HashMap<>();
        Map<User, Integer> userGrade = new HashMap<>();
        List<ProjectUserRelation> purs = projectUserRelationMapper.findAllByProjectId(project.getID());
        for (ProjectUserRelation pur : purs) {
            User u = userMapper.find(pur.getUserID());
            if (u != null) {
                // Permission rows hang off the project-user relation ID, not the user ID, so each
                // relation gets its own permission set.
                List<ProjectPermissionRelation> pprs = projectPermissionRelationMapper.findAllByProjectUserId(pur.getID());
                Map<ProjectPermissionDict, Integer> ppds = new HashMap<>();
                for (ProjectPermissionRelation ppr : pprs) {
                    ProjectPermissionDict ppd = projectPermissionDictMapper.find(ppr.getProjectPermissionID());
                    ppds.put(ppd, ppr.getPermission());
                }
                permissions.put(u, ppds);
                userGrade.put(u, pur.getRoleGradeID());
            }
        }
        // Both maps replace whatever the project object held, so the caller sees only what the
        // current rows describe.
        project.setPermissions(permissions);
        project.setUserGrade(userGrade);
    }

    /**
     * Same enrichment as findAllByUserId, but the rows come from the mapper's filter on the type
     * string.
     */
    public List<Project> findAllByType(String type) {
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
        try {
            ProjectMapper projectMapper = sqlSession.getMapper(ProjectMapper.class);
            UserMapper userMapper = sqlSession.getMapper(UserMapper.class);
            ProjectPermissionRelationMapper projectPermissionRelationMapper = sqlSession.getMapper(ProjectPermissionRelationMapper.class);
            ProjectUserRelationMapper projectUserRelationMapper = sqlSession.getMapper(ProjectUserRelationMapper.class);
            ProjectPermissionDictMapper projectPermissionDictMapper = sqlSession.getMapper(ProjectPermissionDictMapper.class);
            List<Project> projects = projectMapper.findAllByType(type);
            for (Project project : projects) {
                initProject(userMapper, projectPermissionRelationMapper, projectUserRelationMapper, projectPermissionDictMapper, project);
            }
            return projects;
        } finally {
            TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
        }
    }

    /**
     * Enriches every project. The query count grows with the data: per project there is one
     * relation query, and per relation one user query, one permission-relation query and one
     * dictionary query per permission. For example, 10 projects with 3 users holding 4 permissions
     * each cost 1 + 10 × (1 + 3 × (2 + 4)) = 191 queries.
     */
    public List<Project> findAll() {
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
        try {
            ProjectMapper projectMapper = sqlSession.getMapper(ProjectMapper.class);
            UserMapper userMapper = sqlSession.getMapper(UserMapper.class);
            ProjectPermissionRelationMapper projectPermissionRelationMapper = sqlSession.getMapper(ProjectPermissionRelationMapper.class);
            ProjectUserRelationMapper projectUserRelationMapper = sqlSession.getMapper(ProjectUserRelationMapper.class);
            ProjectPermissionDictMapper projectPermissionDictMapper = sqlSession.getMapper(ProjectPermissionDictMapper.class);
            List<Project> projects = projectMapper.findAll();
            for (Project project : projects) {
                initProject(userMapper, projectPermissionRelationMapper, projectUserRelationMapper, projectPermissionDictMapper, project);
            }
            return projects;
        } finally {
            TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
        }
    }

    /**
     * Returns null when no project has this GUID; initProject runs only on a found row.
     */
    public Project getPermissionByGUID(String projectGUID) {
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
        try {
            ProjectMapper projectMapper = sqlSession.getMapper(ProjectMapper.class);
            UserMapper userMapper = sqlSession.getMapper(UserMapper.class);
            ProjectPermissionRelationMapper projectPermissionRelationMapper = sqlSession.getMapper(ProjectPermissionRelationMapper.class);
            ProjectUserRelationMapper projectUserRelationMapper = sqlSession.getMapper(ProjectUserRelationMapper.class);
            ProjectPermissionDictMapper projectPermissionDictMapper = sqlSession.getMapper(ProjectPermissionDictMapper.class);
            Project project = projectMapper.findByProjectGUID(projectGUID);
            if (project != null) {
                initProject(userMapper, projectPermissionRelationMapper, projectUserRelationMapper, projectPermissionDictMapper, project);
            }
            return project;
        } finally {
            TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
        }
    }

    /**
     * Looks the project up by ID and enriches it; returns null, unenriched, when no row matches.
     */
    public Project find(Integer ID) {
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
        try {
            ProjectMapper projectMapper = sqlSession.getMapper(ProjectMapper.class);
            UserMapper userMapper = sqlSession.getMapper(UserMapper.class);
            ProjectPermissionRelationMapper projectPermissionRelationMapper = sqlSession.getMapper(ProjectPermissionRelationMapper.class);
            ProjectUserRelationMapper projectUserRelationMapper = sqlSession.getMapper(ProjectUserRelationMapper.class);
            ProjectPermissionDictMapper projectPermissionDictMapper = sqlSession.getMapper(ProjectPermissionDictMapper.class);

            Project project = projectMapper.find(ID);
            if (project != null) {
                initProject(userMapper, projectPermissionRelationMapper, projectUserRelationMapper, projectPermissionDictMapper, project);
            }
            return project;

        } finally {
            TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
        }
    }

    /**
     * 根据项目描述查找项目
     *
     * @param description 项目描述
     * @return 查到的项目
     */
    public Project findByDescription(String description) {
        // Returns the mapper row as is, without initProject, so this method does not fill the
        // permissions and userGrade maps.
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
        try {
            ProjectMapper projectMapper = sqlSession.getMapper(ProjectMapper.class);
            return projectMapper.findByDescription(description);
        } finally {
            TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
        }
    }


    /**
     * Returns plain rows with no permission or grade enrichment.
     */
    public List<Project> findByOriginalProjectGUID(String originalProjectGUID) {
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
        try {
            ProjectMapper projectMapper = sqlSession.getMapper(ProjectMapper.class);
            return projectMapper.findByOriginalProjectGUID(originalProjectGUID);
        } finally {
            TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
        }
    }

    /**
     * The caller must pass a GUID that exists, because the lookup result is dereferenced with no
     * null check and a missing project throws NullPointerException.
     */
    public Integer getProjectId(String projectGUID) {
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
        try {
            ProjectMapper projectMapper = sqlSession.getMapper(ProjectMapper.class);
            Project project = projectMapper.findByProjectGUID(projectGUID);
            return project.getID();
        } finally {
            TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
        }
    }

    /**
     * Matches getPermissionByGUID step for step: a GUID lookup, enrichment only for a found row,
     * and null otherwise.
     */
    public Project findByProjectGUID(String projectGUID) {
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
        try {
            ProjectMapper projectMapper = sqlSession.getMapper(ProjectMapper.class);
            UserMapper userMapper = sqlSession.getMapper(UserMapper.class);
            ProjectPermissionRelationMapper projectPermissionRelationMapper = sqlSession.getMapper(ProjectPermissionRelationMapper.class);
            ProjectUserRelationMapper projectUserRelationMapper = sqlSession.getMapper(ProjectUserRelationMapper.class);
            ProjectPermissionDictMapper projectPermissionDictMapper = sqlSession.getMapper(ProjectPermissionDictMapper.class);
            Project project = projectMapper.findByProjectGUID(projectGUID);
            if (project != null) {
                initProject(userMapper, projectPermissionRelationMapper, projectUserRelationMapper, projectPermissionDictMapper, project);
            }
            return project;
        } finally {
            TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
        }
    }

    /**
     * Climbs the addendum chain, appending each project found, nearest first. It stops when a
     * lookup returns null or the found project has no addendum GUID. For example, if C points to B
     * and B points to A, then findParent starting at B adds B and then A.
     */
    private void findParent(ProjectMapper projectMapper, String addendumProjectGUID, List<Project> projects) {
        Project project = projectMapper.findByProjectGUID(addendumProjectGUID);
        if (project != null) {
            projects.add(project);
            if (project.getAddendumProjectGUID() != null) {
                findParent(projectMapper, project.getAddendumProjectGUID(), projects);
            }
        }
    }

    /**
     * Descends with findByAddendumProjectGUID, which yields a single project, so only one child is
     * followed at each level. Starting at A in the chain A ← B ← C, it adds B and then C.
     */
    private void findChildren(ProjectMapper projectMapper, String projectGUID, List<Project> projects) {
        Project project = projectMapper.findByAddendumProjectGUID(projectGUID);
        if (project != null) {
            projects.add(project);
            findChildren(projectMapper, project.getProjectGUID(), projects);
        }
    }

    /**
     * The result holds the ancestors, nearest first, followed by the descendants, nearest first,
     * and never the given project itself. For B in A ← B ← C the result is [A, C]. The list is
     * filled while the session is open and returned after it is released.
     */
    public List<Project> findRelatedProjectsByProjectGUID(Project project) {
        List<Project> projects = Lists.newArrayList();
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
        try {
            ProjectMapper projectMapper = sqlSession.getMapper(ProjectMapper.class);

            findParent(projectMapper, project.getAddendumProjectGUID(), projects);

            findChildren(projectMapper, project.getProjectGUID(), projects);
        } finally {
            TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
        }
        return projects;
    }


    /**
     * Writes the whole project object through ProjectMapper.update, not just a name field, and
     * commits before the session is handed back.
     */
    public void renameProject(Project newproject) {
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
        try {
            ProjectMapper projectMapper = sqlSession.getMapper(ProjectMapper.class);
            projectMapper.update(newproject);
            sqlSession.commit();
        } finally {
            TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
        }
    }

    /**
     * Inserts the project row, then one user relation per permissions key, then one permission
     * relation per dictionary entry of that user. project.getID() and projectUserRelation.getID()
     * are read after their inserts, so the child rows take whatever IDs those objects carry at
     * that point. When permissions is null, only the project row is written. A single commit
     * covers every row.
     */
    public void insert(Project project) {
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
        try {
            ProjectMapper projectMapper = sqlSession.getMapper(ProjectMapper.class);
            ProjectUserRelationMapper projectUserRelationMapper = sqlSession.getMapper(ProjectUserRelationMapper.class);
            ProjectPermissionRelationMapper projectPermissionRelationMapper = sqlSession.getMapper(ProjectPermissionRelationMapper.class);


            projectMapper.insert(project);

            Map<User, Map<ProjectPermissionDict, Integer>> permissions = project.getPermissions();
            if (permissions != null) {
                for (Map.Entry<User, Map<ProjectPermissionDict, Integer>> per : permissions.entrySet()) {
                    User user = per.getKey();
                    // Unboxing into int means each User key must carry a non-null ID, or a
                    // NullPointerException aborts the insert before the commit.
                    int userid = user.getID();
                    ProjectUserRelation projectUserRelation = new ProjectUserRelation();
                    projectUserRelation.setProjectID(project.getID());
                    projectUserRelation.setUserID(userid);
                    // getUserGrade() must be non-null whenever permissions is; a user absent from
                    // it gets null from Map.get.
                    projectUserRelation.setRoleGradeID(project.getUserGrade().get(user));
                    projectUserRelationMapper.insert(projectUserRelation);
                    Map<ProjectPermissionDict, Integer> perms = per.getValue();
                    for (Map.Entry<ProjectPermissionDict, Integer> perm : perms.entrySet()) {
                        ProjectPermissionRelation projectPermissionRelation = new ProjectPermissionRelation();
                        projectPermissionRelation.setProjectUserID(projectUserRelation.getID());
                        projectPermissionRelation.setProjectPermissionID(perm.getKey().getID());
                        projectPermissionRelation.setPermission(perm.getValue());
                        projectPermissionRelationMapper.insert(projectPermissionRelation);
                    }
                }
            }
            sqlSession.commit();
        } finally {
            TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
        }
    }

    /**
     * Counts rows through the mapper in a read session.
     */
    public int getCount() {
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
        try {
            ProjectMapper projectMapper = sqlSession.getMapper(ProjectMapper.class);
            return projectMapper.getCount();
        } finally {
            TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
        }
    }

    /**
     * Passes sortField, offset and pageSize unchanged to the mapper and returns plain rows without
     * enrichment.
     */
    public List<Project> findByPage(String sortField, int offset, int pageSize) {
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
        try {
            ProjectMapper projectMapper = sqlSession.getMapper(ProjectMapper.class);
            return projectMapper.findByPage(sortField, offset, pageSize);
        } finally {
            TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
        }
    }

    /**
     * Holds the shared ProjectGroup.lock monitor for the whole delete, so it cannot interleave
     * with other code synchronized on that object. Dependent rows go first, in order: check-out
     * info, ID ranges, logs, user relations and group relations, and the project row goes last.
     * All of them share one write session and one commit.
     */
    public void delete(Integer ID) {
        // 同步处理锁
        synchronized (ProjectGroup.lock) {
            SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
            try {
                // The helper services are created directly and handed this write session, so their
                // deletes join the single commit below.
                CheckOutInfoService cos = new CheckOutInfoService();
                cos.deleteByProjectID(sqlSession, ID);

                ProjectIDRangeService pidrs = new ProjectIDRangeService();
                pidrs.deleteByProjectID(sqlSession, ID);

                ProjectLogService pls = new ProjectLogService();
                pls.deleteByProjectID(sqlSession, ID);

                ProjectUserRelationService purs = new ProjectUserRelationService();
                purs.deleteByProjectID(sqlSession, ID);


                ProjectGroupRelationMapper projectGroupRelationMapper = sqlSession.getMapper(ProjectGroupRelationMapper.class);
                projectGroupRelationMapper.deleteByProjectID(ID);

                ProjectMapper projectMapper = sqlSession.getMapper(ProjectMapper.class);
                projectMapper.delete(ID);
                sqlSession.commit();
            } finally {
                TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
            }
        }
    }


    /**
     * Runs in three phases inside one write session. It updates the project row, removes relations
     * for stored users missing from the new permissions map, and then inserts or updates a
     * relation for every user in that map. permissions and userGrade must be non-null, since both
     * are used without checks.
     */
    public void update(Project project) {
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
        try {
            ProjectMapper projectMapper = sqlSession.getMapper(ProjectMapper.class);
            ProjectUserRelationMapper projectUserRelationMapper = sqlSession.getMapper(ProjectUserRelationMapper.class);
            ProjectPermissionRelationMapper projectPermissionRelationMapper = sqlSession.getMapper(ProjectPermissionRelationMapper.class);
            UserMapper userMapper = sqlSession.getMapper(UserMapper.class);
            CheckOutInfoMapper checkOutInfoMapper = sqlSession.getMapper(CheckOutInfoMapper.class);

            projectMapper.update(project);

            Map<User, Map<ProjectPermissionDict, Integer>> permissions = project.getPermissions();
            Map<User, Integer> userGrade = project.getUserGrade();
            List<ProjectUserRelation> oldpurs = projectUserRelationMapper.findAllByProjectId(project.getID());
            // A stored relation whose user lookup returns null is skipped here, so its relation
            // and permission rows are left in place.
            for (ProjectUserRelation pur : oldpurs) {
                User user = userMapper.find(pur.getUserID());
                if (user != null) {
                    //当项目用户列表中没有旧用户时，删除对应权限设置
                    if (!permissions.containsKey(user)) {
                        // The permission rows are deleted before the relation row their
                        // project-user ID refers to.
                        projectPermissionRelationMapper.deleteByProjectUserID(pur.getID());
                        projectUserRelationMapper.delete(pur.getID());
                        // 当解除项目用户关系时，将该用户的签出状态置为 0
                        checkOutInfoMapper.updateStateByUserID(user.getID(), TBQServiceConsts.cstNotCheckOut);
                    }
                }
            }

            for (Map.Entry<User, Map<ProjectPermissionDict, Integer>> per : permissions.entrySet()) {
                User user = per.getKey();
                // Whether a stored relation exists for this project and user picks the path: a
                // fresh relation with all permissions inserted, or a per-permission merge into the
                // existing relation.
                ProjectUserRelation projectUserRelation = projectUserRelationMapper.findByProjectIdAndUserId(project.getID(), user.getID());
                if (projectUserRelation == null) {//用户关系表中没有返回的人员则保存
                    ProjectUserRelation newprojectUserRelation = new ProjectUserRelation();
                    newprojectUserRelation.setProjectID(project.getID());
                    newprojectUserRelation.setUserID(user.getID());
                    // With no grade entry for the user, the new relation's role grade is left
                    // unset.
                    if (userGrade.containsKey(user)) {
                        newprojectUserRelation.setRoleGradeID(userGrade.get(user));
                    }
                    projectUserRelationMapper.insert(newprojectUserRelation);
                    Map<ProjectPermissionDict, Integer> perms = per.getValue();
                    for (Map.Entry<ProjectPermissionDict, Integer> perm : perms.entrySet()) {
                        ProjectPermissionRelation projectPermissionRelation = new ProjectPermissionRelation();
                        projectPermissionRelation.setProjectUserID(newprojectUserRelation.getID());
                        projectPermissionRelation.setProjectPermissionID(perm.getKey().getID());
                        projectPermissionRelation.setPermission(perm.getValue());
                        projectPermissionRelationMapper.insert(projectPermissionRelation);
                    }
                } else {
                    // Only the dictionary entries in the incoming map are updated or added. Stored
                    // permissions missing from the map are left untouched, because this branch
                    // deletes nothing.
                    Map<ProjectPermissionDict, Integer> perms = per.getValue();
                    for (Map.Entry<ProjectPermissionDict, Integer> perm : perms.entrySet()) {
                        ProjectPermissionRelation projectPermissionRelation = projectPermissionRelationMapper.findByProjectUserIdAndProjectPermissionID(projectUserRelation.getID(), perm.getKey().getID());
                        if (projectPermissionRelation != null) {
                            //权限ID为1且新权限值非0时，将该用户的签出状态置为 0
                            if (projectPermissionRelation.getProjectPermissionID() == 1) {
                                if (perm.getValue() != 0) {
                                    checkOutInfoMapper.updateStateByUserID(user.getID(), TBQServiceConsts.cstNotCheckOut);
                                }
                            }
                            projectPermissionRelation.setPermission(perm.getValue());
                            projectPermissionRelationMapper.update(projectPermissionRelation);
                        } else {//添加新权限
                            projectPermissionRelation = new ProjectPermissionRelation();
                            projectPermissionRelation.setProjectUserID(projectUserRelation.getID());
                            projectPermissionRelation.setProjectPermissionID(perm.getKey().getID());
                            projectPermissionRelation.setPermission(perm.getValue());
                            projectPermissionRelationMapper.insert(projectPermissionRelation);
                        }

                    }
                    // The role grade is rewritten only when userGrade has an entry for this user;
                    // otherwise the stored grade stays.
                    if (userGrade.containsKey(user)) {
                        projectUserRelation.setRoleGradeID(userGrade.get(user));
                        projectUserRelationMapper.update(projectUserRelation);
                    }
                }
            }
            // One commit covers the removals, inserts and updates of all three phases.
            sqlSession.commit();
        } finally {
            TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
        }
    }

    /**
     * Finds the root of a project's family. A non-empty ParentProjectGuid in the AdditionalInfo
     * JSON takes priority: if that GUID is in the map, the walk recurses on it, and if not, the
     * current project is the root. Without that key, the addendum GUID is followed the same way.
     * For example, P3 with JSON parent P2, P2 with JSON parent P1, and P1 with neither link
     * resolve to P1. currentProject must be non-null.
     */
    private String getRootGuid(Map<String, Project> guidAndProject, Project currentProject) {
        JSONObject json = JSON.parseObject(currentProject.getAdditionalInfo());
        if (json != null) {
            String parentProjectGuid = json.getString("ParentProjectGuid");
            // A present parent key ends the method on this branch, so the addendum GUID is never
            // consulted for a project that names a JSON parent.
            if (!StringUtils.isEmpty(parentProjectGuid)) {
                if (guidAndProject.containsKey(parentProjectGuid)) {
                    Project p = guidAndProject.get(parentProjectGuid);
                    return getRootGuid(guidAndProject, p);
                } else {
                    return currentProject.getProjectGUID();
                }
            }
        }
        if (StringUtils.isEmpty(currentProject.getAddendumProjectGUID())) {
            return currentProject.getProjectGUID();
        } else {
            if (guidAndProject.containsKey(currentProject.getAddendumProjectGUID())) {
                Project p = guidAndProject.get(currentProject.getAddendumProjectGUID());
                return getRootGuid(guidAndProject, p);
            } else {
                return currentProject.getProjectGUID();
            }
        }
    }

    /**
     * Computes the next internal version number for the family of parentGUID. It loads all
     * projects, finds the family root, takes the largest InternalVersionNo among projects in that
     * family, and returns it plus one. A family whose versioned members hold 1 and 3 gets 4; a
     * family with no versioned members gets 1. parentGUID must name a loaded project, or
     * getRootGuid receives null and throws. The synchronized modifier serializes calls on the same
     * instance.
     */
    public synchronized int getMaxInternalVersionNo(String parentGUID) {
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
        try {
            ProjectMapper projectMapper = sqlSession.getMapper(ProjectMapper.class);
            int maxNo = 0;
            List<Project> projects = projectMapper.findAll();
            // The merge function keeps the first project when two share a GUID, which stops
            // Collectors.toMap from throwing IllegalStateException on the duplicate key.
            Map<String, Project> guidAndProject = projects.stream().collect(Collectors.toMap(item -> item.getProjectGUID(), item -> item, (first, second) -> first));
            String rootGuid = getRootGuid(guidAndProject, guidAndProject.get(parentGUID));
            for (Project p : projects) {
                JSONObject json = JSON.parseObject(p.getAdditionalInfo());
                if (json != null) {
                    String parentProjectGuid = json.getString("ParentProjectGuid");
                    // Only projects with a JSON parent key are counted, so a root without that key
                    // never contributes its own number.
                    if (!StringUtils.isEmpty(parentProjectGuid)) {
                        String guid = getRootGuid(guidAndProject, p);
                        if (guid.equals(rootGuid)) {
                            // getIntValue yields 0 when the key is absent, so such a member leaves
                            // the maximum unchanged.
                            int no = json.getIntValue("InternalVersionNo");
                            maxNo = Math.max(no, maxNo);
                        }
                    }
                }
            }
            return maxNo + 1;
        } finally {
            TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
        }
    }

    /**
     * Hands the info text and GUID straight to the mapper and commits in the same session before
     * releasing it.
     */
    public void updateProjectInfo(String projectInfo, String guid) {
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
        try {
            ProjectMapper projectMapper = sqlSession.getMapper(ProjectMapper.class);
            projectMapper.updateProjectInfo(projectInfo, guid);
            sqlSession.commit();
        } finally {
            TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
        }
    }

    /**
     * 根据项目描述和类型查找项目
     *
     * @param description 项目描述
     * @param type        项目类型
     * @return 查到的项目
     */
    public Project findByDescriptionAndfilterType(String description, String type) {
        // Returns the mapper's single match for the description and type, without permission or
        // grade enrichment.
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
        try {
            ProjectMapper projectMapper = sqlSession.getMapper(ProjectMapper.class);
            return projectMapper.findByDescriptionAndfilterType(description, type);
        } finally {
            TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
        }
    }

    /**
     * 类型为 GeneralSummary 时按描述和类型查找，否则只按描述查找
     *
     * @param description 项目描述
     * @param type        项目类型
     * @return 查到的项目
     */
    public Project findByDescription(String description, String type) {

        // type must be non-null, since equals is called on it. The match is case-sensitive, so
        // "generalSummary" or any other value falls back to the description-only lookup.
        if (type.equals("GeneralSummary")) {
            return findByDescriptionAndfilterType(description, "GeneralSummary");
        }

        return findByDescription(description);
    }
}
