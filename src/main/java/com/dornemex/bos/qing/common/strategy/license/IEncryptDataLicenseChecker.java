/*
 * Strategy that checks a preset user's data license and returns an EncryptDataLicenseCheckResult.
 * The nested model describes a license as its type, charge or free, plus a list of group entries,
 * each holding a numeric group number and a string id. The model converts to and from JSON through
 * JsonUtil.
 */
package com.dornemex.bos.qing.common.strategy.license;

import com.dornemex.bos.qing.common.strategy.ICustomStrategy;
import com.dornemex.bos.qing.util.JsonUtil;

import java.util.List;

public interface IEncryptDataLicenseChecker extends ICustomStrategy {
	EncryptDataLicenseCheckResult checkPresetDataLicense(String presetUser);
	
	public enum EncryptDataLicenseTypeEnum {
		charge, 
		free
	}

	public static class EncryptDataLicenseCheckSubModel {
		/**
		 * Boxed Long, so an unset group number stays null rather than zero.
		 */
		private Long groupNumber;
		private String groupId;

		public Long getGroupNumber() {
			return groupNumber;
		}

		public void setGroupNumber(Long groupNumber) {
			this.groupNumber = groupNumber;
		}

		public String getGroupId() {
			return groupId;
		}

		public void setGroupId(String groupId) {
			this.groupId = groupId;
		}

	}

	public static class EncryptDataLicenseCheckModel {

		private EncryptDataLicenseTypeEnum licenseType;

		private List<EncryptDataLicenseCheckSubModel> encryptLicenseCheckSubModels;

		
		public EncryptDataLicenseTypeEnum getLicenseType() {
			return licenseType;
		}

		public void setLicenseType(EncryptDataLicenseTypeEnum licenseType) {
			this.licenseType = licenseType;
		}

		public List<EncryptDataLicenseCheckSubModel> getEncryptLicenseCheckSubModels() {
			return encryptLicenseCheckSubModels;
		}

		public void setEncryptLicenseCheckSubModels(List<EncryptDataLicenseCheckSubModel> encryptLicenseCheckSubModels) {
			this.encryptLicenseCheckSubModels = encryptLicenseCheckSubModels;
		}
		
		/**
		 * Encodes this model, including its license type and sub-model list, to a JSON string
		 * through JsonUtil.
		 */
		public String toJsonObject(){
			return JsonUtil.encodeToString(this);
		}
		
		/**
		 * Inverse of toJsonObject; the cast relies on decodeFromString returning an instance of
		 * the requested class.
		 */
		public static EncryptDataLicenseCheckModel fromJsonObject(String encryptDataLicenseCheckModelJson){
			return (EncryptDataLicenseCheckModel)JsonUtil.decodeFromString(encryptDataLicenseCheckModelJson, EncryptDataLicenseCheckModel.class);
		}
	}
	//返回的是检验国际号是否有报表权限的结果
	public static class EncryptDataLicenseCheckResult{
		private boolean hasLicense;
		private String message;
				
		/**
		 * Both fields are set only here, since the class has no setters.
		 */
		public EncryptDataLicenseCheckResult(boolean hasLicense, String message) {
			this.hasLicense = hasLicense;
			this.message = message;
		}

		public String getMessage() {
			return message;
		}

		public boolean isHasLicense() {
			return hasLicense;
		}
		
	}
}
