/*
 * Holds only string constants (one built by concatenation) that other code shares as keys, command
 * and service names, notification values and fixed identifiers; nothing here runs or keeps mutable
 * state. Each field declared in an interface is implicitly public, static and final, so a class
 * can use them unqualified by implementing the interface. Every value is a compile-time constant,
 * which the compiler copies into each class that reads it; after changing a value, every class
 * using it must be recompiled or it keeps the old text. Several names share one value, so a value
 * alone cannot always show which name was meant.
 */
package com.gardevik.tbq.common;

public interface DBConsts {

	//------------------------------GeneralSummary----------------------------------
	public static final String ID = "ID";
	public static final String DESCRIPTION = "Description";
	public static final String ROLETYPE = "RoleType";
	public static final String TYPE = "Type";
	public static final String CREATEDATE ="CreateDate";
	public static final String LASTMODIFYDATE="LastModifyDate";
	public static final String PROJECTFILE="ProjectFile";
	public static final String LASTEDITORNAME="LastEditorName";
	public static final String LASTEDITOREMAIL="LastEditorEmail";
	public static final String PROJECTGUID="ProjectGUID";
	public static final String CHECKINMESSAGE="CheckInMessage";
	public static final String TARGETGUID="TargetGUID";
	public static final String ADDENDUM_PROJECTGUID="AddendumProjectGUID";
	public static final String AMOUNT = "Amount";
	public static final String PROJECTSTATE = "ProjectState";
	public static final String PROJECTTYPE = "ProjectType";
	public static final String TENDERPROJECTGUID = "TenderProjectGUID";
	public static final String CREATORNAME = "CreatorName";
	public static final String CREATOREMAIL = "CreatorEmail";
	/**
	 * Same text as PRODUCT_VERSION further down, so the two names are interchangeable wherever
	 * only the value is compared.
	 */
	public static final String  VERSION = "Version";
	public static final String LOGVERSION = "LogVersion";
	public static final String LICENSE = "License";
	public static final String USERPRODUCTVERSION = "UserProductVersion";
	public static final String ADDITIONALINFO = "AdditionalInfo";
	public static final String PROJECTINFO = "ProjectInfo";
	/**
	 * Begins in lower case, as does BENCHMARKTEMPLATEARRAY, unlike its neighbours; the casing is
	 * part of the value and a match by equals needs it exactly.
	 */
	public static final String REPORTTEMPLATEARRAY = "reportTemplateArray";
	/**
	 * Ends in "Guid" while PROJECTGUID and ORIGINALPROJECTGUID end in "GUID" and OLDPROJECTGUID is
	 * "oldProjectGuid"; these are four distinct strings, so the spellings must not be made uniform
	 * without changing every place that reads them.
	 */
	public static final String PARENTPROJECTGUID = "ParentProjectGuid";
	public static final String INTERNALVERSIONNO = "InternalVersionNo";
	public static final String PROJECTVERSIONTYPE = "ProjectVersionType";
	public static final String BENCHMARKTEMPLATEARRAY = "benchMarkTemplateArray";
	public static final String NAME = "Name";

	public static final String ORIGINALPROJECTGUID="OriginalProjectGUID";
	
	//-----------------------------tabOnlineUsers----------------------------
	public static final String EMAIL="Email";
	public static final String PASSWORD="Password";
	public static final String PICTURE="Picture";
	/**
	 * "Login" differs from LOGIN_SERVICE's "login" only by its first letter, so the two never
	 * compare equal.
	 */
	public static final String LOGIN = "Login";
	public static final String LOGINTIME="LoginTime";
	public static final String OPENEDPROJECTID="OpenedProjectID";
	public static final String CLIENTID="ClientID";
	//-----------------------------tabLockProjects----------------------------
	public static final String LOCKTYPE="lockType";
	public static final String LOCKEDAUTHORNAME="lockedAuthorName";
	public static final String LOCKEDAUTHOREMAIL="lockedAuthorEmail";
	public static final String AUTOUNLOCKTIME="autoUnlockTime";
	public static final String LOGOUTUNLOCK="logoutUnlock";

	//--------------------------tabRangeAllocation-----------------------------
	public static final String MINID = "MinID";
	public static final String MAXID = "MaxID";
	
	//--------------------------Lock------------------------------------------
	public static final String MODULETYPE = "ModuleType";
	public static final String ITEMID = "ItemID";
	public static final String CHECKOUTDATE = "CheckOutDate";
	//--------------------------Lock------------------------------------------
	public static final String STATE = "State";
	//-------------------------PojectConfig----------------------------------
	public static final String PERMISSION = "Permission";
	public static final String ROLEGRADE="RoleGrade";
	public static final String COSTPERMISSION="CostPermission";
	public static final String ROLEGRADES="RoleGrades";
	//------------------------Library------------------------------------------
	public static final String NEWRANGE = "NewRange";
	//----------------------------Logs---------------------------------------
	public static final String IDS = "IDs";
	public static final String NOTIFYOTHER = "NotifyOther";
	//-------------------------CheckOutInfo-----------------------------------
	public static final String CHECKOUTINFO="CheckoutInfo";
	public static final String ONLINEUSERS="OnlineUsers";
	public static final String ROLES="Roles";
	/**
	 * ROLE and ROLES differ by one trailing letter and so are distinct keys.
	 */
	public static final String ROLE="Role";
	//--------------------GetTable--------------------------------------------
	public static final String APPREGION = "AppRegion";
	//--------------------FlexLock--------------------------------------------
	public static final String RELEASELOCK = "ReleaseLock";
	/**
	 * "Lock" is not a prefix match for GLOBALLOCK_SERVICE's "GlobalLock"; only exact equality ties
	 * a value to one of these names.
	 */
	public static final String LOCK = "Lock";
	//-------------------Project-----------------------------------------------
	public static final String PROJECT = "Project";
	public static final String STDLIB = "Stdlib";
	//-----------------------GetTable------------------------------------------
	public static final String RATELIBRARY="RateLibrary";
	//------------------------Library--------------------------------------------------
	public static final String BQLIBRARY = "BQLibrary";
	public static final String RESOURCELIBRARY = "ResourceLibrary";
	/**
	 * Same text as LIBRARY_NAME below, so the two constants cannot be told apart by value.
	 */
	public static final String LIBRARY = "Library";
	//-------------------------IncludeInternalVersionProjectGroup----------------------------
	public static final String INCLUDEINTERNALVERSIONPROJECT = "IncludeInternalVersionProject";
	//----------------Projects--------------------------------------------------------------
	public static final String GENERAL_SUMMARY = "GeneralSummary";
	public static final String PROJECTS = "Projects";
	public static final String STDLIBS = "Stdlibs";
	public static final String RATELIBRARIES = "RateLibraries";
	//---------------------Users----------------------------------
	public static final String DATA ="data";
	//--------------------retrieval project-----------------------------------
	public static final String PROJECTRW = "ProjectRW";
	//--------------------infor center--------------------------------------------
	public static final String MONEY = "Money";	
	
	//------------------addendum----------------------------
	public static final String ADDENDUM = "Addendum";
	
	//------------------自定义报表上传下载-------------------
	public static final String REPORT="Report";
	
	//------------------全员权限树-------------------------
	public static final String USERPERMS = "userperms";
	/**
	 * "usersgrade" here and USERGRADES' "usergrades" below are different strings despite the
	 * similar names, as are USERPERMS and USERS.
	 */
	public static final String USERSGRADE = "usersgrade";
	//-----------------通知消息类型-----------------------
	//----------------重命名项目------------------------------------
	public static final String OLDNAME="OldName";
	/**
	 * OLDNAME and NEWNAME form a pair of keys, one for each side of the change.
	 */
	public static final String NEWNAME="NewName";
	//----------------双流程项目合并-----------------------------------
	public static final String LOGFILENAME="LogFilename";
	
	//通知消息类型定义
    public static final String NOTIFYMSG_TYPE="notifymsg_type";
    public static final String NOTIFYMSG_TYPE_PROJECTLIST="notifymsg_projectlist";
    public static final String NOTIFYMSG_TYPE_CHECKOUT="notifymsg_checkout";
    public static final String NOTIFYMSG_TYPE_CONNECTION="notifymsg_connection";
    public static final String NOTIFYMSG_TYPE_ROLE="notifymsg_role";
    public static final String NOTIFYMSG_FROM="notifymsg_from";
    public static final String NOTIFYMSG_TO="notifymsg_to";
    public static final String NOTIFYMSG_CONTENT="notifymsg_content";
    public static final String NOTIFYMSG_REPORTTEMPLATE="notifymsg_reportTemplate";
    public static final String NOTIFYMSG_TYPE_TABLE="notifymsg_table";
    //projectGroup
	public static final String NOTIFYMSG_TYPE_PROJECTGROUP="notifymsg_projectGroup";
    
    //notifymsg_projectlist消息的命令
    public static final String NOTIFYMSG_TYPE_PROJECTLIST_COMMAND="Command";
    public static final String NOTIFYMSG_TYPE_PROJECTLIST_SAVE="Save";
    public static final String NOTIFYMSG_TYPE_PROJECTLIST_RENAME="Rename";
    public static final String NOTIFYMSG_TYPE_PROJECTLIST_REMOVE="Remove";    
    public static final String NOTIFYMSG_TYPE_PROJECTLIST_UPDATE="Update";
    public static final String NOTIFYMSG_TYPE_PROJECTLIST_NEW="New";
    public static final String NOTIFYMSG_TYPE_PROJECTLIST_PERMISSIONCHANGED="PermissionChanged";
    public static final String NOTIFYMSG_TYPE_PROJECTLIST_UPDATEADDIONALINFO="UpdateAddionalInfo";
    public static final String NOTIFYMSG_TYPE_PROJECTLIST_UPDATEPROJECTINFO="UpdateProjectInfo";
    
	//notifymsg_projectGroup消息命令
	public static final String NOTIFYMSG_TYPE_PROJECTGROUP_COMMAND="Command";
	public static final String NOTIFYMSG_TYPE_PROJECTGROUP_REMOVE="Remove";
	public static final String NOTIFYMSG_TYPE_PROJECTGROUP_UPDATE="Update";
	public static final String NOTIFYMSG_TYPE_PROJECTGROUP_NEW="New";
	public static final String NOTIFYMSG_TYPE_PROJECTGROUP_DRAGPROJECT="Drag";
    
    //----------------表------------------
    public static final String TABLE="Table";
    /**
     * Lower-case values, unlike TABLE's capitalised "Table".
     */
    public static final String TABLENAME="tablename";
    public static final String TABLEDATA="tabledata";
    
    //----------------全员权限树------------------
    public static final String USERS="users";
    /**
     * Not the same string as USERSGRADE ("usersgrade"); swapping one for the other would silently
     * read a different key.
     */
    public static final String USERGRADES="usergrades";
    //-----------allProjectPermission---------------------
    public static final String ALLPROJECTREADWRITE="AllProjectReadWrite";
    public static final String ALLPROJECTREVIEW="AllProjectReview";
    public static final String EXPORTPROJECT="ExportProject";
    public static final String EXPORTUNITRATE="ExportUnitRate";
    public static final String UPLOADREPORTSETTING="UploadReportSetting";
    //-----------ruleLibPermission---------------------
    public static final String READONLYRATELIBRARY="ReadOnlyRateLibrary";
    public static final String READWRITERATELIBRARY="ReadWriteRateLibrary";
    public static final String ADMINISTRATOR="Administrator";

    /**
     * "service" names the key; the *_SERVICE constants after it are the candidate values for that
     * key by their names.
     */
    public static final String SERVICE="service";
    public static final String LOGIN_SERVICE="login";
    
  //-----------------------FileType--------------------------
    public static final String FILETYPE="FileType";
    
    /**
     * "checkInLog" is unrelated by value to CHECKIN_SERVICE's "checkin"; they only look alike.
     */
    public static final String CHECKINLOG="checkInLog";

	public static final String SYNCAUTH_SERVICE="syncauthorization";
	public static final String LOGOUT_SERVICE="logout";


	/**
	 * Most *_SERVICE values are all lower case, but some are not, such as "GlobalLock", the
	 * "reportTemplate..." and "benchMarkTemplate..." values and "getDefaultgroupname"; an
	 * exact-match lookup needs the text as written.
	 */
	public static final String GETROLES_SERVICE="getroles";
	public static final String UPDATEROLES_SERVICE="updateroles";
	
	public static final String GETUSERS_SERVICE="getusers";
	
	public static final String GETPROJECTLIST_SERVICE="getprojectlist";
	public static final String KEEPACTIVE_SERVICE="keepactive";
	public static final String GENPROJECTNAME_SERVICE = "genprojectname";

	public static final String GETTABLE_SERVICE="gettable";
	public static final String UPDATETABLE_SERVICE="updatetable";
	
	public static final String ONLINEUSERS_SERVICE="onlineusers";
    public static final String PROJECTPERMISSION_SERVICE="projectpermission";
	public static final String NEWPROJECT_SERVICE="newproject";
	public static final String EXISTSPROJECT_SERVICE="existsproject";
	
	public static final String REMOVEPROJECT_SERVICE="removeproject";
	public static final String UPDATEPROJECT_SERVICE="updateproject";

	public static final String RENAMEPROJECT_SERVICE="renameproject";
	public static final String OPENPROJECT_SERVICE="openproject";

	public static final String CLOSEPROJECT_SERVICE="closeproject";
	public static final String PROJECTLISTSYNCTOLOCAL_SERVICE="projectlistsynctolocal";
	public static final String CHECKOUT_SERVICE="checkout";
	public static final String CHECKIN_SERVICE="checkin";
	public static final String GETLOGVERSION_SERVICE="getlogversion";
	public static final String LOGLOCK_SERVICE="loglock";
	public static final String SENDSERVERTOMERGE_SERVICE="sendservertomerge";
	public static final String ALLOCATEIDRANGE_SERVICE="allocateidrange";
	public static final String PROJECTLOCK_SERVICE="projectlock";

	public static final String ADDENDUM_PROJECT_SERVICE="addendumproject";
    public static final String UPDATE_USER_PRODUCT_VERSION_SERVICE = "updateuserproductversion";
	public static final String ONLINEEDITORS_SERVICE = "onlineeditors";
	public static final String CHECKINALL_SERVICE = "checkinall";
	public static final String GETPROJECT_SERVICE = "getproject";
	/**
	 * Not the same value as UPDATE_PROJECTINFO ("updateProjectInfo") further down, which in turn
	 * differs from NOTIFYMSG_TYPE_PROJECTLIST_UPDATEPROJECTINFO only in the case of its first
	 * letter.
	 */
	public static final String UPDATEPROJECTADDITIONALINFO_SERVICE = "updateprojectadditionalinfo";
	public static final String COPYCHECKSTATE_SERVICE = "copycheckstate";
	//-------------全局锁---------------------
	public static final String GLOBALLOCK_SERVICE ="GlobalLock";
	public static final String GLOBALUNLOCK_SERVICE ="GlobalUnlock";
	
	//-------------自定义报表上传下载------------------
    public static final String REPORTTEMPLATEDELETE_SERVICE="reportTemplateDelete";
    public static final String REPORTTEMPLATEDOWNLOAD_SERVICE="reportTemplateDownload";
    public static final String REPORTTEMPLATEEXIST_SERVICE="reportTemplateExist";
    public static final String REPORTTEMPLATEQUERY_SERVICE="reportTemplateQuery";
    public static final String REPORTTEMPLATERENAME_SERVICE="reportTemplateRename";
    public static final String REPORTTEMPLATEUPLOAD_SERVICE="reportTemplateUpload";
    public static final String REPORTTEMPLATEEXISTBYID_SERVICE="reportTemplateExistByID";
    
	//-------------睿商上传下载 SL Service部分------------------
    public static final String SLEXISTSTENDERPROJECT_SERVICE="existstenderproject";
    public static final String SLCHECKINALLBYPROJECT_SERVICE="checkinallbyproject";
    public static final String SLGETTRADELIST_SERVICE="getalltrades";
    
    //-----------------------------招标书上传下载-----------------------------------------
    public static final String BENCHMARKTEMPLATEDELETE_SERVICE="benchMarkTemplateDelete";
    public static final String BENCHMARKTEMPLATEDOWNLOAD_SERVICE="benchMarkTemplateDownload";
    public static final String BENCHMARKTEMPLATEEXIST_SERVICE="benchMarkTemplateExist";
    public static final String BENCHMARKTEMPLATEQUERY_SERVICE="benchMarkTemplateQuery";
    public static final String BENCHMARKTEMPLATERENAME_SERVICE="benchMarkTemplateRename";
    public static final String BENCHMARKTEMPLATEUPLOAD_SERVICE="benchMarkTemplateUpload";
    public static final String BENCHMARKTEMPLATEEXISTBYID_SERVICE="benchMarkTemplateExistByID";
    //-----------------------云文件服务----------------------------
   
    public static final String DOWNLOAD_SERVICE="download";
    public static final String DOWNLOAD_REPORTFILE = "downloadreportfile";
    
    public static final String UPLOAD_SERVICE="upload";
    //-----------------------云文件服务返回字段----------------------------
    public static final String LOCALFILENAME="LocalFileName";
    /**
     * FILENAME ("FileName") and LOCALFILENAME ("LocalFileName") are distinct keys, and FOLDER is
     * lower case while PATH is capitalised.
     */
    public static final String FILENAME="FileName";
    public static final String FOLDER="folder";
    public static final String PATH="Path";
    
    //--------------multipart云上传下载-------------------------------- 
    public static final String JSONPART="jsonPart";
    public static final String DATAPART="dataPart";
    public static final String MULTIPARTUPLOAD_SERVICE="multipartupload";
    public static final String MULTIPARTUPLOADSTATUS_SERVICE="multipartuploadstatus";
    public static final String STATUSCODE="statuscode";
    public static final String LOCALSERVER="localserver";
    public static final String ERROR="error";
    
    //==========================消息队列服务
    public static final String TOPIC_TBQ = "com.gardevik.tbq";
    /**
     * Both operands are constants, so the concatenation is itself a compile-time constant:
     * "ActiveMQ.Advisory.Consumer.Topic." + "com.gardevik.tbq" yields
     * "ActiveMQ.Advisory.Consumer.Topic.com.gardevik.tbq", the ActiveMQ advisory topic name for
     * consumers of TOPIC_TBQ. Changing TOPIC_TBQ changes this value with it.
     */
    public static final String TOPIC_MQ_ADMIN = "ActiveMQ.Advisory.Consumer.Topic." + TOPIC_TBQ;
    
    //字段
    public static final String SERVICE_VERSION = "ServiceVersion";
    /**
     * Both values are capitalised words, the same style as the keys near the top.
     */
    public static final String FINGERPRINT = "FingerPrint";
    
    //TAS字段
    public static final String COMPANY = "company";
    public static final String LANGUAGES="languages";
    public static final String EXPORTS="exports";
    public static final String MD5="md5";
    public static final String PAGEINDEXES="pageindexes";
    public static final String HASUPLOAD_SERVICE = "hasupload";
    /**
     * "query" and "status" are very short, generic values; they are distinct from every other
     * constant here but easy to collide with if new ones are added.
     */
    public static final String QUERY_SERVICE = "query";
    public static final String STATUS_SERVICE = "status";
    public static final String PAGEINDEX="pageindex";
    public static final String OCRSTATE="ocrstate";
    public static final String XML="xml";
    public static final String ZIP="zip";
    public static final String CUSTOM="custom";
    public static final String OCR_VERSION="ocrVersion";
    public static final String WAITING_WORKS_COUNT="waitingWorksCount";
    public static final String REMAIN_TIME="remaintime";
    /**
     * "id" is lower case and so differs from ID ("ID").
     */
    public static final String OCR_ID="id";
    public static final String LEFTCOUNT="leftcount";
    
    //TAS服务器配置
    public static final String LIMITCODE = "LimitCode";
    /**
     * Configuration keys in capitalised form, each distinct from the lower-case keys above.
     */
    public static final String BROKERPORT = "BrokerPort";
    public static final String ETENDERPORT = "EtenderPort";
    
    public static final String OLDPROJECTGUID = "oldProjectGuid";
    public static final String NEWPROJECTGUID = "newProjectGuid";
    //服务器调用改版
    public static final String jsnAdminGlobalID = "adminGlobalId";
    public static final String jsnCustomers = "customers";
    public static final String jsnCustomerID = "customerId";
    public static final String jsnContainerId = "containerId";
    public static final String jsnLicenses = "licenses";
    public static final String jsnUserCellNo = "userCellNumber";
    public static final String jsnUserEmail = "userEmail";
    public static final String jsnUserEmployeeID = "userEmployeeId";
    public static final String jsnUserGlobalID = "userGlobalId";
    public static final String jsnUserName = "userName";
    public static final String jsnProductGmsPid = "productGmsPid";
    public static final String jsnServerTime = "serverTime";
    public static final String jsnlimitEndDate = "limitEndDate";
    public static final String jsnlimitStartDate = "limitStartDate";
    public static final String jsnEmployees = "employees";
    
    //费用策划项目
    public static final String RATELIBRARYPROJECT_GUID = "{4bc795a6-8ab1-4745-ab5b-2c3ec3fa6d85}";
    public static final String RATELIBRARYPROJECT_NAME = "RateLibraryProject";
    public static final String RATELIBRARYPROJECT_USER = "tbq";
    public static final String RATELIBRARYPROJECT_EMAIL = "tbq@company.example";
    
    public static final String TBQINNERRATELIBRARY_GUID = "{5e7c38ff-98c8-46ca-b40b-9397f7bc0a8f}";
    public static final String TBQINNERRATELIBRARY_NAME = "TBQInnerRateLibrary";
    
    public static final String COMPANYACCOUNT="companyAccount";
    
        //TBQ发给Master服务器的版本号
    	public static final String SERVER_API_VERSION="serverApiVersion";
        /**
         * Same value as VERSION near the top, so both names read and write the same key.
         */
        public static final String PRODUCT_VERSION="Version";
        public static final String PRODUCTTYPE="productType";
        
    //Library项目
    public static final String LIBRARY_GUID = "{fb614a65-ea1d-4fa3-800d-22569335a873}";
    /**
     * Same value as LIBRARY ("Library"), so a check on the value cannot tell which name was used.
     */
    public static final String LIBRARY_NAME = "Library";
    
    //默认资源库
    public static final String DEFAULTRESOURCELIBRARY_GUID = "{fceee122-43f6-4c37-851c-db075bc5e94f}";
    public static final String DEFAULTRESOURCELIBRARY_NAME = "DefaultResourceLibrary";
    /**
     * "Resource Library" contains a space, unlike RESOURCELIBRARY ("ResourceLibrary") and
     * DEFAULTRESOURCELIBRARY_NAME; the three strings never compare equal.
     */
    public static final String RESOURCELIBRARY_NAME = "Resource Library";
    //project List表新增加的字段
    public static final String GROUPID = "GroupID";
    public static final String START_GROUPID = "startGroupID";
    /**
     * START_GROUPID and END_GROUPID are one pair of keys; START_GROUPID_PROJECTS and
     * END_GROUPID_PROJECTS below follow the same start/end split.
     */
    public static final String END_GROUPID = "endGroupID";
    //新的新增的接口
    public static final String GETPROJECTGROUP_SERVICE="getprojectgroup";
    public static final String GETALLPROJECTINGROUP_SERVICE="getallprojectingroup";
    public static final String UPDATEPROJECTGROUP_SERVICE="updateprojectgroup"; 
    public static final String REMOVEPROJECTGROUP_SERVICE="removeprojectgroup"; 
    public static final String MOVEPROJECTGROUP_SERVICE="moveprojectgroup";
    /**
     * "getDefaultgroupname" is mixed case, unlike the all-lower-case group service values before
     * it.
     */
    public static final String DEFAULTNAMEPROJECTGROUP_SERVICE="getDefaultgroupname";
    
    public static final String ALL_PROJECTS = "allProjects";
    public static final String START_GROUPID_PROJECTS = "startProjects";
    public static final String END_GROUPID_PROJECTS = "endProjects";
	/**
	 * Lower-camel values, not following the *_SERVICE naming, though the text style matches
	 * CHECKINLOG.
	 */
	public static final String COPYANDRENAMECHECKINLOG = "copyAndRenameCheckInLog";
	public static final String UPDATECHECKINLOG = "updateCheckInLog";
	
	//特殊授权
	public static final String SPE_AUTH = "specialauthorization";
	//批量添加用户
	public static final String BATCH_USERS = "batchcreateuser";
	//更新项目信息
	public static final String UPDATE_PROJECTINFO = "updateProjectInfo";
	//硬件锁登陆
	public static final String HARDWARELOCK_LOGIN = "hardwareLockLogin";
	//硬件狗登陆信息
	public static final String HARDWARELOCK_USER = "userInfo";
	//修改密码
	public static final String MODIFY_PASS = "modifyPass";
}
