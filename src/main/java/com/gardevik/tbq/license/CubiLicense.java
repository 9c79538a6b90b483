/*
 * Base for product license checks: it logs in with the configured admin account through the GSC
 * engine, walks each customer's employees and sorts them by email into a map of accounts that hold
 * one of the subclass's product IDs and a map of those that hold none. checkLicense rejects names
 * found in the second map and then hands the decision to the subclass's checkExpired. The server
 * time returned with each license fetch is stored in row 1 of the DBInfo table, and
 * isLicenseNotExpired compares license date ranges against that stored time. Subclasses supply the
 * product ID list and the maintenance license ID.
 */
package com.gardevik.tbq.license;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gardevik.tbq.conf.ServerConfiguration;
import com.gardevik.tbq.gscengine.GSCEnginException;
import com.gardevik.tbq.gscengine.GSCEngineUtils;
import com.gardevik.tbq.sqlite.domain.DBInfo;
import com.gardevik.tbq.sqlite.domain.UserLicense;
import com.gardevik.tbq.sqlite.services.DBInfoService;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public abstract class CubiLicense {

    // 管理员账号-字段
    private final static String jsnAdminGlobalID = "adminGlobalId";
    private final static String jsnCustomers = "customers";
    private final static String jsnCustomerID = "customerId";
    private final static String jsnContainerId = "containerId";
    // 用户账号-字段
    private final static String jsnLicenses = "licenses";
    private final static String jsnUserCellNo = "userCellNumber";
    private final static String jsnUserEmail = "userEmail";
    private final static String jsnUserEmployeeID = "userEmployeeId";
    private final static String jsnUserGlobalID = "userGlobalId";
    private final static String jsnUserName = "userName";
    // 许可证-字段
    private final static String jsnProductGmsPid = "productGmsPid";
    private final static String jsnServerTime = "serverTime";
    private final static String jsnlimitEndDate = "limitEndDate";
    private final static String jsnlimitStartDate = "limitStartDate";
    private final static String jsnEmployees = "employees";
    // 用户缓存
    // 非产品内公司账号(key: 账号的邮箱, value: 账号的姓名)
    private Map<String, String> notAssigneduserAccountCache = new HashMap<String, String>();
    // 产品内公司账号缓存(key: 账号的邮箱)
    private Map<String, JSONObject> assignedUserAccountCache = new HashMap<String, JSONObject>();

    /**
     * cacheAccount holds userAccountCacheLock while it rebuilds both maps, whereas checkLicense
     * reads them under updateCacheLock.
     */
    private Object userAccountCacheLock = new Object();
    private Object updateCacheLock = new Object();

    long lastUpdateTime = System.currentTimeMillis();

    protected abstract String getProductIDs();

    protected abstract int getMaintenanceLicenseID();

    /**
     * Returns the map itself, so callers see the same entries that cacheAccount clears and
     * refills, keyed by trimmed, lower-cased email.
     */
    public Map<String, JSONObject> getCacheAccount() {
        return assignedUserAccountCache;
    }

    /**
     * Rebuilds both caches from the remote service, but does nothing unless noValidateAccount() is
     * true; throws TBQLicenseException when the admin login yields an empty token or the customer
     * lookup returns null.
     */
    private void cacheAccount() throws Exception {
        synchronized (userAccountCacheLock) {
            if (!ServerConfiguration.getInstance().noValidateAccount())
                return;
            String account = ServerConfiguration.getInstance().getAccount();
            String password = ServerConfiguration.getInstance().getPassword();
            String pid = getProductIDs();
            StringBuffer accessToken = new StringBuffer();
            GSCEngineUtils.getEngine().loginAccount(account, password, false, accessToken);
            String token = accessToken.toString();
            if (token.isEmpty()) {
                throw new TBQLicenseException("admin account is wrong");
            }
            JSONObject customerInfo = GSCEngineUtils.getEngine().getCustomers(token);
            if (customerInfo == null) {
                throw new TBQLicenseException("admin account has no users");
            }
            JSONArray customers = customerInfo.getJSONArray(jsnCustomers);
            // Both maps are cleared only once a customers array arrives, so a null array leaves
            // the previous cache in place.
            if (customers != null) {
                notAssigneduserAccountCache.clear();
                assignedUserAccountCache.clear();
                for (Object customer : customers) {
                    if (customer instanceof JSONObject) {
                        String id = ((JSONObject) customer).getString(jsnCustomerID);
                        // Licenses are fetched once per customer id, using the same admin token
                        // and the whole comma-separated product ID list.
                        JSONObject licenseInfo = GSCEngineUtils.getEngine().getLicenses(id, token, 0, pid, "");
                        if (licenseInfo != null) {
                            // 刷新服务器的时间
                            Long serverTime = licenseInfo.getLongValue(jsnServerTime);
                            setServertime(serverTime);
                            // 更新用户信息
                            JSONArray employees = licenseInfo.getJSONArray(jsnEmployees);
                            if (employees != null) {
                                for (Object employee : employees) {
                                    if (employee instanceof JSONObject) {
                                        // Emails are trimmed and lower-cased so keys match
                                        // regardless of case, and an entry whose email is blank is
                                        // skipped.
                                        String email = ((JSONObject) employee).getString(jsnUserEmail).trim().toLowerCase();
                                        String name = ((JSONObject) employee).getString(jsnUserName).trim();
                                        if (email.equals("")) {
                                            continue;
                                        }
                                        boolean licensed = false;
                                        JSONArray licenses = ((JSONObject) employee).getJSONArray(jsnLicenses);

                                        if (null != licenses) {
                                            for (Object licenseItem : licenses) {
                                                String pgid = ((JSONObject) licenseItem).getString(jsnProductGmsPid);
                                                // This is a substring test on the comma-separated
                                                // list: with the TBQ list, a pgid of 11503 matches
                                                // and the employee goes to the assigned map. A later
                                                // entry with the same email replaces the earlier one
                                                // in whichever map it lands in.
                                                if (pid.contains(pgid)) {
                                                    licensed = true;
                                                    break;
                                                }
                                            }
                                        }

                                        if (licensed) {
                                            assignedUserAccountCache.put(email, (JSONObject) employee);
                                        } else {
                                            notAssigneduserAccountCache.put(email, name);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public void updateCache() throws Exception {
        cacheAccount();
    }

    /**
     * Reports true whenever cacheAccount returns without throwing.
     */
    public boolean bindAdminAccount() throws Exception {
        cacheAccount();
        return true;
    }

    /**
     * The username must already be trimmed and lower-cased to match the unassigned map's keys. A
     * match throws AccountNotInCompanyException; otherwise checkExpired decides.
     */
    public boolean checkLicense(String username, Integer userID) throws Exception {
        synchronized (updateCacheLock) {
            if (notAssigneduserAccountCache.containsKey(username))
                throw new GSCEnginException.AccountNotInCompanyException();
            return checkExpired(userID);
        }
    }

    /**
     * Both dates 0 means permanent; otherwise the stored server time must lie strictly inside the
     * range. For example, start 100 and end 200 pass at 150 but fail at 100 or 200.
     */
    protected boolean isLicenseNotExpired(UserLicense ul) {
        boolean isPermanent = ul.getLimitStartDate() == 0 && ul.getLimitEndDate() == 0;
        return isPermanent || (getServertime() > ul.getLimitStartDate() &&
                getServertime() < ul.getLimitEndDate());
    }

    protected abstract boolean checkExpired(Integer userID) throws Exception ;

    /**
     * Checks credentials by attempting a login and treating an empty token as failure; neither
     * cache is touched.
     */
    public boolean checkAccount(String username, String password) throws Exception {
        StringBuffer accessToken = new StringBuffer();
        GSCEngineUtils.getEngine().loginAccount(username, password, false, accessToken);
        String token = accessToken.toString();
        if (token.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns true when the URL, the connection object and a default TLS context can all be set
     * up, and false when any of these steps throws.
     */
    public boolean checkConnect() {
        URL url = null;
        try {
            url = new URL("https://account.example/");
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, null, null);
            connection.setSSLSocketFactory(ctx.getSocketFactory());
            connection.setRequestMethod("GET");

            return true;
        } catch (Exception e) {

            System.out.println("------------------------------------------123");
            //网络没有开启
            return false;
        }
    }

    //设置服务器的时间
    public void setServertime(Long time) {
        // Writes the time and clears the network-broken time to 0 in a single update of row 1 of
        // DBInfo.
        DBInfoService ds = new DBInfoService();
        DBInfo info = ds.find(1);
        info.setServerTime(time);
        info.setNetBrokenTime(0L);
        ds.update(info);
    }

    // 获取服务器时间
    public long getServertime() {
        DBInfoService ds = new DBInfoService();
        DBInfo info = ds.find(1);
        // Returns 0 when row 1 is absent; no other accessor here checks for a missing row.
        if(info!=null) {
            return info.getServerTime();
        } else{
            return 0L;
        }
    }

    //设置断网的时间
    public void setNetBorkenTime(Long time) {
        DBInfoService ds = new DBInfoService();
        DBInfo info = ds.find(1);
        info.setNetBrokenTime(time);
        ds.update(info);
    }

    //获取断网时间
    public long getNetBorkenTime() {
        DBInfoService ds = new DBInfoService();
        DBInfo info = ds.find(1);
        // The stored Long is unboxed on return.
        Long t = info.getNetBrokenTime();
        return t;
    }

}
