/*
 * Reads and writes check-out records, which tie a project, module type and item to a user, client
 * and state. Each write method opens a write session, applies all of its mapper inserts and
 * updates, commits once, and closes in finally, so an exception skips the commit. checkOutIn
 * inserts new records and updates supplied ones with one shared timestamp. deleteByProjectID runs
 * on the caller's session and leaves the commit and close to the caller.
 */
package com.gardevik.tbq.sqlite.services;

import com.gardevik.tbq.common.TBQServiceConsts;
import com.gardevik.tbq.sqlite.domain.CheckOutInfo;
import com.gardevik.tbq.sqlite.domain.Project;
import com.gardevik.tbq.sqlite.mappers.CheckOutInfoMapper;
import com.gardevik.tbq.sqlite.mappers.ProjectMapper;
import com.gardevik.tbq.sqlite.util.TBQBatisSqlSessionFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.ibatis.session.SqlSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class CheckOutInfoService {
    private Logger logger = LoggerFactory.getLogger(this.getClass());
    /**
     * SimpleDateFormat is not thread-safe, and this bean's methods can run on several threads, so
     * each thread gets its own instance. The pattern has minute precision, with no seconds.
     */
    ThreadLocal<SimpleDateFormat> datetimeFormat = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm"));

    public List<CheckOutInfo> findAll(){
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
        try{
            CheckOutInfoMapper checkOutInfoMapper = sqlSession.getMapper(CheckOutInfoMapper.class);
            return checkOutInfoMapper.findAll();
        } finally {
            TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
        }
    }

    /**
     * Both filters are passed straight to the mapper query.
     */
    public List<CheckOutInfo> findByProjectIDModuleTypeID(Integer ProjectID,Integer ModuleTypeID){
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
        try{
            CheckOutInfoMapper checkOutInfoMapper = sqlSession.getMapper(CheckOutInfoMapper.class);
            return checkOutInfoMapper.findByProjectIDModuleTypeID(ProjectID,ModuleTypeID);
        } finally {
            TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
        }
    }

    /**
     * Returns every check-out record of the project, whatever its module type or client.
     */
    public List<CheckOutInfo> findByProjectID(Integer ProjectID){
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
        try{
            CheckOutInfoMapper checkOutInfoMapper = sqlSession.getMapper(CheckOutInfoMapper.class);
            return checkOutInfoMapper.findByProjectID(ProjectID);
        } finally {
            TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
        }
    }

    /**
     * Fetches the client's records, then keeps only those of the given project. ProjectID must be
     * non-null, or the equals call throws. UserID and state are overwritten on each kept record;
     * ClientID is rewritten with the same value used to find it.
     */
    public void checkInAll(Integer ProjectID,Integer UserID,String ClientID, int state){

        SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
        try{
            CheckOutInfoMapper checkOutInfoMapper = sqlSession.getMapper(CheckOutInfoMapper.class);
            List<CheckOutInfo> infos = checkOutInfoMapper.findByClientID(ClientID);
            for (CheckOutInfo i : infos
            ) {
                if (!ProjectID.equals(i.getProjectID())) {
                    continue;
                }
                i.setUserID(UserID);
                i.setClientID(ClientID);
                i.setState(state);
                checkOutInfoMapper.update(i);
            }
            sqlSession.commit();
        } finally {
            TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
        }
    }

    /**
     * Unlike checkInAll, the project, client and module type filtering is done in the query, so
     * every returned record is updated.
     */
    public void checkInAllByProjectAndModuletype(Integer ProjectID,Integer UserID,String ClientID,Integer moduletype, int state){

        SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
        try{
            CheckOutInfoMapper checkOutInfoMapper = sqlSession.getMapper(CheckOutInfoMapper.class);
            List<CheckOutInfo> infos = checkOutInfoMapper.findByProjectClientIDModuletype(ProjectID,ClientID,moduletype);
            for (CheckOutInfo i : infos
            ) {
                i.setUserID(UserID);
                i.setClientID(ClientID);
                i.setState(state);
                checkOutInfoMapper.update(i);
            }
            sqlSession.commit();
        } finally {
            TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
        }
    }

    /**
     * newItemIDs is a semicolon-separated list of item IDs to insert as new records; CheckInItems
     * are existing records to rewrite. Both sets get the same user, client, state, description and
     * timestamp, and a single commit covers them.
     */
    public void checkOutIn(Integer ProjectID,Integer UserID,String ClientID,Integer moduletype,String newItemIDs ,List<CheckOutInfo> CheckInItems,String desc, int state){

        SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
        try{
            // The timestamp is computed once before both loops, so every inserted and updated row
            // carries an identical date string.
            String coiDate = datetimeFormat.get().format(new Date().getTime());
            CheckOutInfoMapper checkOutInfoMapper = sqlSession.getMapper(CheckOutInfoMapper.class);

            // For example, "3; 7;;" yields items 3 and 7, because blank pieces are skipped. A
            // non-numeric piece throws NumberFormatException, which skips the commit for
            // everything.
            String[] itemIDs = newItemIDs.split(";");
            for (String s : itemIDs
            ) {
                if(!s.trim().equals("")) {
                    Integer id = Integer.valueOf(s.trim());
                    CheckOutInfo coi = new CheckOutInfo();

                    coi.setProjectID(ProjectID);
                    coi.setUserID(UserID);
                    coi.setClientID(ClientID);
                    coi.setModuleType(moduletype);
                    coi.setItemID(id);
                    coi.setDescription(desc);
                    coi.setCheckOutDate(coiDate);

                    coi.setState(state);

                    checkOutInfoMapper.insert(coi);
                }
            }

            for (CheckOutInfo i : CheckInItems
                 ) {
                i.setUserID(UserID);
                i.setClientID(ClientID);
                i.setState(state);
                i.setCheckOutDate(coiDate);
                i.setDescription(desc);
                checkOutInfoMapper.update(i);
            }
            sqlSession.commit();
        } finally {
            TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
        }
    }

    /**
     * Finds both projects by GUID. If both exist, each record of the old project is inserted again
     * under the new project's ID with state cstNotCheckOut. If either GUID is unknown, nothing is
     * copied, but the empty commit still runs.
     */
    public void copyCheckState(String oldProjectGuid, String newProjectGuid){
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
        try{
            CheckOutInfoMapper checkOutInfoMapper = sqlSession.getMapper(CheckOutInfoMapper.class);
            ProjectMapper projectMapper = sqlSession.getMapper(ProjectMapper.class);
            Project oldProject = projectMapper.findByProjectGUID(oldProjectGuid);
            Project newProject = projectMapper.findByProjectGUID(newProjectGuid);
            if(oldProject != null && newProject !=null){
                Integer id = newProject.getID();
                List<CheckOutInfo> oldStates = checkOutInfoMapper.findByProjectID(oldProject.getID());
                for (CheckOutInfo info : oldStates) {
                    info.setProjectID(id);
                    info.setState(TBQServiceConsts.cstNotCheckOut);
                    checkOutInfoMapper.insert(info);
                }
            }

            sqlSession.commit();
        } finally {
            TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
        }
    }

    public void update(CheckOutInfo CheckOutInfo){
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
        try{
            CheckOutInfoMapper checkOutInfoMapper = sqlSession.getMapper(CheckOutInfoMapper.class);
            checkOutInfoMapper.update(CheckOutInfo);
            sqlSession.commit();
        } finally {
            TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
        }
    }

    /**
     * Does not commit or close, so it can join a larger transaction the caller owns.
     */
    public void deleteByProjectID(SqlSession sqlSession, Integer ProjectID){
        CheckOutInfoMapper checkOutInfoMapper = sqlSession.getMapper(CheckOutInfoMapper.class);
        checkOutInfoMapper.deleteByProjectID(ProjectID);
    }
}
