/*
 * Serves list, get, update, delete and create for unit dictionary entries under /v2/api/unitDicts,
 * and hands all storage to UnitDictService. Lookups by id return the entry, or 404 when the
 * service returns null. Update and create answer 422 for a null body and 400 when findByUnit finds
 * another entry with the same unit name. After an insert, the entry is read back by unit name, so
 * the response carries what the service stored.
 */
package com.gardevik.tbq.web.rest.tbq.v2;

import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.sqlite.domain.UnitDict;
import com.gardevik.tbq.sqlite.services.UnitDictService;
import com.gardevik.tbq.web.rest.vm.UnitVM;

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
@RequestMapping("/v2/api/unitDicts")
public class UnitDictResource {
	private final UnitDictService unitDictService;
	
	public UnitDictResource(UnitDictService unitDictService) {
		this.unitDictService = unitDictService;
	}
	
	@Timed
	@GetMapping("")
	public ResponseEntity<List<UnitDict>> getAllUnitDicts(){
		List<UnitDict> unitDicts = unitDictService.findAll();
		return ResponseEntity
				.ok()
				.body(unitDicts);
	}
	
	@Timed
	@GetMapping("/{id}")
	public ResponseEntity<?> getUnitDictById(@PathVariable(required=true) Integer id){
		UnitDict unitDict = unitDictService.find(id);
		
		if(unitDict == null){
			return ResponseEntity
					.notFound()
					.build();
		}
		
		return ResponseEntity
				.ok()
				.contentLength(-1)
				.body(unitDict);
	}
	

	@Timed
	@PutMapping
	public ResponseEntity<?> updateUnit(@RequestBody UnitVM unitVM){
		if (unitVM == null) {
	        return ResponseEntity
	        		.status(HttpStatus.UNPROCESSABLE_ENTITY)
	        		.build(); //Code 422 error,  data is invalid.
	    }

		UnitDict unitDict = unitDictService.find(unitVM.getId());
		
		if(unitDict == null){
			return ResponseEntity
					.notFound()
					.build();
		}
		
		UnitDict item = unitDictService.findByUnit(unitVM.getUnit());
		// A match whose id equals the request id is the entry being edited, so saving with an
		// unchanged unit name is allowed.
		if (item != null && item.getID() != unitVM.getId()) {
			return ResponseEntity
					.badRequest()
					.build(); 
		}
		
		// Only description and unit are copied onto the loaded entity, so its id and any other
		// stored fields stay as the service returned them.
		unitDict.setDescription(unitVM.getDescription());
		unitDict.setUnit(unitVM.getUnit());

		unitDictService.update(unitDict);
		
		return ResponseEntity
				.ok()
				.body(unitDict);
	}
	
	@Timed
	@DeleteMapping("/{id}")
	public ResponseEntity<?> deleteUnit(@PathVariable int id){
		UnitDict unitDict = unitDictService.find(id);
		
		if(unitDict == null){
			return ResponseEntity
					.notFound()
					.build();
		}
		// Delete runs only after the existence check, so an unknown id gets 404 and never reaches
		// the service.
		unitDictService.delete(id);

		return ResponseEntity
				.ok()
				.body(null);
	}
	
	@Timed
	@PostMapping
	public ResponseEntity<?> addUnit(@RequestBody UnitVM unitVM){
		if (unitVM == null) {
	        return ResponseEntity
	        		.status(HttpStatus.UNPROCESSABLE_ENTITY)
	        		.build(); //Code 422 error,  data is invalid.
	    }
		
		UnitDict item = unitDictService.findByUnit(unitVM.getUnit());
		// Any existing entry with this unit name blocks creation, so unit names stay unique across
		// the dictionary.
		if (item != null) {
			return ResponseEntity
					.badRequest()
					.build();
		}

		UnitDict unitDict = new UnitDict();
		
		unitDict.setDescription(unitVM.getDescription());
		unitDict.setUnit(unitVM.getUnit());


		unitDictService.insert(unitDict);
		
		// 新建单位后按单位名重新查询一次
		item = unitDictService.findByUnit(unitVM.getUnit());
		
		return ResponseEntity
				.ok()
				.body(item);
	}
}
