/*
 * Reads, inserts and updates DBInfo records by Integer id, with no delete.
 */
package com.gardevik.tbq.sqlite.mappers;

import com.gardevik.tbq.sqlite.domain.DBInfo;

public interface DBInfoMapper {

    DBInfo find(Integer id);

    void insert(DBInfo dbInfo);

    void update(DBInfo dbInfo);
}
