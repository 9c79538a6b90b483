/*
 * License for the TAS product set: it supplies its product ID list and maintenance ID to the base
 * class, and its checkExpired reports false for every user.
 */
package com.gardevik.tbq.license;

public class TASLicense extends CubiLicense{

    private static final String pid = "31516,31517,32316,32392,32073,31869,32070,31868,32362,32072,32074,31867,31866,31865,11500,1327,31980,31827,32076,31596,32075,32183,32446";
    private static final int MaintenanceLicenseID = 31980;

    @Override
    protected String getProductIDs() {
        return pid;
    }

    @Override
    protected int getMaintenanceLicenseID() {
        return MaintenanceLicenseID;
    }

    @Override
    public boolean checkExpired(Integer userID) throws Exception {
        return false;
    }
}
