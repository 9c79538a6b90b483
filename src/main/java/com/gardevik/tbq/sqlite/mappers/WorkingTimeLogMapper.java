/*
 * Declares a single write that inserts one WorkingTimeLog record.
 */
package com.gardevik.tbq.sqlite.mappers;

import com.gardevik.tbq.sqlite.domain.WorkingTimeLog;

public interface WorkingTimeLogMapper {

    void insert(WorkingTimeLog workingTimeLog);

}
