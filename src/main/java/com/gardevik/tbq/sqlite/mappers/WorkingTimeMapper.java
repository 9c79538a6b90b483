/*
 * Declares insert, update and lookup for WorkingTime records, plus a listing of UserWorkingTime
 * results.
 */
package com.gardevik.tbq.sqlite.mappers;

import com.gardevik.tbq.sqlite.domain.UserWorkingTime;
import com.gardevik.tbq.sqlite.domain.WorkingTime;

import java.util.List;
import java.util.Map;

public interface WorkingTimeMapper {


    void insert(WorkingTime workingTime);

    void update(WorkingTime workingTime);

    WorkingTime findByEmailAndDayTime(WorkingTime workingTime);


    /**
     * Filters come as a String-to-String map, so numeric or date values are passed as text.
     */
    List<UserWorkingTime> findAllWithDay(Map<String, String> queryParams);

}
