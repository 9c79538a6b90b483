/*
 * Declares reads and writes for CheckOutInfo records, filtered by combinations of project ID, user
 * ID, String client ID and module type ID; every finder returns a list.
 */
package com.gardevik.tbq.sqlite.mappers;

import com.gardevik.tbq.sqlite.domain.CheckOutInfo;

import java.util.List;

public interface CheckOutInfoMapper {

    List<CheckOutInfo> findAll();

    List<CheckOutInfo> findByProjectIDModuleTypeID(Integer projectID, Integer moduleTypeID);

    List<CheckOutInfo> findByProjectID(Integer projectID);

    List<CheckOutInfo> findByUserID(Integer userID);

    List<CheckOutInfo> findByClientID(String clientID);

    List<CheckOutInfo> findByProjectUserID(Integer projectID, Integer userID);

    List<CheckOutInfo> findByProjectUserIDModuletype(Integer projectID, Integer userID, Integer moduletypeID);


    List<CheckOutInfo> findByProjectClientIDModuletype(Integer projectID, String clientID, Integer moduletypeID);

    void insert(CheckOutInfo checkOutInfo);

    void delete(Integer id);

    void update(CheckOutInfo checkOutInfo);


    /**
     * Bulk deletes by project or by user, as opposed to delete, which takes a single record id.
     */
    void deleteByProjectID(Integer projectID);

    void deleteByUserID(Integer userID);

    void updateStateByUserID(Integer userID, Integer state);
}
