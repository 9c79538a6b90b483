/*
 * Declares access to UnitDict entries by id or by their unit string, which findByUnit returns as a
 * single entry.
 */
package com.gardevik.tbq.sqlite.mappers;

import com.gardevik.tbq.sqlite.domain.UnitDict;

import java.util.List;

public interface UnitDictMapper {
    UnitDict find(Integer id);

    List<UnitDict> findAll();

    void delete(Integer unitID);

    void update(UnitDict unitDict);

    void insert(UnitDict unitDict);

    UnitDict findByUnit(String unit);
}
