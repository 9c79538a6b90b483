/*
 * A TBQSession, with its id and start time, that also carries a user string and a data string.
 */
package com.gardevik.tbq.core.session;

public class TBQLockSession extends TBQSession {
    private String user;
    private String data;


    public String getUser() {
      return user;
    }

    public void setUser(String user) {
      this.user = user;
    }

    public String getData() {
      return data;
    }

    public void setData(String data) {
      this.data = data;
    }

}
