/*
 * Parses dotted version strings into four numeric parts and compares them part by part. It also
 * decides a client's compatibility state from a JSON request. For TBQ products it first checks the
 * build segment against the server build when configuration demands an exact match, and then
 * compares major numbers. For TAS products it checks a minimum version, and with no product type
 * it compares the service version. A negative result means the client is older or rejected, and
 * zero means accepted.
 */
package com.gardevik.tbq.web.rest.util;

import com.alibaba.fastjson.JSONObject;
import com.gardevik.tbq.common.DBConsts;
import com.gardevik.tbq.common.TBQServiceConsts;
import com.gardevik.tbq.conf.ServerConfiguration;
import com.gardevik.tbq.conf.VersionConfiguration;
import com.google.common.base.Splitter;

import java.util.List;

public class CheckVersionUtil implements TBQServiceConsts, DBConsts {

    int major;
    int minor;
    int revision;
    int build;

    /**
     * Needs at least three numeric parts, or indexing or parseInt throws; a fourth part is
     * optional and defaults to 0, and parts beyond four are ignored, so "1.2.3" gives build 0.
     */
    public CheckVersionUtil(String sver) {
        List<String> vers = Splitter.on(".").splitToList(sver);
        major = Integer.parseInt(vers.get(0));
        minor = Integer.parseInt(vers.get(1));
        revision = Integer.parseInt(vers.get(2));
        build = vers.size() > 3 ? Integer.parseInt(vers.get(3)) : 0;
    }

    /**
     * Reduces the difference to its sign: cmp(10, 9) is 1/1 = 1, cmp(3, 7) is -4/4 = -1.
     */
    public int cmp(int v1, int v2) {
        return v1 == v2 ? 0 : (v1 - v2) / Math.abs(v1 - v2);
    }

    // 比较版本号大小，注意1.0.10比1.0.9的版本高
    public int compare(CheckVersionUtil version) {
        // The first part that differs decides, so 2.0.0 against 1.9.9 returns 1 from the major
        // parts alone.
        int c = 0;
        c = cmp(major, version.major);
        if (c != 0) {
            return c;
        }
        c = cmp(minor, version.minor);
        if (c != 0) {
            return c;
        }
        c = cmp(revision, version.revision);
        if (c != 0) {
            return c;
        }
        c = cmp(build, version.build);
        return c;
    }

    public static int compareVersion(String version1, String version2) {
        CheckVersionUtil ver1 = new CheckVersionUtil(version1);
        CheckVersionUtil ver2 = new CheckVersionUtil(version2);

        return ver1.compare(ver2);
    }

    public static int getCompareState(JSONObject request) {

        if (request.containsKey("productType")) {
            String productType = request.getString("productType");

            String version = request.getString("serverApiVersion");

            // The main version is the text before the first dot, so "3.1.0" gives "3"; a version
            // without a dot makes substring throw.
            String clientMainVersion = version.substring(0,version.indexOf("."));

            String productVersion = request.getString("Version");
            if ("TBQ".equalsIgnoreCase(productType)) {
                int sameVer = getSameVersionState(productVersion);
                if (sameVer != 0) {
                    return sameVer;
                }
                String serverMainVersion = TBQ_SERVER_SERVICE_VERSION.substring(0,TBQ_SERVER_SERVICE_VERSION.indexOf("."));
                return compareVersionFirst(clientMainVersion, serverMainVersion);
            } else if ("TAS".equalsIgnoreCase(productType)) {

                // A positive result is clamped to 0, so a TAS product yields only -1 (below the
                // minimum) or 0.
                int result = CheckVersionUtil.compareVersion(productVersion, TAS_PRODUCT_MIN_VERSION);
                if (result > 0) {
                    result = 0;
                }
                return result;
            }
            // Any other product type is accepted without checks.
            return 0;
        } else {
            String version = request.getString("ServiceVersion");
            // This branch returns the full three-way result, so a newer service version gives 1.
            return CheckVersionUtil.compareVersion(version, TAS_SERVER_SERVICE_VERSION);
        }

    }

    private static int compareVersionFirst(String clientMainVersion, String serverMainVersion) {
        // Clamps the difference of the two major numbers to -1, 0 or 1; non-numeric text throws
        // NumberFormatException.
        int mv = Integer.valueOf(clientMainVersion) - Integer.valueOf(serverMainVersion);
        if (mv < 0) {
            return -1;
        } else if (mv == 0) {
            return 0;
        }
        return 1;
    }

    private static int getSameVersionState(String productVersion) {
        try {
            productVersion = productVersion.contains(".") ? productVersion.split("\\.")[productVersion.split("\\.").length - 1] : productVersion;
            return checkIsSameVersion(productVersion) ? 0 : -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    private static boolean checkIsSameVersion(String productVersion) throws Exception {
        if (isMustSameVer()) {
            return productVersion.equals(getServerVersion());
        }
        return true;
    }

    private static boolean isMustSameVer() throws Exception {
        String must = ServerConfiguration.getInstance().getMustSameVer();
        // The exact-build check is on only when the setting equals "0"; a null or any other value
        // turns it off.
        return null != must && must.equals("0");
    }

    private static String getServerVersion() throws Exception {
        String buildversion = VersionConfiguration.getInstance().getBuildversion();
        return null == buildversion ? "" : buildversion;
    }
}
