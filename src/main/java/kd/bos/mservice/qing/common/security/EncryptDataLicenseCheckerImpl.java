/*
 * Decides whether encrypted data tied to a module licence descriptor may be used in the current
 * context. It first lets certain encrypted-stream operations and the preset user through. It then
 * either parses a JSON descriptor that lists the groups to check, or treats a plain string as one
 * group id. For JSON descriptors, each sub-model is checked for both the group licence and the
 * user's membership. All failures are merged into one message that lists every failing id.
 */
package kd.bos.mservice.qing.common.security;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.strategy.license.IEncryptDataLicenseChecker;
import com.dornemex.bos.qing.filesystem.stream.QingEncryptedStreamUtil;
import com.dornemex.bos.qing.util.CollectionUtils;
import com.dornemex.bos.qing.util.IntegratedHelper;
import com.dornemex.bos.qing.util.StringUtils;

import java.util.List;

import kd.bos.license.api.LicenseCheckResult;
import kd.bos.servicehelper.license.LicenseServiceHelper;

public class EncryptDataLicenseCheckerImpl implements IEncryptDataLicenseChecker {

    public String getId() {
        return IEncryptDataLicenseChecker.class.getName();
    }

    public EncryptDataLicenseCheckResult checkPresetDataLicense(String module) {
        //预置数据不适用与license
        String contextUserID = null;
        // The user id stays null when there is no current context, so the preset-user bypass below
        // cannot match.
        QingContext context = QingContext.getCurrent();
        if (context != null) {
            contextUserID = context.getUserId();
        }

        //删除、导入、文件修复、交接场景跳过校验
        QingEncryptedStreamUtil.EncryptedType encryptedType = QingEncryptedStreamUtil.getEncryptedFlag();
        // With no flag set, execution falls through to the user and module checks. Only the four
        // listed operations skip them.
        if (encryptedType != null && (encryptedType == QingEncryptedStreamUtil.EncryptedType.DELETE
                || encryptedType == QingEncryptedStreamUtil.EncryptedType.IMPORT
                || encryptedType == QingEncryptedStreamUtil.EncryptedType.DFSFILEREPAIR
                || encryptedType == QingEncryptedStreamUtil.EncryptedType.HANDOVER)) {
            return new EncryptDataLicenseCheckResult(true, null);
        }

        // Calling equals on contextUserID only after its null check keeps a missing user from
        // matching the preset id.
        if (contextUserID != null && contextUserID.equals(IntegratedHelper.getPresetUserId())) {
            return new EncryptDataLicenseCheckResult(true, null);
        }

        // A null descriptor is refused with no message. It is reached only after both bypasses, so
        // the skipped operations and the preset user still pass with a null module.
        if (module == null) {
            return new EncryptDataLicenseCheckResult(false, null);
        }

        // Any '{' marks the descriptor as JSON. A string without one, such as a bare group id,
        // goes to the single-group branch at the end.
        if (module.indexOf('{') > -1) {// 新版
            EncryptDataLicenseCheckModel licenseMmodel = EncryptDataLicenseCheckModel.fromJsonObject(module);
            if (EncryptDataLicenseTypeEnum.free == licenseMmodel.getLicenseType()) {// 免费版场景，不校验license
                return new EncryptDataLicenseCheckResult(true, null);
            }

            List<EncryptDataLicenseCheckSubModel> licenseSubModels = licenseMmodel.getEncryptLicenseCheckSubModels();
            if (CollectionUtils.isEmpty(licenseSubModels)) {// 未定义允许检测场景，不允许使用
                return new EncryptDataLicenseCheckResult(false, "收费场景，未定义许可检测信息。");
            }

            // For each kind of failure, the first one keeps its id and message, and later ones
            // only append their id to the builder. For example, if groups A and then B fail, the
            // builder holds "A,B" and the message is A's.
            String groupCheckErrorMsg = "";
            String groupCheckErrorId = null;// 校验失败的第一个用户组id
            StringBuilder arrGroupCheckErrorId = new StringBuilder();

            String userGroupCheckErrorMsg = "";
            String userGroupCheckErrorId = null;// 校验失败的第一个用户组id
            StringBuilder arrUserGroupCheckErrorId = new StringBuilder();
            // Every sub-model is checked with no early exit, so the id lists cover all failures. A
            // sub-model may carry a group id, a group number, both or neither, and each is tested
            // only when present.
            for (EncryptDataLicenseCheckSubModel licenseSubModel : licenseSubModels) {
                String groupId = licenseSubModel.getGroupId();
                if (StringUtils.isNotEmpty(groupId)) {
                    LicenseCheckResult groupCheckResult = LicenseServiceHelper.checkGroup(groupId);
                    if (!groupCheckResult.getHasLicense()) {
                        if (StringUtils.isEmpty(groupCheckErrorMsg)) {
                            arrGroupCheckErrorId.append(groupId);
                            groupCheckErrorId = groupId;
                            groupCheckErrorMsg = groupCheckResult.getMsg();
                        } else {
                            arrGroupCheckErrorId.append(",").append(groupId);
                        }
                    }
                }

                //检测当前用户是否有模块的权限
                Long groupNumber = licenseSubModel.getGroupNumber();
                if (groupNumber != null) {
                    // Membership is tested for the context user, whose id string is parsed as a
                    // long.
                    LicenseCheckResult userGroupCheckResult = LicenseServiceHelper.checkUserInGroup(Long.parseLong(contextUserID), groupNumber);
                    if (!userGroupCheckResult.getHasLicense()) {
                        if (StringUtils.isEmpty(userGroupCheckErrorMsg)) {
                            arrUserGroupCheckErrorId.append(groupNumber);
                            userGroupCheckErrorId = groupNumber.toString();
                            userGroupCheckErrorMsg = userGroupCheckResult.getMsg();
                        } else {
                            arrUserGroupCheckErrorId.append(",").append(groupNumber);
                        }
                    }
                }

            }

            // Group licence failures take precedence over membership failures. The first failing
            // id in the message is replaced by the full list, so a message naming A comes out
            // naming A,B.
            if (StringUtils.isNotEmpty(groupCheckErrorMsg)) {
                groupCheckErrorMsg = groupCheckErrorMsg.replaceFirst(groupCheckErrorId, arrGroupCheckErrorId.toString());
                return new EncryptDataLicenseCheckResult(false, groupCheckErrorMsg);
            } else if (StringUtils.isNotEmpty(userGroupCheckErrorMsg)) {
                userGroupCheckErrorMsg = userGroupCheckErrorMsg.replaceFirst(userGroupCheckErrorId, arrUserGroupCheckErrorId.toString());
                return new EncryptDataLicenseCheckResult(false, userGroupCheckErrorMsg);
            } else {
                return new EncryptDataLicenseCheckResult(true, null);
            }
        } else {// 老版本兼容：只有一个用户组
            // For a legacy descriptor, the whole string is checked as one group, and the service's
            // verdict and message are returned unchanged.
            LicenseCheckResult result = LicenseServiceHelper.checkGroup(module);
            return new EncryptDataLicenseCheckResult(result.getHasLicense(), result.getMsg());
        }
    }

}
