/*
 * Caches one ReportSqlSession per project revision, so report queries reuse a session instead of
 * rebuilding it on every call. getProjectDataSource looks the project up by its description and
 * builds a key from its GUID and last modify date. On a miss, the Guava loading cache creates a
 * ReportSqlSession for that key. A new modify date gives a new key, so the older entry is left to
 * expire.
 */
package com.gardevik.tbq.report;

import com.gardevik.tbq.sqlite.domain.Project;
import com.gardevik.tbq.sqlite.services.ProjectService;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ProjectFileDataSourceCache {
    private Logger logger = LoggerFactory.getLogger(getClass());

    // key is projectGUID + "||" + lastModifyDate
    private LoadingCache<String, ReportSqlSession> dataSourceCache =
            CacheBuilder.newBuilder()
                    .concurrencyLevel(8)
                    .expireAfterAccess(1L, TimeUnit.HOURS)
                    .initialCapacity(10).maximumSize(100L)
                    .recordStats()
                    .weakValues()
                    .removalListener(new RemovalListener<String, ReportSqlSession>() {
                        @Override
                        public void onRemoval(
                                RemovalNotification<String, ReportSqlSession> notification) {
                            // Entries leave after an hour without access, when the 100-entry size
                            // limit is reached, or when the weakly held value is garbage
                            // collected; the logged cause tells which of these happened.
                            logger.info(notification.getKey()+" was removed, cause is "+notification.getCause());
                        }
                    })
                    .build(
                            new CacheLoader<String, ReportSqlSession>() {
                                @Override
                                public ReportSqlSession load(String key) throws Exception {
                                    // Keeps only the GUID before the first "||", so "p1||t2"
                                    // becomes "p1". Passing false leaves the MyBatis factory
                                    // unbuilt, and the session's open methods return null until
                                    // getSqlSessionFactory(true) is called.
                                    return new ReportSqlSession(key.substring(0,key.indexOf(
                                            "||")),false);
                                }
                            });


    public ReportSqlSession getProjectDataSource(String projectName) throws ExecutionException {
        ProjectService projectService=new ProjectService();
        Project project= projectService.findByDescription(projectName);
        // The same GUID with a later modify date gives a different key, so an edited project loads
        // a fresh session rather than the cached one.
        String key=project.getProjectGUID()+"||"+project.getLastModifyDate();
        // get blocks while the loader runs and wraps a checked loader failure in
        // ExecutionException.
        return dataSourceCache.get(key);
    }
}
