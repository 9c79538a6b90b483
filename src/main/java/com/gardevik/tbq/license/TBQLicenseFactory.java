/*
 * Holds the single TBQLicense used by the server. startup initialises the GSC engine with the
 * configured proxy settings, creates the license and binds the admin account when the connection
 * check passes. getInstance hands the license out, and shutdown clears it; all three methods
 * synchronise on the class.
 */
package com.gardevik.tbq.license;

import com.gardevik.tbq.conf.ServerConfiguration;
import com.gardevik.tbq.gscengine.GSCEngineUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TBQLicenseFactory {

    // logger
    final static Logger LOG = LoggerFactory
            .getLogger(TBQLicenseFactory.class);

    // instance of license
    private static TBQLicense instance = null;

    /**
     * Only the call that creates the instance returns true, and every call while an instance
     * exists returns false. The instance is assigned before the connection check, so if binding
     * throws it stays set and later calls return false until shutdown.
     */
    public static synchronized boolean startup() {
        LOG.info("TBQLicenseFactory start");
        System.out.println(instance);
        if (instance == null) {
            try {
                LOG.info("init gscengine");
                GSCEngineUtils.init("http",
                        ServerConfiguration.getInstance().getProxyIP(),
                        ServerConfiguration.getInstance().getProxyPort(),
                        ServerConfiguration.getInstance().getProxyAccount(),
                        ServerConfiguration.getInstance().getProxyPWD());
                LOG.info("starting: bind admin account");
                instance = new TBQLicense();
                boolean hasno = instance.checkConnect();
                System.out.println("是否断网==========="+hasno);
                if(hasno){
                    System.out.println("not --------------------");
                    instance.bindAdminAccount();
                }
                LOG.info("starting: bind admin account OK");
                return true;
            } catch (Exception e) {
                LOG.error("TBQLicenseFactory startup error!", e);
                return false;
            }
        } else {
            return false;
        }
    }

    public static synchronized void shutdown() {
        instance = null;
    }

    /**
     * Throws unless startup has assigned the instance and shutdown has not cleared it since.
     */
    public static synchronized TBQLicense getInstance() throws Exception {
        if (instance == null) {
            throw new Exception("TBQLicenseFactory not startup");
        }
        return instance;
    }
}
