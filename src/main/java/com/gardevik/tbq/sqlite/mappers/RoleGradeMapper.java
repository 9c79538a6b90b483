/*
 * Exposes a single read returning every RoleGrade record.
 */
package com.gardevik.tbq.sqlite.mappers;

import com.gardevik.tbq.sqlite.domain.RoleGrade;

import java.util.List;

public interface RoleGradeMapper {
    List<RoleGrade> findAll();
}
