/*
 * Declares lookup and write operations for BenchMarkTemplate records, keyed by a String id, with
 * filters by name and by the integer typeof.
 */
package com.gardevik.tbq.sqlite.mappers;

import com.gardevik.tbq.sqlite.domain.BenchMarkTemplate;

import java.util.List;

public interface BenchMarkTemplateMapper {

    List<BenchMarkTemplate> findAll();

    BenchMarkTemplate find(String id);

    List<BenchMarkTemplate> findByName(String name);

    List<BenchMarkTemplate> findByType(Integer typeof);

    void insert(BenchMarkTemplate benchMarkTemplate);

    void delete(String id);

    void update(BenchMarkTemplate benchMarkTemplate);
}
