/*
 * Keep-alive factory whose disconnect check delegates to the client session manager's check, which
 * has an empty body, so this check drops no users.
 */
package com.gardevik.tbq.core.session;

import com.gardevik.tbq.core.keepactive.TBQKeepActiveFactory;

public class SLKeepActiveFactory extends TBQKeepActiveFactory {

  @Override
  protected void checkDisconnectUsers() throws Exception {
    TBQClientSessionManager.getInstance().check();
  }


}
