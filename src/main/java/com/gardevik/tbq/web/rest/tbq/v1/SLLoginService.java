/*
 * Logs a user in and builds the JSON profile the client works with. It rejects clients whose
 * version does not match the server, and on a local-account server it only accepts requests marked
 * isLocalRequest. The user is looked up or, for local accounts, created. A productType key selects
 * a client-authenticated path that only checks disk space. Otherwise the server-authenticated path
 * refuses users already online, verifies credentials remotely, and falls back to an offline check
 * against a stored SHA-256 password digest when the network is down or offline mode has begun.
 * Login exceptions from both entry points are mapped to numeric statuscodes.
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.conf.ServerConfiguration;
import com.gardevik.tbq.core.keepactive.TBQKeepActiveFactory;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.core.session.TBQClientSessionManager;
import com.gardevik.tbq.gscengine.GSCEnginException;
import com.gardevik.tbq.license.TBQLicenseException;
import com.gardevik.tbq.license.TBQLicenseFactory;
import com.gardevik.tbq.sqlite.domain.Role;
import com.gardevik.tbq.sqlite.domain.User;
import com.gardevik.tbq.sqlite.services.RoleService;
import com.gardevik.tbq.sqlite.services.UserService;
import com.gardevik.tbq.web.rest.util.CheckVersionUtil;

import java.io.File;

import org.apache.commons.codec.digest.DigestUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @ClassName: SLLoginService
 * @Description: 用户登录
 */
@Component
public class SLLoginService extends TBQAbstractService implements TBQService {
    @Autowired
    UserService userService;

    @Override
    protected boolean isRequestValidate(JSONObject request) {
        String username = request.getString("Email");
        String password = request.getString("Password");
        String fingerPrint = request.getString("FingerPrint");
        String version = request.getString("ServiceVersion");
        // All four fields must be non-blank after trimming; whitespace-only values are rejected.
        if ((((username == null || username.trim().equals("")))
                || ((password == null || (password.trim().equals("")))||((fingerPrint == null || (fingerPrint.trim().equals("")))||((version == null || (version.trim().equals("")))))))) {
            return false;
        }
        username = username.trim();
        password = password.trim();
        return true;
    }
    
    public int checkVersion(JSONObject request) {
		return CheckVersionUtil.getCompareState(request);
	}

    @Override
    @Timed
    public JSONObject doExcute(JSONObject request) throws Exception {
    	String fingerPrint = request.getString("FingerPrint");
    	// A positive comparison answers ecVersionhigh and a negative one ecVersionlow; only 0
    	// continues to login.
    	int cv = checkVersion(request);
    	if(cv > 0) {
    		return getResponse(ecVersionhigh, "");
    	}else if(cv < 0) {
    		return getResponse(ecVersionlow, "");
    	}
    	
		String username = request.getString("Email");
		String password = request.getString("Password");
		
        JSONObject responseJson = new JSONObject();
        if (ServerConfiguration.getInstance().isLocalAccount()) {
            Boolean isLocalRequest = request.getBoolean("isLocalRequest");
            // On a local-account server a missing isLocalRequest flag counts as remote and is
            // refused.
            if (isLocalRequest == null || !isLocalRequest) {
                return getResponse(ecOnlyLocalHost, "");
            }
        }
        try {
            // The mere presence of productType chooses client authentication, which takes no
            // password and skips the already-online check.
            if (request.containsKey("productType")) {
                return loginByClientAuth(username, fingerPrint);
            } else {
                return loginByServerAuth(username, password, fingerPrint);
            }
        } catch (GSCEnginException.AccountOrPasswordErrorException e) {
            responseJson.put("statuscode", 236);
        } catch (GSCEnginException.AccountDisableException e) {
            responseJson.put("statuscode", 207);
        } catch (GSCEnginException.AccountNotInCompanyException e) {
            responseJson.put("statuscode", 208);
        } catch (GSCEnginException.AccountNotAssignedException e) {
            responseJson.put("statuscode", 209);
        } catch (GSCEnginException.AccountExpiredException e) {
            responseJson.put("statuscode", 226);
        } catch (GSCEnginException.AccountWillLockException e) {
            responseJson.put("statuscode", 235);
            // Only the will-lock case also reports how many attempts remain.
            responseJson.put("leftcount", e.leftCount());
        } catch (GSCEnginException.AccountLockedException e) {
            responseJson.put("statuscode", 234);
        } catch (GSCEnginException.AccountMaintenanceExpiredException e) {
            responseJson.put("statuscode", 210);
        } catch (TBQLicenseException.LackLicenseException e) {
            responseJson.put("statuscode", 218);
        } catch (Exception e) {
            responseJson.put("error", e.toString());
            responseJson.put("statuscode", 0);
        }

        return responseJson;
    }

    /**
     * Entry point without version, local-request or fingerprint checks; it always uses server
     * authentication with an empty fingerprint.
     */
    @Timed
    public JSONObject webLogin(String username, String password) throws Exception {
        JSONObject responseJson = new JSONObject();
        try {
            return loginByServerAuth(username, password, "");
        } catch (GSCEnginException.AccountOrPasswordErrorException e) {
            responseJson.put("statuscode", 236);
        } catch (GSCEnginException.AccountDisableException e) {
            responseJson.put("statuscode", 207);
        } catch (GSCEnginException.AccountNotInCompanyException e) {
            responseJson.put("statuscode", 208);
        } catch (GSCEnginException.AccountNotAssignedException e) {
            responseJson.put("statuscode", 209);
        } catch (GSCEnginException.AccountExpiredException e) {
            responseJson.put("statuscode", 226);
        } catch (GSCEnginException.AccountWillLockException e) {
            responseJson.put("statuscode", 235);
            responseJson.put("leftcount", e.leftCount());
        } catch (GSCEnginException.AccountLockedException e) {
            responseJson.put("statuscode", 234);
        } catch (GSCEnginException.AccountMaintenanceExpiredException e) {
            responseJson.put("statuscode", 210);
        } catch (TBQLicenseException.LackLicenseException e) {
            responseJson.put("statuscode", 218);
        } catch (Exception e) {
            responseJson.put("error", e.toString());
            responseJson.put("statuscode", 0);
        }
        return responseJson;
    }

    private User findUserByEmail(String email) throws Exception {
        User user = null;
        // In local-account mode the lookup includes deleted users, and an unknown email is
        // registered on the spot, so this branch does not return null after appendLocalUser.
        if (ServerConfiguration.getInstance().isLocalAccount()) {
            user = userService.findByEmailWithDeleted(email);
            if (user == null) {
                user = new User();
                user.setName(email.split("@")[0]);
                user.setEmail(email);
                userService.appendLocalUser(user);
            } else {
                userService.updateLocalUser(user);
            }
        } else {
            // In company mode an unknown email returns null, which callers turn into
            // ecUserNotInCompany.
            user = userService.findByEmail(email);
        }
        return user;
    }

    private JSONObject loginByClientAuth(String username, String fingerPrint) throws Exception {
        User user = findUserByEmail(username);
        if (user == null) {
            return getResponse(ecUserNotInCompany, "");
        } else if (!diskCheck()) {// 服务器磁盘空间不足(<512M)
            return getResponse(ecMasterDiskFull, "");
        } else {
            return doLogin(fingerPrint, user);
        }
    }

    private JSONObject loginByServerAuth(String username, String password, String fingerPrint) throws Exception {
        User user = findUserByEmail(username);
        
        if (user == null) {
            return getResponse(ecUserNotInCompany, "");
        } else if (TBQClientSessionManager.getInstance().isKeepOnlineByEmail(username)) {// 已在线
            return getResponse(ecUserHasLogin, "");
        } else if (TBQKeepActiveFactory.sevenUndisconnectStart) {
            return loginWhenNetFail(userService, fingerPrint, username, password, user);
        } else {
            return loginWhenNetOk(userService, fingerPrint, username, password, user);
        }
    }

    private JSONObject loginWhenNetOk(UserService userService, String fingerPrint, String username, String password, User user)
            throws Exception {
        try {// 网络异常时转为离线登录
            // Only a network error triggers the offline fallback; any other account exception
            // propagates to the caller's statuscode mapping.
            TBQLicenseFactory.getInstance().checkAccount(username, password);
        } catch (GSCEnginException.NetworkEerrorException e) {
            return loginWhenNetFail(userService, fingerPrint, username, password, user);
        }

        // 校验 license 并保存密码摘要
        TBQLicenseFactory.getInstance().checkLicense(username, user.getID());
        // Stores the SHA-256 hex digest of the accepted password, which the offline path later
        // compares against.
        userService.login(username, DigestUtils.sha256Hex(password));
        return doLogin(fingerPrint, user);
    }

    /**
     * Builds the success reply from the user's JSON plus their role, broker and etender ports, and
     * the local-account flag. The company account is added only when the server is not in
     * local-account mode.
     */
    private JSONObject doLogin(String fingerPrint, User user) throws Exception {
        JSONObject res = user.toJson();
        RoleService rs = new RoleService();
        Role r = rs.find(user.getRoleID());
        res.put("Role", r.toJson());
        res.put("BrokerPort", ServerConfiguration.getInstance().getBrokerPort());
        res.put("EtenderPort", ServerConfiguration.getInstance().getEtenderPort());
        if (!ServerConfiguration.getInstance().isLocalAccount()) {
            res.put("companyAccount", ServerConfiguration.getInstance().getAccount());
        }
        res.put("localserver", ServerConfiguration.getInstance().isLocalAccount());
        res.put("statuscode", 1);
        return res;
    }

    private JSONObject loginWhenNetFail(UserService userService, String fingerPrint, String username, String password,
            User user) throws Exception {
        // Refreshes the offline flags before reading them, so the decision below uses current
        // state.
        TBQKeepActiveFactory.getInstance().checkDogsUnconnect();
        if (TBQKeepActiveFactory.sevenUndisconnectStart) {
            // Offline login is refused with 213 once the offline period has run past its limit.
            if (TBQKeepActiveFactory.overSevenDays) {// 离线超期
            	return getResponse(213, "");
            	
            } else if (user.getPassword().equals("")) {// 本地没有保存密码， 不允许
                return getResponse(236, "");
                
            } else if (!user.getPassword().equals(DigestUtils.sha256Hex(password))) {// 密码不正确
            	return getResponse(236, "");
                
            } else { // 使用本地保存的密码摘要校验通过
                // The license is still checked for the user even when the password is verified
                // locally.
                TBQLicenseFactory.getInstance().checkLicense(username, user.getID());
                return doLogin(fingerPrint, user);
            }
        } else {
            // If the refreshed flags show no offline period, the online path is tried again.
            return loginWhenNetOk(userService, fingerPrint, username, password, user);
        }
    }

    private String getDirve(String dir) {
        // Returns the root of the path, for example "c:\\data\\ocr" gives "c:\\", so free space is
        // measured for the whole volume.
        return java.nio.file.Paths.get(dir).getRoot().toString();
    }

    /**
     * 登录时候磁盘空间检查，如果空闲空间少于512M，返回false，否则返回true
     */
    private boolean diskCheck() throws Exception {
        String ocr = ServerConfiguration.getInstance().getOcrDir().toLowerCase();
        String projects = ServerConfiguration.getInstance().getProjectDir().toLowerCase();

        // Paths whose lower-cased first character matches are treated as the same volume, and that
        // volume is measured once.
        if (ocr.charAt(0) == projects.charAt(0)) {
            // getFreeSpace is in bytes; dividing twice by 1024 gives MB, so 536870912 bytes is 512
            // and passes, while 511 fails.
            long freeSpace = (new File(getDirve(ocr)).getFreeSpace() / 1024 / 1024);
            System.out.println(ocr + " freeSpace: " + freeSpace);
            return freeSpace < 512 ? false : true;
        } else {
            long freeSpace = (new File(getDirve(ocr)).getFreeSpace() / 1024 / 1024);
            System.out.println(ocr + " freeSpace: " + freeSpace);
            if (freeSpace < 512) {
                return false;
            } else {
                // The project volume is checked only after the OCR volume has passed.
                freeSpace = (new File(getDirve(projects)).getFreeSpace() / 1024 / 1024);
                System.out.println(projects + " freeSpace: " + freeSpace);
                return freeSpace < 512 ? false : true;
            }
        }
    }

}
