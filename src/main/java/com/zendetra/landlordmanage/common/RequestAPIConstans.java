/*
 * Collects the string codes the app sends to name each server operation, grouped by feature: login
 * and account, base data, attendance and departments, statistics, door locks, MAC and other
 * connected devices, smoke sensors, and video and electricity monitoring. The two FACTORY_TYPE
 * values sit among them as device type tags rather than operation codes. Several codes appear
 * under more than one name: 410005 to 410008 and 410010 are each shared by two constants, as are
 * 000007, 000013 and 004404. Because of this, the value alone does not show which name a caller
 * used.
 */
package com.zendetra.landlordmanage.common;

public class RequestAPIConstans {
	// 登陆账号
	public static final String API_LOGIN_ACCOUNT = "100001";
	// 登陆手机号
	public static final String API_LOGIN_PHONE = "100007";
	// 检查更新
	public static final String API_APP_UPDATA = "0000005";
	// 获取验证码
	public static final String API_VER_CODE = "100006";
	// 注册
	public static final String API_REGISTER = "200001";
	// 修改密码
	public static final String API_PASS_CHANGE = "100002";

	// 获取基础数据接口
	public static final String T_API_BASE_DATA_FOR_LGT = "000002";
	// 获取房屋基础数据接口
	public static final String T_API_BASE_DATA_FOR_HOUSE = "000001";
	// 获取智能门锁类型列表
	public static final String API_DOOR_LOCK_TYPE_LIST = "000007";
	// 获取部门列表
	public static final String API_DEPART_LIST = "300030";
	// 获取考勤班次
	public static final String API_KQ_BANCI_LIST = "300031";
	// 考勤结果列表
	public static final String API_KQ_RESULT_LIST = "300032";
	// 获取考勤结果详情
	public static final String API_KQ_DETAIL = "300034";

	// 首页数据
	public static final String API_HOME_PAGE_ATTENDANCE = "300023";
	// 获取首页考勤信息
	public static final String API_HOME_STATISTIC_ATTENDANCE = "300022";
	// 获取首页个人事务信息
	public static final String API_HOME_STATISTIC_PSRSONAL_MATTERS = "300020";
	// 获取流管台账稽查未过的总数
	public static final String API_LGT_LIST_FAILED = "300027";
	/**
	 * Sits among the 3000xx attendance and home page codes; 300024 appears under no other name
	 * here.
	 */
	public static final String API_MAIL_LIST_ATTENDANCE = "300024";
	// 个人考勤信息明细
	public static final String API_STAFF_ATTENDANCE = "300026";
	// 历史考勤
	public static final String API_HISTORY_ATTENDANCE = "300025";

	// 单位下机构树节点
	public static final String API_CHILE_DEPART = "001004";
	// 获取部门职务列表
	public static final String API_DEPART_ZW_LIST = "300035";
	// 获取部门岗位列表
	public static final String API_DEPART_GW_LIST = "300036";
	// 获取部门、职务与岗位列表
	public static final String API_DEPART_DEPART_ZW_GW_LIST = "300037";
	// 查询当前用户可查询的部门与子部门建立树
	public static final String API_ALL_DEPART = "001003 ";
	// 获取人员列表
	public static final String API_STAFF_LIST = "300001";

	/**
	 * These three and API_LGT_STATISTICS_ALL use consecutive codes 300008 through 300011, in the
	 * order OVERED, INFO_LOSS, ALL, NO_REMIND.
	 */
	public static final String API_LGT_STATISTICS_NO_REMIND = "300011";
	public static final String API_LGT_STATISTICS_INFO_LOSS = "300009";
	public static final String API_LGT_STATISTICS_OVERED = "300008";
	// 流管统计台账总数
	public static final String API_LGT_STATISTICS_ALL = "300010";
	/**
	 * 300021 lies between the personal matters code 300020 and the attendance code 300022.
	 */
	public static final String API_LGT_LATER = "300021";

	/**
	 * 200009 shares the 2000xx range only with API_REGISTER at 200001.
	 */
	public static final String API_STATISTIC = "200009";

	// 智能门锁门锁绑定接口
	public static final String API_DOOR_LOCK_BIND = "510001";
	// 智能门锁门锁解绑接口
	public static final String API_DOOR_LOCK_UNBIND = "510002";
	// 智能门锁门锁上传开闭门记录
	public static final String API_DOOR_LOCK_RECORDS = "510003";
	// 智能门锁门锁列表
	public static final String API_DOOR_LOCK_LIST = "510004";
	// 智能门锁门锁详情
	public static final String API_DOOR_LOCK_INFO = "510005";
	// 智能门锁已绑定人员
	public static final String API_DOOR_LOCK_BINDED_PERSON = "510006";

	// 智能门锁门锁详情修改接口
	public static final String API_DOOR_LOCK_INFO_CHANGE = "015003";
	// 智能门锁开锁权限列表接口
	public static final String API_DOOR_LOCK_PERMISSION_LIST = "015006";
	// 智能门锁开锁权限新增接口
	public static final String API_DOOR_LOCK_PERMISSION_INFO = "015007";
	/**
	 * No other constant here uses the 600xxx range.
	 */
	public static final String API_PHOTO_DEVICE = "600018";
	// 考勤位置上传
	public static final String API_KQ_TRAJECTORY = "410013";

	// *****************MAC设备相关接口**********************//
	public static final String API_MAC_DEVICE_BIND = "610001";
	/**
	 * Bind, unbind, record, list, detail, edit and history run from 610001 to 610007, while the
	 * type list below uses the base-data style code 000013.
	 */
	public static final String API_MAC_DEVICE_UNBIND = "610002";
	public static final String API_MAC_DEVICE_RECORD = "610003";
	public static final String API_MAC_DEVICE_LIST = "610004";
	public static final String API_MAC_DEVICE_DETAIL = "610005";
	public static final String API_MAC_DEVICE_HISTORY_RECORD = "610007";
	/**
	 * Same value as API_WULIAN_DEVICE_CS.
	 */
	public static final String API_MAC_DEVICE_TYPE_LIST = "000013";
	public static final String API_MAC_DEVICE_EDIT = "610006";
	// *****************物联设备绑定相关接口**********************//
	// 终端绑定
	public static final String API_WULIAN_DEVICE_BIND = "410001";
	// 终端列表
	public static final String API_WULIAN_DEVICE_LIST = "410002";
	// 终端解绑
	public static final String API_WULIAN_DEVICE_UNBIND = "410003";
	// 终端绑定人员
	public static final String API_WULIAN_DEVICE_BIND2STAFF = "410004";
	// 人员终端列表
	public static final String API_WULIAN_DEVICE_BIND2STAFF_2 = "410006";
	// 终端解绑人员
	public static final String API_WULIAN_DEVICE_UNBIND2STAFF_2 = "410005";
	/**
	 * Distinct from API_UPLOAD_IMAGE, which uses 000009.
	 */
	public static final String API_UPLOAD_IMAGE_QUARTER = "000011";
	/**
	 * Same value as API_MAC_DEVICE_TYPE_LIST.
	 */
	public static final String API_WULIAN_DEVICE_CS = "000013";
	// 查询所有可绑定设备
	public static final String API_WULIAN_DEVICE_LIST_ALL = "410012";
	// 终端绑定设备数目统计
	public static final String API_WULIAN_DEVICE_STATISTICS = "000014";
	// 物联设备类型
	public static final String API_WULIAN_DEVICE_TYPE = "004303";
	// 获取设备地址
	public static final String API_WULIAN_DEVICE_ADDRESS_GY = "003013";
	// 获取设备地址
	public static final String API_WULIAN_DEVICE_ADDRESS_ZHUANG = "003014";
	// 获取设备地址
	public static final String API_WULIAN_DEVICE_ADDRESS_DY = "003015";
	// 获取设备地址
	public static final String API_WULIAN_DEVICE_ADDRESS_FJ = "003016";
	// 终端绑定人员(道闸)
	public static final String API_WULIAN_DEVICE_BIND2STAFF_2_FOR_DZ = "410014";
	// 道闸绑定人员
	public static final String API_WULIAN_DAOZHA_BIND = "410011";
	// 获取个人道闸绑定列表
	public static final String WULIAN_DAOZHA_LIST = "410010";
	// 图片上传
	public static final String API_UPLOAD_IMAGE = "000009";
	// 已绑定列表
	public static final String API_STAFF_HAS_BINDED = "410006";
	// 未绑定列表
	public static final String API_STAFF_UNBINDED = "410005";
	// 审核(授权)
	public static final String API_STAFF_SHOUQUAN = "410009";
	// 删除照片授权
	public static final String API_STAFF_DELETE_SHOUQUAN = "410010";
	// 绑定列表
	public static final String API_STAFF_TO_BIND_LIST = "410007";
	// 绑定人员列表
	public static final String API_STAFF_TO_BIND_LIST_2 = "410008";
	// 绑定上传图片
	public static final String API_STAFF_BIND_UPLOAD_PIC = "410007";
	// 绑定删除图片
	public static final String API_STAFF_BIND_DELETE_PIC = "410008";

	/**
	 * Unlike the operation codes, these two are device type tags: one is a lower-case word and the
	 * other a two-digit numeric string, and a String comparison against either matches only that
	 * exact text.
	 */
	public static final String FACTORY_TYPE_SMARTLOCK = "smartlock";
	public static final String FACTORY_TYPE_MAC = "08";

	// *****************物联门锁设备绑定相关接口**********************//
	public static final String WULIAN_DOORCLOCK_LIST = "004005";
	/**
	 * 004011 comes after the open command 004010, apart from the other list codes 004005 and
	 * 004007.
	 */
	public static final String WULIAN_DOORCLOCK_TENANT_LIST = "004011";
	/**
	 * 004007 follows the list code 004005 and the detail code 004006 in the same block.
	 */
	public static final String WULIAN_DOORCLOCK_HAS_BIND_LIST = "004007";
	// 获取门锁详情
	public static final String WULIAN_DOORCLOCK_DETAIL = "004006";
	/**
	 * Card bind and unbind use 004003 and 004004, while the lock itself uses 004001 and 004002 on
	 * the next lines.
	 */
	public static final String WULIAN_DOORCLOCK_OPENKARD_BIND = "004003";
	public static final String WULIAN_DOORCLOCK_OPENKARD_UNBIND = "004004";
	public static final String WULIAN_DOORCLOCK_BIND = "004001";
	public static final String WULIAN_DOORCLOCK_UNBIND = "004002";
	/**
	 * No constant here uses 004008.
	 */
	public static final String WULIAN_DOORCLOCK_OPENED_CARD_CHANGE = "004009";
	// 门锁开锁
	public static final String WULIAN_DOORCLOCK_OPEN_DOORCLOCK = "004010";
	// 查询门锁开闭记录
	public static final String WULIAN_DOORCLOCK_OPEN_RECORD = "004013";
	/**
	 * 004012 sits just below the full open record query at 004013.
	 */
	public static final String WULIAN_DOORCLOCK_LAST_RECORD = "004012";

	// 物联烟感设备绑定
	public static final String WULIAN_SMOKE_BIND = "004301";
	// 烟感列表
	public static final String WULIAN_SMOKE_LIST = "004302";
	// 烟感解绑
	public static final String WULIAN_SMOKE_UNBIND = "004305";
	// 烟感预警信息
	public static final String WULIAN_SMOKE_ALARM_RECORD_LIST = "004306";
	// 烟感预警信息详情
	public static final String WULIAN_SMOKE_ALARM_RECORD_DETAIL = "004307";

	// 视频绑定
	public static final String WULIAN_SXT_BIND = "000007";
	// 视频列表
	public static final String WULIAN_SXT_LIST = "004403";
	// 视频解绑
	public static final String WULIAN_SXT_UNBIND = "004402";
	// 视频预警信息
	public static final String WULIAN_SXT_ALARM_RECORD_LIST = "004404";

	// 智慧用电绑定
	public static final String WULIAN_ZHYD_BIND = "004501";
	// 智慧用电列表
	public static final String WULIAN_ZHYD_LIST = "004502";
	// 智慧用电解绑
	public static final String WULIAN_ZHYD_UNBIND = "004503";
	// 智慧用电预警信息
	public static final String WULIAN_ZHYD_ALARM_RECORD_LIST = "004404";
	// 智慧用电详情
	public static final String WULIAN_ZHYD_DETAIL = "004506";
}
