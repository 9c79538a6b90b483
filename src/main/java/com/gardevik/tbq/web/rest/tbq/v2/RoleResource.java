/*
 * CRUD REST endpoints for roles under /v2/api/roles, backed by RoleService. UserService is
 * consulted only to block deleting a role still assigned to users. Updates look the role up by id
 * first and reject a description already held by another role; adds insert without that check.
 * Errors are bare status codes: 422 for a null body, 404 for an unknown id on read or update, and
 * 400 for conflicts and for an unknown id on delete.
 */
package com.gardevik.tbq.web.rest.tbq.v2;

import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.sqlite.domain.Role;
import com.gardevik.tbq.sqlite.domain.User;
import com.gardevik.tbq.sqlite.services.RoleService;
import com.gardevik.tbq.sqlite.services.UserService;
import com.gardevik.tbq.web.rest.vm.RoleVM;

import java.util.List;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/v2/api/roles")
public class RoleResource {

    private final RoleService roleService;
    private final UserService userService;

    public RoleResource(RoleService roleService, UserService userService) {
        this.roleService = roleService;
        this.userService = userService;
    }

    /**
     * 取得所有角色
     */
    @Timed
    @GetMapping("")
    public ResponseEntity<List<Role>> getAllRoles() {
        List<Role> roles = roleService.findAll();
        return ResponseEntity.ok().body(roles);
    }

    /**
     * 返回角色信息
     */
    @Timed
    @GetMapping("/{id}")
    public ResponseEntity<?> getRoleById(@PathVariable(required = true) Integer id) {
        Role r = roleService.find(id);
        if (r == null) {
            return ResponseEntity.notFound().build();
        } else {
            // The Content-Length header is set to -1 explicitly on this response.
            return ResponseEntity.ok().contentLength(-1).body(r);
        }
    }

    /**
     * 更新角色
     */
    @Timed
    @PutMapping
    public ResponseEntity<?> updateRole(@RequestBody RoleVM roleVM) {
        if (roleVM == null) {
            return ResponseEntity.status(HttpStatus.UNPROCESSABLE_ENTITY).build();
        }
        Role role = roleService.find(roleVM.getId());
        if (role == null) {
            return ResponseEntity.notFound().build();
        }
        // Descriptions are kept unique. If role 2 already has "Admin" and role 5 is renamed to
        // "Admin", this answers 400; if role 5 itself holds "Admin", the update goes ahead.
        Role r = roleService.findByDescription(roleVM.getDescription());
        if (r != null && r.getID() != roleVM.getId()) {
            return ResponseEntity.badRequest().build();
        }
        // Only description, permissions and role type are copied; the id stays that of the role
        // found by lookup.
        role.setDescription(roleVM.getDescription());
        role.setPermissions(roleVM.getPermissions());
        role.setRoleType(roleVM.getRoleType());
        roleService.updateById(role);
        // The body is the updated entity as held in memory after updateById.
        return ResponseEntity.ok().body(role);
    }

    @Timed
    @DeleteMapping("/{id}")
    public ResponseEntity<?> deleteRole(@PathVariable int id){
        Role role = roleService.find(id);
        if (role == null){
            // A missing role gives 400 here, not the 404 used by read and update.
            return ResponseEntity.badRequest().build();
        }
        List<User> userList = userService.findAllByRoleId(id);
        // Any user still holding this role blocks deletion with 400, so those users must be moved
        // to another role first.
        if (userList.size() != 0){
            return ResponseEntity.badRequest().build();
        }
        roleService.delete(id);
        return ResponseEntity.ok().build();

    }

    /**
     * 添加角色
     */
    @Timed
    @PostMapping
    public ResponseEntity<?> addRole(@RequestBody RoleVM roleVM) {
        if (roleVM == null) {
            return ResponseEntity.status(HttpStatus.UNPROCESSABLE_ENTITY).build();
        }
        // The role is built fresh from the view model, so any id in the request body is ignored.
        Role role = new Role();
        role.setPermissions(roleVM.getPermissions());
        role.setDescription(roleVM.getDescription());
        role.setRoleType(roleVM.getRoleType());
        roleService.insert(role);
        // Returns the same role object that was passed to insert.
        return ResponseEntity.ok().body(role);
    }
}
