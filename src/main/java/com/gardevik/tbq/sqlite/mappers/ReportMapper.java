/*
 * Lists every Building from the report domain in one call.
 */
package com.gardevik.tbq.sqlite.mappers;

import com.gardevik.tbq.report.domain.Building;

import java.util.List;

public interface ReportMapper {
    List<Building> findAllBuildings();
}
