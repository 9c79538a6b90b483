/*
 * Holds a project lock's state in public fields that the constructor sets all together. The boxed
 * types allow any field to be null, and nothing is validated.
 */
package com.gardevik.tbq.web.rest.vm;

public class GlobalLockVM {
	// 项目状态锁定类型
	public Integer lockType;
	// 锁定用户名称
    public String lockedAuthorName;
    // 锁定用户email
    public String lockedAuthorEmail;
    // 自动解锁时间
    public Long autoUnLockTime;
    // 是否退出系统自动解锁
    public Boolean logoutUnlock;

    public GlobalLockVM(Integer lockType, String lockedAuthorName, String lockedAuthorEmail, Long autoUnLockTime, Boolean logoutUnlock) {
        this.lockType = lockType;
        this.lockedAuthorName = lockedAuthorName;
        this.lockedAuthorEmail = lockedAuthorEmail;
        this.autoUnLockTime = autoUnLockTime;
        this.logoutUnlock = logoutUnlock;
    }
}
