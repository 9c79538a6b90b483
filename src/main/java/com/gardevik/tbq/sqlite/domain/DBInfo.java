package com.gardevik.tbq.sqlite.domain;

import java.io.Serializable;

public class DBInfo implements Serializable {
    private Integer ID;

    private String version;

    private Long ServerTime;

    private Long NetBrokenTime;

    /**
     * @return the iD
     */
    public Integer getID() {
        return ID;
    }

    /**
     * @param iD
     *            the iD to set
     */
    public void setID(Integer iD) {
        ID = iD;
    }

    /**
     * @return the version
     */
    public String getVersion() {
        return version;
    }

    /**
     * @param version
     *            the version to set
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * @return the serverTime
     */
    public Long getServerTime() {
        return ServerTime;
    }

    /**
     * @param serverTime
     *            the serverTime to set
     */
    public void setServerTime(Long serverTime) {
        ServerTime = serverTime;
    }

    /**
     * @return the netBrokenTime
     */
    public Long getNetBrokenTime() {
        return NetBrokenTime;
    }

    /**
     * @param netBrokenTime
     *            the netBrokenTime to set
     */
    public void setNetBrokenTime(Long netBrokenTime) {
        NetBrokenTime = netBrokenTime;
    }
}
