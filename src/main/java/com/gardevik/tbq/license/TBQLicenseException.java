/*
 * Checked exception for license failures, with an optional message; LackLicenseException marks a
 * user who lacks a required license group.
 */
package com.gardevik.tbq.license;

public class TBQLicenseException extends Exception {

    private static final long serialVersionUID = 599474979152468732L;

    public TBQLicenseException(){
        super();
    }

    public TBQLicenseException(String msg){
        super(msg);
    }

    public static class LackLicenseException extends TBQLicenseException{

    }
}
