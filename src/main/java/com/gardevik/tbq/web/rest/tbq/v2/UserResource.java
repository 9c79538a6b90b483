/*
 * Exposes users under /v2/api/users through UserService: a list that excludes deleted users, a
 * lookup by id that answers 404 when none is found, and a PUT that changes a user's role. The PUT
 * loads the stored user by the request id, sets only the role and saves it.
 */
package com.gardevik.tbq.web.rest.tbq.v2;

import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.sqlite.domain.User;
import com.gardevik.tbq.sqlite.services.UserService;
import com.gardevik.tbq.web.rest.vm.UserVM;

import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/v2/api/users")
public class UserResource {
	private final UserService userService;
	
	public UserResource(UserService userService) {
		this.userService = userService;
	}
	
	@Timed
	@GetMapping("")
	public ResponseEntity<List<User>> getAllUsers(){
		List<User> users = userService.findAllNoDelete();
		return ResponseEntity
				.ok()
				.body(users);
	}
	
	@Timed
	@GetMapping("/{id}")
	public ResponseEntity<?> getUserById(@PathVariable(required=true) Integer id){
		User user = userService.find(id);
		
		if(user == null){
			return ResponseEntity
					.notFound()
					.build();
		}
		
		return ResponseEntity
				.ok()
				.contentLength(-1)
				.body(user);
	}
	
	
	@Timed
	@PutMapping
	public ResponseEntity<?> updateUserRole(@RequestBody UserVM userVM){
		User user = userService.find(userVM.getId());
		
		if(user == null){
			return ResponseEntity
					.notFound()
					.build();
		}
		
		// Only the role id is taken from the request body; every other field in the body is
		// ignored, and the saved user keeps its stored values.
		user.setRoleID(userVM.getRoleId());
		userService.update(user);
		
		return ResponseEntity
				.ok()
				.body(user);
	}
	
}
