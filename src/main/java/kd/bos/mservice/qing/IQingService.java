package kd.bos.mservice.qing;

import java.util.List;
import java.util.Map;

/**
 * <pre>
 * Title：轻分析服务类
 * 功能：
 * 	1. 获取轻分析首页的用户个人中心信息
 * </pre>
 */
public interface IQingService {
	/**
	 * <pre>
	 * Title:加载个人中心信息
	 * </pre>
	 */
	public byte[] getPublishDsbRefInfo(Map<String, String> params);
	
	/**
	 * <pre>
	 * Title:删除报表发布记录信息
	 * </pre>
	 */
	public byte[] deletePublishInfo(Map<String, String> params);
	
	/**
	 * <pre>
	 * Title:加载卡片组件相关数据
	 * </pre>
	 */
	public byte[] loadCardInfo(Map<String, String> params);
	
	/**
	 * 根据卡片名称加载卡片详情信息
	 * @param params
	 * @return
	 */
	public byte[] loadCardInfoByName(Map<String, String> params);
	
	/**
	 * 将已经添加到个人中心的组件, 从个人中心移除
	 * @param params
	 */
	public void removeCardFromHomepage(Map<String, String> params);

	/**
	 * 将首页卡片Id转换为路径
	 * @param cardId
	 * @return
	 */
	public String switchHomepageCardIdToPath(String cardId);
	
	/**
	 * 批量将首页卡片Id转换为路径，以执行顺序的Path列表返回
	 * @param cardIds
	 * @return
	 */
	public List<String> batchSwitchHomepageCardIdToPath(List<String> cardIds);
	
	/**
	 * 将首页卡片路径转换为Id
	 * @param cardPath
	 * @return
	 */
	public String switchHomepageCardPathToId(String cardPath);
	
	/**
	 * 批量将首页卡片路径转换为Id，以执行顺序的Id列表返回
	 * @param cardPaths
	 * @return
	 */
	public List<String> batchSwitchHomepageCardPathToId(List<String> cardPaths);

	/**
	 * <pre>
	 * Title:获取发布到报表的应用的相关信息 
	 * </pre>
	 * @param publishId
	 * @return
	 */
	public byte[] getRuntimePublishInfo(String publishId);
	
	/**
	 * <pre>
	 * Title:获取发布到报表的应用的相关信息（小程序）
	 * </pre>
	 * @param publishId
	 * @return
	 */
	public byte[] getRuntimePublishInfoForLappDsb(String publishId);
	
	/**
	 * Title:获取编辑方案时的发布信息
	 * @param publishId 发布信息Id
	 * @return
	 */
	public byte[] getPublishInfoForEditSchema(String publishId);
	
	/**
	 * 获取我的微应用
	 *
	 * @param params
	 * @return byte[] 请求response
	 */
	public byte[] doGetAppQingMenu(Map<String, String> params);
	
	/**
	 * JOB计划执行
	 * 
	 * @param jobInfo 计划信息
	 * @param params
	 * @return byte[] 执行结果
	 */
	public byte[] doScheduleExecute(String jobInfo,Map<String, Object> params);
	
	/**
	 * 本地文件是否升级中
	 * @return
	 */
	public boolean isFileUpgrading();

	/**
	 * 校验小程序推送文件的合法性
	 * 
	 * @param params
	 * @return byte[]
	 */
	public byte[] checkLappPushOwnership(String params);
	
	/**
	 * 校验邮件推送文件的合法性
	 * 
	 * @param params
	 * @return byte[]
	 */
	public byte[] checkEmailPushOwnership(String params);

	/**
	 * 轻分析导入
	 * 
	 * @param params
	 * @return byte[]
	 */
	public byte[] doImport(String params);
	
	/**
	 * 取得小程序上下文所需要的Token
	 * 
	 * @param params
	 * @return byte[]
	 */
	public byte[] getLappContextToken(String params);

	/**
	 * 检查当前license是否能切换到某个主题
	 * @param params
	 * @return
	 */
	public byte[] checkThemePermission(String params);
	
	/**
	 * 查询当前账户有无地图权限
	 */
	public byte[] checkMapPermission();
	
	/**
	 * 查询有无宏的权限
	 * @return
	 */
	public byte[] checkMacroPermission();
	
	/**
	 * 查询有无交接管理权限
	 * @return
	 */
	public byte[] checkHandOverManagePermission();
	
	/**
	 * 查询有无数据库管理权限
	 * @param appId
	 * @return
	 */
	public byte[] checkDBManagePermission(String appId);
	
	/**
	 * 导入预置数据
	 */
	public boolean importPreset();
	
	/**
	 * 根据id查找到构件的name和reference等详细信息
	 * @param refId 引用的对象id
	 * @return 引用信息
	 */
	public Map<String,String> getRefInfoByRefId(String refId);
	
	/**
	 * 根据id查找到构件的name
	 * @param refId
	 * @return
	 */
	public String getRefNameByRefId(String refId);

	/**
	 * 根据控件id查找出控件的引用信息
	 * @param formId 表单id
	 * @param ctrlId 控件id
	 * @return 引用信息
	 */
	public Map<String,String> getRefInfoByCtrlId(String formId, String ctrlId);
	
	/**
	 * 清理当前人相关控件副本数据
	 */
	public void clearInvalidCardCtrlRef();
}
