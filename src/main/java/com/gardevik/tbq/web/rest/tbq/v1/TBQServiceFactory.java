/*
 * Maps a service name string from a request to one of the injected TBQService beans. TBQServiceV2
 * reads the "service" field of a request's JSON and passes it to getService. A non-null result is
 * then run with excute, while null makes the caller answer with a bad request. Every handler is a
 * Spring-injected field, so nothing is created per call and the same bean instances serve all
 * requests. Several names share one bean, so a single handler can serve more than one command.
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.gardevik.tbq.common.DBConsts;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.web.rest.tbq.v1.hardwareLock.HardwarelockLogin;
import com.gardevik.tbq.web.rest.tbq.v1.hardwareLock.ModifyPassword;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The Class TBQServiceFactory.
 */
@Component
public class TBQServiceFactory implements DBConsts {

	/**
	 * Each field has the same name as its type; in an expression the simple name means the field,
	 * because Java gives a variable precedence over a type with the same name.
	 */
	@Autowired
	private SLLoginService SLLoginService;

	@Autowired
	private SLLogoutService SLLogoutService;

	@Autowired
	private SLSyncAuthService SLSyncAuthService;

	@Autowired
	private SLGetRolesService SLGetRolesService;

	@Autowired
	private SLUpdateRolesService SLUpdateRolesService;

	@Autowired
	private SLGetUsersService SLGetUsersService;

	@Autowired
	private SLGetProjectListService SLGetProjectListService;

	@Autowired
	private SLKeepActiveService SLKeepActiveService;

	@Autowired
	private SLGenProjectNameService SLGenProjectNameService;

	@Autowired
	private SLGetTableService SLGetTableService;

	@Autowired
	private SLUpdateTableService SLUpdateTableService;

	@Autowired
	private SLGetOnlineUsers SLGetOnlineUsers;

	@Autowired
	private SLProjectPermissionService SLProjectPermissionService;

	@Autowired
	private SLNewProjectService SLNewProjectService;

	@Autowired
	private SLExistsProjectService SLExistsProjectService;

	@Autowired
	private SLRemoveProjectService SLRemoveProjectService;

	@Autowired
	private SLRenameProjectService SLRenameProjectService;

	@Autowired
	private SLOpenProjectService SLOpenProjectService;

	@Autowired
	private SLCloseProjectService SLCloseProjectService;

	@Autowired
	private SLProjectListSyncToLocalService SLProjectListSyncToLocalService;

	@Autowired
	private SLCheckOutService SLCheckOutService;

	@Autowired
	private SLCheckInService SLCheckInService;

	@Autowired
	private SLGetLogVersionService SLGetLogVersionService;

	@Autowired
	private SLLogLockService SLLogLockService;

	@Autowired
	private SLSendServerToMergeService SLSendServerToMergeService;

	@Autowired
	private SLAllocateIDRangeService SLAllocateIDRangeService;

	/**
	 * Also reached as "upload" from TBQServiceV2.upload after a file has been stored, to update
	 * the project's amount.
	 */
	@Autowired
	private SLUploadService SLUploadService;

	@Autowired
	private SLOnlineEditors SLOnlineEditors;

	@Autowired
	private SLCheckInAllService SLCheckInAllService;

	@Autowired
	private SLHasUpload SLHasUpload;

	@Autowired
	private SLGetProjectService SLGetProjectService;

	@Autowired
	private SLUpdateProjectAdditionalInfoService SLUpdateProjectAdditionalInfoService;

	@Autowired
	private SLCopyCheckStateService SLCopyCheckStateService;

	@Autowired
	private SLGetOnlineProjects SLGetOnlineProjects;

	@Autowired
	private SLUpdateProjectService SLUpdateProjectService;

	@Autowired
	private SLProjectLockService SLProjectLockService;

	@Autowired
	private SLAddendumProjectService SLAddendumProjectService;

	/**
	 * Serves "updateuserproductversion", which sets a user's product version by email.
	 */
	@Autowired
	private SLUpdateUserProductVersionService SLUpdateUserProductVersionService;

	@Autowired
	private SLGlobalLockService SLGlobalLockService;

	@Autowired
	private SLGlobalUnlockService SLGlobalUnlockService;

	@Autowired
	private SLReportTemplateDeleteService SLReportTemplateDeleteService;

	/**
	 * Bound only to "reportTemplateDownload"; report template uploads go to
	 * SLReportTemplateUploadService instead.
	 */
	@Autowired
	private SLReportTemplateDownloadUploadService SLReportTemplateDownloadUploadService;

	@Autowired
	private SLReportTemplateExistService SLReportTemplateExistService;

	@Autowired
	private SLReportTemplateQueryService SLReportTemplateQueryService;

	@Autowired
	private SLReportTemplateRenameService SLReportTemplateRenameService;

	@Autowired
	private SLReportTemplateUploadService SLReportTemplateUploadService;

	@Autowired
	private SLReportTemplateExistByIDService SLReportTemplateExistByIDService;

	/**
	 * One bean answers five benchMarkTemplate commands: Exist, Query, Rename, ExistByID and
	 * Delete. getService returns only the bean, so those commands can be told apart only through
	 * the request JSON, which still holds its "service" field.
	 */
	@Autowired
	private SLBenchMarkTemplateDataService SLBenchMarkTemplateDataService;

	/**
	 * Shared by both benchMarkTemplateDownload and benchMarkTemplateUpload.
	 */
	@Autowired
	private SLBenchMarkTemplateUploadDownLoadService SLBenchMarkTemplateUploadDownLoadService;

	@Autowired
	private SLExistsTenderProjectService SLExistsTenderProjectService;

	@Autowired
	private SLCheckInAllByProjectService SLCheckInAllByProjectService;

	@Autowired
	private SLGetTradeListService SLGetTradeListService;

	@Autowired
	private SLGetProjectGroupService SLGetProjectGroupService;

	@Autowired
	private SLGetAllProjectInGroupService SLGetAllProjectInGroupService;

	@Autowired
	private SLUpdateProjectGroupService SLUpdateProjectGroupService;

	@Autowired
	private SLRemoveProjectGroupService SLRemoveProjectGroupService;

	@Autowired
	private SLMoveProjectGroupService SLMoveProjectGroupService;

	@Autowired
	private SLGenProjectGroupNameService SLGenProjectGroupNameService;

	@Autowired
	private SLSpecialAuthorizationService SLSpecialAuthorizationService;

	@Autowired
	private SLUpdateProjectInfoService SLUpdateProjectInfoService;

	/**
	 * HardwarelockLogin and ModifyPassword come from the hardwareLock subpackage and serve
	 * "hardwareLockLogin" and "modifyPass".
	 */
	@Autowired
	private HardwarelockLogin HardwarelockLogin;

	/**
	 * Serves "batchcreateuser"; the command name and the type name differ.
	 */
	@Autowired
	private SLBatchHardUserService SLBatchHardUserService;

	@Autowired
	private ModifyPassword ModifyPassword;

	/**
	 * Unlike the other fields, these two use lower-case names; they serve the commands
	 * "updateCheckInLog" and "copyAndRenameCheckInLog".
	 */
	@Autowired
	private SLUpdateCheckInLogService slUpdateCheckInLogService;

	@Autowired
	private SLCopyAndRenameCheckInLogService slCopyAndRenameCheckInLogService;

	/**
	 * Gets the service.
	 *
	 * @param name the name
	 * @return the service
	 */
	public TBQService getService(String name) {
		// A string switch compares with equals, so names must match exactly, including case:
		// "GlobalLock" works, but "globallock" falls to default. A null name would throw
		// NullPointerException, and TBQServiceV2 calls this only after checking that the name is
		// not null.
		switch (name) {
		case "login":
			return this.SLLoginService;
		case "logout":
			return this.SLLogoutService;
		// Command names do not always match field names. For example, "syncauthorization" gives
		// SLSyncAuthService and "onlineusers" gives SLGetOnlineUsers, so look up the case label
		// rather than the class name.
		case "syncauthorization":
			return this.SLSyncAuthService;
		case "getroles":
			return this.SLGetRolesService;
		case "updateroles":
			return this.SLUpdateRolesService;
		case "getusers":
			return this.SLGetUsersService;
		case "getprojectlist":
			return this.SLGetProjectListService;
		case "keepactive":
			return this.SLKeepActiveService;
		case "genprojectname":
			return this.SLGenProjectNameService;
		case "gettable":
			return this.SLGetTableService;
		case "updatetable":
			return this.SLUpdateTableService;
		case "onlineusers":
			return this.SLGetOnlineUsers;
		case "projectpermission":
			return this.SLProjectPermissionService;
		case "newproject":
			return this.SLNewProjectService;
		case "existsproject":
			return this.SLExistsProjectService;
		case "removeproject":
			return this.SLRemoveProjectService;
		case "renameproject":
			return this.SLRenameProjectService;
		case "openproject":
			return this.SLOpenProjectService;
		case "closeproject":
			return this.SLCloseProjectService;
		case "projectlistsynctolocal":
			return this.SLProjectListSyncToLocalService;
		case "checkout":
			return this.SLCheckOutService;
		case "checkin":
			return this.SLCheckInService;
		case "getlogversion":
			return this.SLGetLogVersionService;
		case "loglock":
			return this.SLLogLockService;
		case "sendservertomerge":
			return this.SLSendServerToMergeService;
		case "allocateidrange":
			return this.SLAllocateIDRangeService;
		// "upload" arrives from two request shapes: a plain JSON body through doOtherService, and
		// a multipart request through TBQServiceV2.upload once the file service reports statuscode
		// 1 and the request has an Amount.
		case "upload":
			return this.SLUploadService;
		case "onlineeditors":
			return this.SLOnlineEditors;
		case "checkinall":
			return this.SLCheckInAllService;
		case "hasupload":
			return this.SLHasUpload;
		case "getproject":
			return this.SLGetProjectService;
		case "updateprojectadditionalinfo":
			return this.SLUpdateProjectAdditionalInfoService;
		case "copycheckstate":
			return this.SLCopyCheckStateService;
		case "onlineprojects":
			return this.SLGetOnlineProjects;
		case "updateproject":
			return this.SLUpdateProjectService;
		case "projectlock":
			return this.SLProjectLockService;
		case "addendumproject":
			return this.SLAddendumProjectService;
		case "updateuserproductversion":
			return this.SLUpdateUserProductVersionService;
		// From here on the labels use mixed case, such as "GlobalLock" and "reportTemplateDelete",
		// and callers must send that exact casing.
		case "GlobalLock":
			return this.SLGlobalLockService;
		case "GlobalUnlock":
			return this.SLGlobalUnlockService;
		case "reportTemplateDelete":
			return this.SLReportTemplateDeleteService;
		case "reportTemplateDownload":
			return this.SLReportTemplateDownloadUploadService;
		case "reportTemplateExist":
			return this.SLReportTemplateExistService;
		case "reportTemplateQuery":
			return this.SLReportTemplateQueryService;
		case "reportTemplateRename":
			return this.SLReportTemplateRenameService;
		case "reportTemplateUpload":
			return this.SLReportTemplateUploadService;
		case "reportTemplateExistByID":
			return this.SLReportTemplateExistByIDService;
		// Download and upload share one bean, and the five benchMarkTemplate commands that follow
		// share another.
		case "benchMarkTemplateDownload":
			return this.SLBenchMarkTemplateUploadDownLoadService;
		case "benchMarkTemplateUpload":
			return this.SLBenchMarkTemplateUploadDownLoadService;
		case "benchMarkTemplateExist":
			return this.SLBenchMarkTemplateDataService;
		case "benchMarkTemplateQuery":
			return this.SLBenchMarkTemplateDataService;
		case "benchMarkTemplateRename":
			return this.SLBenchMarkTemplateDataService;
		case "benchMarkTemplateExistByID":
			return this.SLBenchMarkTemplateDataService;
		case "benchMarkTemplateDelete":
			return this.SLBenchMarkTemplateDataService;
		case "existstenderproject":
			return this.SLExistsTenderProjectService;
		case "checkinallbyproject":
			return this.SLCheckInAllByProjectService;
		// "getalltrades" maps to SLGetTradeListService.
		case "getalltrades":
			return this.SLGetTradeListService;
		case "getprojectgroup":
			return this.SLGetProjectGroupService;
		case "getallprojectingroup":
			return this.SLGetAllProjectInGroupService;
		case "updateprojectgroup":
			return this.SLUpdateProjectGroupService;
		case "removeprojectgroup":
			return this.SLRemoveProjectGroupService;
		case "moveprojectgroup":
			return this.SLMoveProjectGroupService;
		// The casing is "getDefaultgroupname", with only the D in upper case.
		case "getDefaultgroupname":
			return this.SLGenProjectGroupNameService;
		case "specialauthorization":
			return this.SLSpecialAuthorizationService;
		case "updateProjectInfo":
			return this.SLUpdateProjectInfoService;
		case "hardwareLockLogin":
			return this.HardwarelockLogin;
		case "modifyPass":
			return this.ModifyPassword;
		case "batchcreateuser":
			return this.SLBatchHardUserService;

		// These command names are separate from the "checkInLog" FileType, which TBQServiceV2 uses
		// to route check-in log uploads and downloads to the file service.
		case "copyAndRenameCheckInLog":
			return this.slCopyAndRenameCheckInLogService;

		case "updateCheckInLog":
			return this.slUpdateCheckInLogService;
		// An unknown name gives null rather than an exception, and doOtherService turns that into
		// an empty 400 Bad Request.
		default:
			return null;
		}
	}

}
