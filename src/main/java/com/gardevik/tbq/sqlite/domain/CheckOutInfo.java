package com.gardevik.tbq.sqlite.domain;

import java.io.Serializable;

public class CheckOutInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer ID;

    private Integer ProjectID;

    private Integer UserID;

    private Integer ModuleType;

    private Integer ItemID;

    private String CheckOutDate;

    private String Description;

    private Integer State;

    private String ClientID;

    public CheckOutInfo() {

    }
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
     * @return the projectID
     */
    public Integer getProjectID() {
        return ProjectID;
    }

    /**
     * @param projectID
     *            the projectID to set
     */
    public void setProjectID(Integer projectID) {
        ProjectID = projectID;
    }

    /**
     * @return the userID
     */
    public Integer getUserID() {
        return UserID;
    }

    /**
     * @param userID
     *            the userID to set
     */
    public void setUserID(Integer userID) {
        UserID = userID;
    }

    /**
     * @return the moduleType
     */
    public Integer getModuleType() {
        return ModuleType;
    }

    /**
     * @param moduleType
     *            the moduleType to set
     */
    public void setModuleType(Integer moduleType) {
        ModuleType = moduleType;
    }

    /**
     * @return the itemID
     */
    public Integer getItemID() {
        return ItemID;
    }

    /**
     * @param itemID
     *            the itemID to set
     */
    public void setItemID(Integer itemID) {
        ItemID = itemID;
    }

    /**
     * @return the checkOutDate
     */
    public String getCheckOutDate() {
        return CheckOutDate;
    }

    /**
     * @param checkOutDate
     *            the checkOutDate to set
     */
    public void setCheckOutDate(String checkOutDate) {
        CheckOutDate = checkOutDate;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return Description;
    }

    /**
     * @param description
     *            the description to set
     */
    public void setDescription(String description) {
        Description = description;
    }

    /**
     * @return the state
     */
    public Integer getState() {
        return State;
    }

    /**
     * @param state
     *            the state to set
     */
    public void setState(Integer state) {
        State = state;
    }

    @Override
    public String toString() {
        return "CheckOutInfo [ID=" + ID + ", ProjectID=" + ProjectID
                + ", UserID=" + UserID + ", ModuleType=" + ModuleType
                + ", ItemID=" + ItemID + ", CheckOutDate=" + CheckOutDate
                + ", Description=" + Description + ", State=" + State + "]";
    }

    public String getClientID() {
        return ClientID;
    }

    public void setClientID(String clientID) {
        ClientID = clientID;
    }

}
