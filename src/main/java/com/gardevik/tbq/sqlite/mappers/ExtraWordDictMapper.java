/*
 * Declares lookup, listing and write operations for ExtraWordDict entries keyed by Integer id.
 */
package com.gardevik.tbq.sqlite.mappers;

import com.gardevik.tbq.sqlite.domain.ExtraWordDict;

import java.util.List;

public interface ExtraWordDictMapper {

    ExtraWordDict find(Integer id);

    List<ExtraWordDict> findAll();

    void insert(ExtraWordDict extraWordDict);

    /**
     * Clears every entry, unlike delete, which takes one wordID.
     */
    void deleteAll();

    void delete(Integer wordID);

    void update(ExtraWordDict extraWordDict);
}
