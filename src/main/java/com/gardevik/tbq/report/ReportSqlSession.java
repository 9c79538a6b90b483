/*
 * Wraps one project's SQLite database in a MyBatis session factory and guards its sessions with a
 * read/write lock. The constructor stores the GUID and builds the factory only when asked to.
 * Building it unpacks the project's .TBQ archive under the configured project directory and points
 * a pooled SQLite data source at the extracted database. Callers pair openReadSession with
 * closeReadSession and openWriteSession with closeWriteSession: the open call takes the lock and
 * the close call releases it. Many readers can therefore share the database, while a writer holds
 * it alone.
 */
package com.gardevik.tbq.report;

import com.gardevik.tbq.conf.ServerConfiguration;
import com.gardevik.tbq.report.domain.Building;
import com.gardevik.tbq.sqlite.mappers.ReportMapper;
import com.gardevik.tbq.sqlite.util.ProjectFileUtil;

import java.io.File;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.datasource.pooled.PooledDataSource;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.transaction.TransactionFactory;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;

public class ReportSqlSession {

    private String projectGUID;

    private String projectFile;

    private SqlSessionFactory sqlSessionFactory;

    /**
     * Held from each open call until its matching close call. Reads share it while a write
     * excludes everything else. The close must run on the thread that opened, because
     * ReentrantReadWriteLock ties each hold to a thread.
     */
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();


    public ReportSqlSession(String projectGUID,boolean isInitDataSource) {
        // load configuration
        this.projectGUID=projectGUID;
        // With false, sqlSessionFactory stays null and no archive is unpacked yet.
        getSqlSessionFactory(isInitDataSource);

    }

    /**
     * 创建 Data Source
     */
    private DataSource getDataSource() throws Exception {
        // check zip exists
        String projectDirPath = ServerConfiguration.getInstance().getProjectDir();
        // For GUID p1 the archive is <projectDir>/p1.TBQ, and it is unpacked into the directory
        // <projectDir>/p1.
        String projectFilePath = projectDirPath + File.separator + projectGUID + ".TBQ";
        File file = new File(projectFilePath);
        if (file.exists()&& StringUtils.endsWith(projectFilePath,".TBQ")) {
            // unzip the project file and get the db file path
            StringBuilder dbFilePath = new StringBuilder();
            ProjectFileUtil projectFileUtil=new ProjectFileUtil();
            // The extracted database path is read back from dbFilePath after this call and is used
            // both as projectFile and in the JDBC URL.
            projectFileUtil.upzipFile(projectFilePath,
                    projectDirPath +File.separator+projectGUID, dbFilePath);

            projectFile=dbFilePath.toString();

            // jdbc
            String driver="org.sqlite.JDBC";
            String db = dbFilePath.toString();
            String url = "jdbc:sqlite:" + db;
            String username="root";
            String password="<db-password>";

            // mybatis
            // 创建数据源
            PooledDataSource dataSource = new PooledDataSource(driver,
                    url, username, password);

            return dataSource;
        }
        // Without the archive the method yields null and projectFile is left unset.
        return null;
    }

    /**
     * 获取项目文件
     */
    public String getProjectFile() throws Exception {
        // Unpacks only when projectFile is still unset, for example when no factory was ever
        // built. Later calls return the stored path, which stays null while the archive is
        // missing.
        if(projectFile==null){
            String projectDirPath = ServerConfiguration.getInstance().getProjectDir();
            String projectFilePath = projectDirPath + File.separator + projectGUID + ".TBQ";
            File file = new File(projectFilePath);
            if (file.exists()&& StringUtils.endsWith(projectFilePath,".TBQ")) {
                // unzip the project file and get the db file path
                StringBuilder dbFilePath = new StringBuilder();
                ProjectFileUtil projectFileUtil=new ProjectFileUtil();
                projectFileUtil.upzipFile(projectFilePath,projectDirPath +File.separator+projectGUID, dbFilePath);

                projectFile=dbFilePath.toString();
            }
        }
        return projectFile;
    }

    /**
     * 打开session
     * @param isInitDataSource 是否初始化datasource
     */
    public SqlSessionFactory getSqlSessionFactory(boolean isInitDataSource) {
        // Builds only while no factory exists and true is passed. Otherwise it returns the current
        // field, which is null until a call with true succeeds.
        if(sqlSessionFactory==null&&isInitDataSource) {
            try {
                DataSource dataSource= getDataSource();

                // 创建mybatis的Configuration
                TransactionFactory transactionFactory = new JdbcTransactionFactory();
                Environment environment = new Environment("development",
                        transactionFactory, dataSource);
                Configuration configuration = new Configuration(environment);

                // add entity
                configuration.getTypeAliasRegistry().registerAlias("Building", Building.class);
                // add mapper
                configuration.addMapper(ReportMapper.class);

                // The factory keeps this Configuration, which carries the Building alias and the
                // ReportMapper statements its sessions use.
                sqlSessionFactory = new SqlSessionFactoryBuilder().build(configuration);
            }catch (Exception e){
                // Any failure, including unpacking or driver errors, surfaces unchecked, so the
                // constructor itself can throw it when given true.
                throw new RuntimeException(e);
            }
        }
        return sqlSessionFactory;
    }

    /**
     * 关闭读session
     */
    public void closeReadSession(SqlSession session){
        try{
            session.close();
        }finally {
            // Released in finally so the read lock is freed even if close throws. Calling this on
            // a thread that holds no read lock fails at unlock.
            lock.readLock().unlock();
        }
    }

    public String getProjectGUID() {
        return projectGUID;
    }

    public void setProjectGUID(String projectGUID) {
        this.projectGUID = projectGUID;
    }

    public void setProjectFile(String projectFile) {
        this.projectFile = projectFile;
    }

    public void setSqlSessionFactory(SqlSessionFactory sqlSessionFactory) {
        this.sqlSessionFactory = sqlSessionFactory;
    }

    /**
     * 打开写session
     */
    public SqlSession openWriteSession(){
        // Returns null without locking when the factory was never built, so there is then no
        // session to pass to closeWriteSession.
        if(sqlSessionFactory!=null) {
            // Waits until no reader or other writer holds the lock. A thread that already holds
            // the read lock blocks here for good, because ReentrantReadWriteLock does not upgrade
            // a read hold to a write hold.
            lock.writeLock().lock();
            SqlSession session = sqlSessionFactory.openSession();
            return session;
        }
        return null;
    }

    /**
     * 关闭写session
     */
    public void closeWriteSession( SqlSession session){
        try {
            session.close();
        } finally {
            lock.writeLock().unlock();
        }
    }

    public SqlSession openReadSession(){
        if(sqlSessionFactory!=null) {
            // Shared with other readers, but waits while a writer holds the lock.
            lock.readLock().lock();
            SqlSession session = sqlSessionFactory.openSession();
            return session;
        }
        return null;
    }
}
