/*
 * Reads and writes roles along with each role's permission values and assigned users, and each
 * public call opens its own MyBatis read or write session and closes it in finally. Permission
 * names are resolved through the permission dictionary, loaded as a map from dictionary ID to
 * entry. Reads turn relation rows into a description-to-value map, and the private update turns
 * that map back into relation rows. findAll narrows roles through findRealRoles, whose allowed
 * role types depend on the server's net-lock setting. insert, update and updateById all go through
 * the private update inside one write session, committed once at the end.
 */
package com.gardevik.tbq.sqlite.services;

import com.gardevik.tbq.conf.ServerConfiguration;
import com.gardevik.tbq.sqlite.domain.Role;
import com.gardevik.tbq.sqlite.domain.RoleGrade;
import com.gardevik.tbq.sqlite.domain.RolePermissionDict;
import com.gardevik.tbq.sqlite.domain.RolePermissionRelation;
import com.gardevik.tbq.sqlite.domain.User;
import com.gardevik.tbq.sqlite.mappers.RoleGradeMapper;
import com.gardevik.tbq.sqlite.mappers.RoleMapper;
import com.gardevik.tbq.sqlite.mappers.RolePermissionRelationMapper;
import com.gardevik.tbq.sqlite.mappers.UserMapper;
import com.gardevik.tbq.sqlite.util.TBQBatisSqlSessionFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class RoleService {
    /**
     * Used only by find, to log the requested ID at debug level.
     */
    private Logger logger = LoggerFactory.getLogger(getClass());

    public List<Role> findAll() {
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
        try {
            RoleMapper roleMapper = sqlSession.getMapper(RoleMapper.class);
            UserMapper userMapper = sqlSession.getMapper(UserMapper.class);
            RolePermissionRelationMapper rolePermissionRelationMapper =
                    sqlSession.getMapper(RolePermissionRelationMapper.class);
            // Loaded once per call and keyed by each dictionary row's ID property, so every
            // relation's RolePermissionID can be resolved to its description without another
            // query.
            Map<Integer, RolePermissionDict> rolePermissionDictMap =
                    sqlSession.selectMap("com.gardevik.tbq.sqlite.mappers.RolePermissionDictMapper.findAll", "ID");

            // Only roles that pass the role-type filter get permissions and users attached; the
            // rest are dropped from the result.
            List<Role> roles = findRealRoles(roleMapper.findAll());

            for (Role role : roles) {
                List<RolePermissionRelation> rprs = rolePermissionRelationMapper.findAllByRoleId(role.getID());
                Map<String, Integer> permissions = new HashMap<String, Integer>();
                for (RolePermissionRelation rpr : rprs) {
                    // Descriptions are trimmed before use as keys, and if two entries share a
                    // trimmed description the later relation overwrites the earlier value.
                    // Example: a relation to dictionary entry 5 described "Edit " with permission
                    // 1 gives {"Edit": 1}.
                    String permissionName = rolePermissionDictMap.get(rpr.getRolePermissionID()).getDescription().trim();
                    permissions.put(permissionName, rpr.getPermission());
                }
                role.setPermissions(permissions);
                // Users are fetched per role, so the call costs two queries for each kept role on
                // top of the role and dictionary loads.
                List<User> users = userMapper.findAllByRoleId(role.getID());
                role.setUsers(users);
            }
            return roles;
        } finally {
            TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
        }

    }

    public List<RoleGrade> findAllRoleGrade() {
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
        try {
            RoleGradeMapper roleGradeMapper = sqlSession.getMapper(RoleGradeMapper.class);
            return roleGradeMapper.findAll();
        } finally {
            TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
        }

    }

    /**
     * Keeps roles whose type is in one of two fixed lists, chosen by the net-lock flag, and
     * preserves input order. Example: types 0, 30 and 100 give 0 and 30 when net lock is on, and 0
     * and 100 when it is off.
     */
    public List<Role> findRealRoles(List<Role> roles) {
        List<Integer> oLockLicenseRoles = new ArrayList<Integer>();
        oLockLicenseRoles.add(0);
        oLockLicenseRoles.add(30);
        oLockLicenseRoles.add(31);

        List<Integer> oCloudLicenseRoles = new ArrayList<Integer>();
        oCloudLicenseRoles.add(0);
        oCloudLicenseRoles.add(100);
        oCloudLicenseRoles.add(-1);

        List<Role> result = new ArrayList<Role>();
        boolean isNetLock = false;
        try {
            // If reading the configuration throws, the trace is printed and the flag stays false,
            // so the second list is used.
            isNetLock = ServerConfiguration.getInstance().isNetLockAccount();
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (Role role : roles) {
            if (isNetLock) {
                if (oLockLicenseRoles.contains(role.getRoleType())) {
                    result.add(role);
                }
            } else {
                if (oCloudLicenseRoles.contains(role.getRoleType())) {
                    result.add(role);
                }
            }
        }
        return result;
    }

    public Role find(Integer ID) {
        logger.debug("Select Role By ID :{}", ID);
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
        try {
            RoleMapper roleMapper = sqlSession.getMapper(RoleMapper.class);
            RolePermissionRelationMapper rolePermissionRelationMapper =
                    sqlSession.getMapper(RolePermissionRelationMapper.class);
            Map<Integer, RolePermissionDict> rolePermissionDictMap =
                    sqlSession.selectMap("com.gardevik.tbq.sqlite.mappers.RolePermissionDictMapper.findAll", "ID");

            // A missing role gives null. Unlike findAll, users are not loaded here.
            Role role = roleMapper.find(ID);
            if (role == null) {
                return null;
            }
            // Same permission mapping as findAll, built inside this session.
            List<RolePermissionRelation> rprs = rolePermissionRelationMapper.findAllByRoleId(role.getID());
            Map<String, Integer> permissions = new HashMap<String, Integer>();
            for (RolePermissionRelation rpr : rprs) {
                String permissionName = rolePermissionDictMap.get(rpr.getRolePermissionID()).getDescription().trim();
                permissions.put(permissionName, rpr.getPermission());
            }
            role.setPermissions(permissions);
            return role;
        } finally {
            TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
        }

    }

    /**
     * Returns the mapper's row as is, with no permissions or users attached; findByRoleType
     * behaves the same way.
     */
    public Role findByDescription(String Description) {
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
        try {
            RoleMapper roleMapper = sqlSession.getMapper(RoleMapper.class);
            return roleMapper.findByDescription(Description);
        } finally {
            TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
        }

    }

    public Role findByRoleType(Integer roleType) {
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
        try {
            RoleMapper roleMapper = sqlSession.getMapper(RoleMapper.class);
            return roleMapper.findByRoleType(roleType);
        } finally {
            TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
        }

    }

    /**
     * After the insert, update() finds the new row by description in the same session and updates
     * it rather than inserting again. Any exception is printed and rethrown, and commit is
     * skipped, so nothing is saved and the caller sees the failure.
     */
    public void insert(Role role) {
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
        try {
            RoleMapper roleMapper = sqlSession.getMapper(RoleMapper.class);
            roleMapper.insert(role);
            update(sqlSession, role, true);
            sqlSession.commit();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
        }

    }

    /**
     * Runs in one write session in this order: relations, then users moved off the role, then the
     * role row, with a single commit at the end. The session is passed to
     * RolePermissionRelationService so the relation delete joins the same uncommitted work, and
     * any exception skips the commit.
     */
    public void delete(Integer ID) {
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
        try {
            RolePermissionRelationService rolePermissionRelationService = new RolePermissionRelationService();
            rolePermissionRelationService.deleteByRoleID(sqlSession, ID);
            UserMapper userMapper = sqlSession.getMapper(UserMapper.class);
            List<User> users = userMapper.findAllByRoleId(ID);
            // Each user of the role is reassigned before the role row is deleted, so no user keeps
            // the removed ID.
            if (users != null) {
                for (User user : users) {
                    user.setRoleID(2);//用户改为角色id 2
                    userMapper.update(user);
                }
            }
            RoleMapper roleMapper = sqlSession.getMapper(RoleMapper.class);
            roleMapper.delete(ID);
            sqlSession.commit();
        } finally {
            TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
        }
    }

    /**
     * Upserts the role, then its listed users and permissions, all in the caller's session and
     * without committing. With isFindByDescription the existing row is matched by description,
     * otherwise by ID. A match copies the existing ID onto the role and updates it; no match
     * inserts it.
     */
    private void update(SqlSession sqlSession, Role role, boolean isFindByDescription) {
        RoleMapper roleMapper = sqlSession.getMapper(RoleMapper.class);
        UserMapper userMapper = sqlSession.getMapper(UserMapper.class);
        RolePermissionRelationMapper rolePermissionRelationMapper =
                sqlSession.getMapper(RolePermissionRelationMapper.class);
        Map<Integer, RolePermissionDict> rolePermissionDictMap =
                sqlSession.selectMap("com.gardevik.tbq.sqlite.mappers.RolePermissionDictMapper.findAll", "ID");
        // Reverse map from untrimmed description to dictionary ID; with duplicate descriptions the
        // entry seen last wins.
        Map<String, Integer> permissionDictDesIdMap = new HashMap<String, Integer>();
        for (Map.Entry<Integer, RolePermissionDict> e : rolePermissionDictMap.entrySet()) {
            permissionDictDesIdMap.put(e.getValue().getDescription(), e.getKey());
        }
        Role existing;
        if (isFindByDescription) {
            existing = roleMapper.findByDescription(role.getDescription());
        } else {
            existing = roleMapper.find(role.getID());
        }
        if (existing == null) {
            roleMapper.insert(role);
        } else {
            role.setID(existing.getID());
            roleMapper.update(role);
        }
        // Read after the insert or update, so on the insert branch it is whatever ID the mapper's
        // insert left on the role.
        int roleId = role.getID();
        // Only users listed on the role are touched: each is looked up by email and gets this
        // role's ID and the given picture. Users not listed keep their current role.
        if (role.getUsers() != null) {
            for (User user : role.getUsers()) {
                User dbUser = userMapper.findByEmail(user.getEmail());
                dbUser.setRoleID(roleId);
                dbUser.setPicture(user.getPicture());
                userMapper.update(dbUser);
            }
        }
        Map<String, Integer> permissions = role.getPermissions();
        // Each permission is upserted by role ID and dictionary ID; permissions missing from the
        // map keep their existing relation rows, since nothing is deleted here. Example: {" View":
        // 2} trims to "View", and if that maps to entry 3, the relation for this role and entry 3
        // is set to 2 or created with 2.
        for (Map.Entry<String, Integer> entry : permissions.entrySet()) {
            String permissionName = entry.getKey().trim();
            int dicID = permissionDictDesIdMap.get(permissionName);
            RolePermissionRelation rpr = rolePermissionRelationMapper
                    .findByRoleIdAndPermissionDictId(role.getID(), dicID);
            if (rpr == null) {
                RolePermissionRelation newRpr = new RolePermissionRelation();
                newRpr.setRoleID(roleId);
                newRpr.setRolePermissionID(dicID);
                newRpr.setPermission(entry.getValue());
                rolePermissionRelationMapper.insert(newRpr);
            } else {
                rpr.setPermission(entry.getValue());
                rolePermissionRelationMapper.update(rpr);
            }
        }
    }

    /**
     * Matches by description, so a role whose description changed is inserted as a new row, unless
     * another role already has that description, in which case that role is updated.
     */
    public void update(Role role) {
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
        try {
            update(sqlSession, role, true);
            sqlSession.commit();
        } finally {
            TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
        }
    }

    /**
     * Matches by the role's ID instead; if no row has that ID, the role is inserted.
     */
    public void updateById(Role role) {
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
        try {
            update(sqlSession, role, false);
            sqlSession.commit();
        } finally {
            TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
        }
    }
}
