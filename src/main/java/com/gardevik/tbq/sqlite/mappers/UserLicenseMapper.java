/*
 * Declares access to UserLicense records per user, fetched singly by user and pid, and deleted per
 * user.
 */
package com.gardevik.tbq.sqlite.mappers;

import com.gardevik.tbq.sqlite.domain.UserLicense;

import java.util.List;

public interface UserLicenseMapper {
    List<UserLicense> findByUserID(Integer userID);

    void deleteByUserID(Integer userID);

    UserLicense findByUserIDAndPID(Integer userID, Integer pid);

    void insert(UserLicense userLicense);
}
