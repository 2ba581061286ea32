/*
 * Groups macro operations that do not depend on a macro's type, using only the executor and
 * context it was built with.
 */
package com.dornemex.bos.qing.macro.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.macro.dao.MacroManageDao;
import com.dornemex.bos.qing.macro.model.vo.Macro;
import com.dornemex.bos.qing.util.IntegratedHelper;

import java.sql.SQLException;

/**
 * 与宏类型无关的操作：管理权限、按 uid 取宏的公共信息
 */
public class MacroCommonDomain {

    private IDBExcuter dbExcuter;

    private QingContext qingContext;

    public MacroCommonDomain(IDBExcuter dbExcuter, QingContext qingContext) {
        this.dbExcuter = dbExcuter;
        this.qingContext = qingContext;
    }

    public boolean hasManageAuthority() {
        // Leaves the whole permission decision to IntegratedHelper, passing the current context.
        return IntegratedHelper.checkMacroPermission(qingContext);
    }

    public Macro loadCommonMacroByUid(String uid) throws AbstractQingIntegratedException, SQLException {
        // Returns only the common record; no type-specific table such as T_QING_MACRO_SQL or
        // T_QING_MACRO_FORMULA is read here.
        return new MacroManageDao(dbExcuter).loadMacroByUid(uid);
    }
}
