/*
 * Base for JSON request handlers. excute checks the request with the subclass's isRequestValidate
 * and answers with a parameter error if the check fails; otherwise it runs the subclass's
 * doExcute, through the Spring AOP proxy when one is exposed. Helper methods build the
 * statuscode/error reply and query projects and role permissions through newly created
 * ProjectService and RolePermissionRelationService objects. The helpers are synchronized on the
 * service instance, so calls to them on one instance run one at a time.
 */
package com.gardevik.tbq.core.service;

import com.alibaba.fastjson.JSONObject;
import com.gardevik.tbq.common.DBConsts;
import com.gardevik.tbq.sqlite.domain.RolePermissionRelation;
import com.gardevik.tbq.sqlite.domain.User;
import com.gardevik.tbq.sqlite.services.ProjectService;
import com.gardevik.tbq.sqlite.services.RolePermissionRelationService;

import org.springframework.aop.framework.AopContext;

public abstract class TBQAbstractService implements TBQService, DBConsts {

  
  /**
   * Builds the common reply shape: getResponse(ecParameterError, "parameters error") yields an
   * object with the keys statuscode and error.
   */
  protected JSONObject getResponse(int error_no, String error_msg) {
    JSONObject responseJson = new JSONObject();
    responseJson.put("statuscode", error_no);
    responseJson.put("error", error_msg);
    return responseJson;
  }

  protected synchronized boolean existProjectByName(String projectName, String belonds) throws Exception {
    ProjectService projectService = new ProjectService();
    // True when findByDescription returns a project for this name and belonds value; a null result
    // means there is none.
    return null != projectService.findByDescription(projectName, belonds);
  }

  protected synchronized boolean existProjectByGUID(String project_guid) throws Exception {
    ProjectService projectService = new ProjectService();
    return null != projectService.findByProjectGUID(project_guid);
  }


  /**
   * Both permission checks read the same relation row, for the user's role and dictionary id 5,
   * and differ only in the permission value they accept: 0X01 here and 0X02 in isAllProjectRW. A
   * missing row yields false.
   */
  protected synchronized boolean isAllProjectRead(User user) {
    RolePermissionRelationService rprs = new RolePermissionRelationService();
    RolePermissionRelation rpr = rprs.findByRoleIdAndPermissionDictId(user.getRoleID(), 5);
    return rpr != null && rpr.getPermission() == 0X01;
  }

  protected synchronized boolean isAllProjectRW(User user) {
    RolePermissionRelationService rprs = new RolePermissionRelationService();
    RolePermissionRelation rpr = rprs.findByRoleIdAndPermissionDictId(user.getRoleID(), 5);
    return rpr != null && rpr.getPermission() == 0X02;
  }

  @Override
  public JSONObject excute(JSONObject request) throws Exception {
    if (!isRequestValidate(request)) {
      return getResponse(ecParameterError, "parameters error");
    }
    // Call through the AOP proxy when available, otherwise directly
    TBQAbstractService proxy;
    try{
      // A failure to obtain the Spring proxy is treated as having no proxy, and doExcute then runs
      // on this object instead.
      proxy = (TBQAbstractService)AopContext.currentProxy();
    }catch(Exception e){
      return doExcute(request);
    }
    return proxy.doExcute(request);
  }
  
  /**
   * Subclasses do the real work here; it is called only after isRequestValidate has returned true.
   */
  protected abstract JSONObject doExcute(JSONObject request) throws Exception;

  /**
   * Returning false makes excute answer with ecParameterError without calling doExcute.
   */
  protected abstract boolean isRequestValidate(JSONObject request);
}
