/*
 * Declares access to ReportTemplate records keyed by a pguid string, with filters by name and by
 * the integer typeof.
 */
package com.gardevik.tbq.sqlite.mappers;

import com.gardevik.tbq.sqlite.domain.ReportTemplate;

import java.util.List;

public interface ReportTemplateMapper {

    List<ReportTemplate> findAll();

    ReportTemplate find(String pguid);

    List<ReportTemplate> findByName(String name);

    List<ReportTemplate> findByType(Integer typeof);

    void insert(ReportTemplate reportTemplate);

    void delete(String pguid);

    void update(ReportTemplate reportTemplate);
}
