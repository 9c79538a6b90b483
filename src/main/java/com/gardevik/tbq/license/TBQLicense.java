/*
 * TBQ product license: it supplies the TBQ product ID list and decides from a user's stored
 * license rows whether that user may proceed. A user passes only with at least one maintenance
 * license, one series license and one other product license, and each of these three groups needs
 * at least one row inside its date range.
 */
package com.gardevik.tbq.license;

import com.gardevik.tbq.gscengine.GSCEnginException;
import com.gardevik.tbq.sqlite.domain.User;
import com.gardevik.tbq.sqlite.domain.UserLicense;
import com.gardevik.tbq.sqlite.services.UserLicenseService;
import com.gardevik.tbq.sqlite.services.UserService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TBQLicense extends CubiLicense {

    final static Logger LOG = LoggerFactory.getLogger(TBQLicense.class);

    private static final String pid = "1611,1612,1613,11091,11093,11095,11097,31983,11503,11532";
    private static final int TBQ2MaintenanceLicenseID = 31983;   //技术支持服务
    private static final int TBQSeriesLicenseID = 11503;    //TBQ造价系列

    @Override
    protected String getProductIDs() {
        return pid;
    }
    @Override
    protected int getMaintenanceLicenseID() {
        return TBQ2MaintenanceLicenseID;
    }

    /**
     * Returns true or throws. A missing user, or fewer than two license rows, ends in
     * AccountExpiredException.
     */
    @Override
    public boolean checkExpired(Integer userID) throws Exception {
        UserLicenseService us = new UserLicenseService();
        List<UserLicense> licenses = us.findByUserID(userID);
        UserService userService = new UserService();
        User user = userService.find(userID);
        if(user != null){
            StringBuffer sb = new StringBuffer();
            if(licenses.size() > 1) {
                //先判断技术支持服务、造价系列、产品功能是否都有
                boolean isMaintenanceValid = false;
                boolean isProductValid = false;
                boolean isSeriesLicenseValid = false;
                boolean hasMaintenance = false;
                boolean hasProduct = false;
                boolean hasSeriesLicense = false;
                // Rows are grouped by product ID, and a group is valid if any of its rows is
                // unexpired. For example, rows 31983 valid, 11503 valid, 1611 expired and 1612
                // valid give the license string "1612," and return true.
                for (UserLicense ul : licenses) {
                    if (ul.getProductGmsPid() == getMaintenanceLicenseID()) {
                        isMaintenanceValid = isMaintenanceValid || isLicenseNotExpired(ul);
                        hasMaintenance = true;
                    } else if (ul.getProductGmsPid() == TBQSeriesLicenseID) {
                        isSeriesLicenseValid = isSeriesLicenseValid || isLicenseNotExpired(ul);
                        hasSeriesLicense = true;
                    }else {
                        if(isLicenseNotExpired(ul)){
                            sb.append(ul.getProductGmsPid()).append(",");
                            isProductValid = true;
                        }
                        hasProduct = true;
                    }
                }
                // The license string lists only unexpired product IDs, each followed by a comma,
                // and it is saved before the pass or fail decision.
                user.setLicense(sb.toString());
                userService.update(user);

                // A group with no rows at all throws LackLicenseException, while groups that exist
                // but are all expired throw AccountExpiredException.
                if (hasMaintenance && hasSeriesLicense && hasProduct) {
                    if(isMaintenanceValid && isSeriesLicenseValid && isProductValid){
                        return true;
                    }else {
                        throw new GSCEnginException.AccountExpiredException();
                    }
                } else {
                    throw new TBQLicenseException.LackLicenseException();
                }
            }
        }
        throw new GSCEnginException.AccountExpiredException();
    }
}
