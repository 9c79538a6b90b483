/*
 * Declares access to Unit records by id or by user, with a bulk delete covering one user's units.
 */
package com.gardevik.tbq.sqlite.mappers;

import com.gardevik.tbq.sqlite.domain.Unit;

import java.util.List;

public interface UnitMapper {

    Unit find(Integer id);

    List<Unit> findByUserID(Integer userID);

    List<Unit> findAll();

    void insert(Unit unit);

    void delete(Integer id);

    void deleteByUserID(Integer userID);

    void update(Unit unit);
}
