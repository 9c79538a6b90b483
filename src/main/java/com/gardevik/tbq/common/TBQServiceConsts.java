/*
 * Holds version strings and int result codes with no behaviour of their own. The codes fall into
 * numeric bands: -1 to 5 for general outcomes, 203 to 240, 300 to 336 and 356 to 359, 400 to 404,
 * and 450 to 455, plus stray values 44, 58 and 103. Because they are plain ints, nothing prevents
 * reuse across sets: the check-state values 0 to 2 and the group-move values 2 to 4 reuse numbers
 * of general codes, so a number has meaning only together with the call that returned it.
 */
package com.gardevik.tbq.common;

public interface TBQServiceConsts {
	//TBQ的服务版本号
	public static final String TAS_SERVER_SERVICE_VERSION = "7.0.0";
	public static final String TBQ_SERVER_SERVICE_VERSION = "27.0.0";
	
	public static final String TAS_PRODUCT_MIN_VERSION = "3.0.0.5900";  //TAS服务要求TBQ的最低版本是3.0.0.5900
		
	public static final String UPLOAD_TEMP_FILE = "TempFile";
	
	/**
	 * Success is 1 and failure 0, so code that treats any nonzero value as an error would misread
	 * success; test against ecSucc instead.
	 */
	public static final int ecCancle = -1;//取消
	public static final int ecFail = 0;//失败
	public static final int ecSucc = 1;//成功
	public static final int ecConnectServerFail = 2;
	public static final int ecParameterError = 3;//指定的参数有误 
	public static final int ecUserDeleted = 4;   // 帐户正在被删除
	public static final int ecServerStarting = 5;// 服务器正在启动...
	//clientDll 返回的错误
	public static final int ecUserNotLogin = 203; // 帐户未登录
	public static final int ecUserHasLogin = 204; // 帐户已登录
	public static final int ecUserNotActivated = 207; // 帐户未开通
	public static final int ecUserNotInCompany = 208; //不在群组内的用户
	public static final int ecUnauthorizedUser = 209; // 未授权用户
	public static final int ecMaintenanceLicenseExpired = 210; // V8维护版服务已经过期
	public static final int ecNotAdminUser = 212;  //非管理员帐号
	public static final int ecSevenDaysExpired = 213;//服务端七天过期	
	public static final int ecServerUnInstall = 214;
	public static final int ecServerStopped = 215;
	public static final int ecVersionlow = 216;
	public static final int ecVersionhigh = 217;
	public static final int ecLackLicense = 218;
	public static final int ecMasterDiskWarning = 220; //5G以下报警
	public static final int ecMasterDiskFull = 221;  // 服务端硬盘空间不够
	public static final int ecSlaveDiskWarning = 222;// 5G以下报警
	public static final int ecSlaveDiskFull = 223;   // 客户端不可操作
	public static final int ecAccountEmpty = 224;    // 邮箱为空
	public static final int ecPasswordEmpty = 225;   // 密码为空
	public static final int ecProductLicenseExpired = 226;   // 证书失效
	public static final int ecClientVersionLess = 230;//巧联通版本过低
	public static final int ecServerVersionLess = 231;//服务器版本过低,客户端不能升级
	public static final int ecProductVersionLess = 232;//算量版本过低,客户端不能升级
	public static final int ecProductNoRegisterInArea = 233;//产品无特惠区
	public static final int ecAccountLock = 234;//账户锁定
	public static final int ecAccountWillLock = 235;//账户not lock 但是账户和密码错误
	public static final int ecAccountOrPasswordError = 236;//用户不存在或密码错误
	public static final int ecOnlyLocalHost = 240;          // 客户端只能在本机上登录

	//返回的错误
	public static final int ecProjectOpening = 300;              // 项目正被打开
	public static final int ecProjectHasExisted = 301;         // 项目已存在
	public static final int ecProjectLocked = 302;                // 项目被锁定
	public static final int ecUpdateProjectFail = 308;            // 更新项目失败
	public static final int ecHasUpdateLog = 309;               // 已有更新日志，需先更新项目
	public static final int ecNoOpenProjectAuthority = 310;       // 无打开项目权限
	public static final int ecNoDelProjectAuthority = 311;        // 无删除项目权限
	public static final int ecDownProjectFail = 312;            // 下载项目失败
	public static final int ecCopyProjectFail = 313;            // 复制项目失败
	public static final int ecGetProjectIDRangeFail = 314;      // 获取项目ID范围失败
	public static final int ecGetProjCheckOutStateFail = 315;   // 得到项目的Check out 状态行失败
	public static final int ecSetProjectStateFail = 316;        // 设置项目状态失败
	public static final int ecProjectPWVerifyFail = 317;        // 项目密码验证失败
	public static final int ecCloseProjectFail = 318;           // 关闭项目失败
	public static final int ecOverAppMaxUserCnt = 319;          // 超过产品产品允许的最大用户数
	public static final int ecOtherCheckOut = 320;		         //项目已被其它用户检出	
	public static final int ecNotExistDog = 321;                // 客户端找不到巧联通指定的dog	
	public static final int ecRestoreProjectFail = 322;        //项目删除了，但还原失败，所有状态恢复
	public static final int ecFailImportProjData = 323;     // 导入日志失败，事务会自动回滚
	public static final int ecMergeProjectFail = 324; // 合并项目失败
	public static final int ecOpenProjectFail = 325; //打开项目失败（密码为空，证书也有）
	public static final int ecDifferentProject = 326; //打开非双流程项目
	public static final int ecDifferentAppVersion =327; //打开非高版本双流程项目	
	public static final int ecInvalidOperation =328; //无效操作
	public static final int ecUpgradeProjectFail =329; //升级项目失败
	public static final int ecProjectNotExist =330; //项目不存在
	public static final int ecProductNoRegister =331; //产品没注册
	public static final int ecLackIdentBQPara = 332;//缺少制定项目BQ参数
	public static final int ecFileNotExist = 333;//制订文件不存在
	public static final int ecNotCheckOut = 334;//未检出
	public static final int ecCheckInFail = 335;//检入数据失败
	public static final int ecNotHavePermission = 336;//没有权限
	//GetProjectVersion 相关的
	public static final int ecGetProjectVersionFail = 356;//获取项目版本信息失败
	public static final int ecProjectVersionHight = 357;//项目版本较高，不能降级
	public static final int ecProjectFileBad = 358;//项目文件不可用，检查一切是否完好？
	public static final int ecProjectVerifyFail = 359; //项目校验失败
	
	/**
	 * 103 lies outside every other band in this interface.
	 */
	public static final int ecNotOperateAuthority = 103; // 无操作项目权限
	
	//单位换算及造价策略等配套设施
    public static final int ecPricingItemCodeNotExist = 400; // 加价的原始预算编号或工程量不存在
    /**
     * The 400 to 404 band is contiguous, one code per case.
     */
    public static final int ecBillItemNotQuoteBasePricingItemCode = 401; // billitem的定额编号未在basis中引用
    public static final int ecItemCodeExist = 402; // 编码已经存在
    public static final int ecItemCodeCanNotDigit = 403; // 编码不能为数字
    public static final int ecItemCodeHasErrorChar = 404; // 编码含非法的字符——只允许英文字母和数字
    
    //deviation需要的配置
    public static final int ecResourceTypeNotMatch = 450; // 资源类型不匹配，资源符号编码不同或者材料类型不同（是否是替换或调价）
    /**
     * 450 to 455 is contiguous, separate from the 400 band.
     */
    public static final int ecProjectInfoNotMatch = 451; // 子项的工程信息不匹配
    public static final int ecSubContractNotExit = 452; // 分包项不存在
    public static final int ecTenderChanged = 453;// 分包与招标相关信息改变
    public static final int ecMissTenderName = 454; // 分包与招标相关信息改变,分包数据.tbq 没有安装 招标数据.tbq
    public static final int ecSubContractNotCheckOut = 455; // 分包项目在service上未检出,在本地检出
    //日期维护版相关的错误码
    public static final int ecMaintenanceLicenseNotExist = 44; //没有日期维护版
    public static final int ecNotInstallDogDrive = 58; //巧联通服务端程序没有安装客户端程序

    //CheckState检出状态的
    public static final int cstNotCheckOut = 0;
    /**
     * 0, 1 and 2 are the same numbers as ecFail, ecSucc and ecConnectServerFail, so a check state
     * must not be compared against result codes.
     */
    public static final int cstCheckOut = 1;
    public static final int cstOtherCheck = 2;
    
    //移动组和项目的
    public static final int groupExist = 2;
	/**
	 * These start at 2 and equal ecConnectServerFail, ecParameterError and ecUserDeleted, and
	 * groupExist also equals cstOtherCheck.
	 */
	public static final int groupNotExist = 3;
	public static final int projectNotExist = 4;
}
