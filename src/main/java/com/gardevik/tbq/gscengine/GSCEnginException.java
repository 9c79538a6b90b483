/*
 * Declares the checked exceptions that GSCEngine login and licensing calls can throw, arranged
 * under one abstract base so callers can catch a single kind, a group or all of them. Login
 * failures extend LoginAccountException, organisation-list and license-data failures each have
 * their own intermediate base, and the other account and request errors extend the base directly.
 * Only three subclasses carry data: a fixed message, a prefixed message, or a count.
 */
package com.gardevik.tbq.gscengine;

/**
 * Written as java.lang.Exception in full because, inside this class body, the bare name Exception
 * refers to the nested class declared below.
 */
public abstract class GSCEnginException extends java.lang.Exception {

	public GSCEnginException() {
		super();
	}

	public GSCEnginException(String message) {
		super(message);
	}
	
	/**
	 * Most subclasses use the no-argument constructor, so getMessage returns null and the type
	 * alone tells the failure apart.
	 */
	public static class LoginAccountException extends GSCEnginException {
	}
	
	public static class EmptyUserNameException extends LoginAccountException {
	}

	public static class EmptyPassWordException extends LoginAccountException {		
	}
	
	public static class NetUnAvailableException extends LoginAccountException {		
	}

	public static class UserInfoErrException extends LoginAccountException {	
	}
	
	public static class NotActiveException extends LoginAccountException {		
	}
	
	public static class UnKnownErrException extends LoginAccountException {		
	}
	
	public static class FailException extends LoginAccountException {		
	}
	
	public static class LocationLimitedException extends LoginAccountException {	
	}
	
	public static class GetOrgListException extends GSCEnginException {
	}

	public static class GetOrgListInvalidTokenException extends GetOrgListException {
	}
	
	public static class GetOrgListFailException extends GetOrgListException {
	}
	
	public static class GetOrgLicenseDataException extends GSCEnginException {
	}
	
	public static class GetOrgLicenseDataInvalidTokenException extends GetOrgLicenseDataException {
	}
	
	public static class GetOrgLicenseDataFailException extends GetOrgLicenseDataException {		
	}
	
	public static class GetOrgLicenseDataCustomDisabledException extends GetOrgLicenseDataException {		
	}
	
	public static class AppIdNotExistsException extends GSCEnginException {		
	}

	
	public static class MissParameterException extends GSCEnginException {		
	}
	
	public static class ErrorParameterException extends GSCEnginException {		
	}
	
	/**
	 * Within this class body, this nested type is what the simple name Exception resolves to.
	 */
	public static class Exception extends GSCEnginException {		
	}
	

	public static class AccountLockedException extends GSCEnginException {		
	}
	
	/**
	 * Carries the count given by the thrower, read back through leftCount(). Its message is null.
	 */
	public static class AccountWillLockException extends GSCEnginException {
		private int leftCount;
		public AccountWillLockException(int leftCount) {
			this.leftCount = leftCount;
		}
		public int leftCount() {
			return leftCount;
		}
	}
	
	public static class AccountNotInCompanyException extends GSCEnginException {		
	}
	
	public static class AccountNotAssignedException extends GSCEnginException {		
	}
	
	public static class AccountDisableException extends GSCEnginException {		
	}
	
	public static class AccountOrPasswordErrorException extends GSCEnginException {		
	}

	public static class AccountExpiredException extends GSCEnginException {		
	}
	
	public static class AccountMaintenanceExpiredException extends GSCEnginException {		
	}
	
	public static class SevenDaysExpiredException extends GSCEnginException {		
	}
	
	/**
	 * Always carries the fixed message "network error".
	 */
	public static class NetworkEerrorException extends GSCEnginException {	
		public NetworkEerrorException() {
			super("network error");
		}
	}
	
	/**
	 * Prefixes the given text; for example, msg "500" gives the message "http reponse error: 500".
	 */
	public static class ReponseErrorException extends GSCEnginException {
		public ReponseErrorException(String msg) {
			super("http reponse error: " + msg);
		}
	}
}
