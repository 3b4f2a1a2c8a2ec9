/*
 * Holds the server base address and the URL templates for the REST service, plus a few fixed
 * string keys grouped under the chat (环信) section. Every URL is built by concatenation from
 * BASE_URL and SERVICE_URL when the class loads. Callers fill the %s slots in order with
 * String.format, so the order of the arguments must match the order of the slots in each template.
 */
package com.alrato.im;

public class Constant {

	/**
	 * Root of every URL below. AddContactActivity also prefixes avatar values with it, so an
	 * avatar is expected to be a path under this root rather than a full URL.
	 */
	public static final String BASE_URL = "http://203.0.113.10:10014/bibi";

	/**
	 * Update check and download locations sit under an /apk folder of the same root, beside the
	 * REST prefix.
	 */
	public static final String UPDATE_URL = BASE_URL + "/apk/version.txt";

	public static final String APK_URL = BASE_URL + "/apk/bibi.apk";

	/**
	 * All REST templates hang off this prefix. For example, String.format(SEARCH_USER_URL, "abc")
	 * yields SERVICE_URL + "/appUser/search/abc".
	 */
	public static final String SERVICE_URL = BASE_URL + "/rest";

	// 环信部分
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	/**
	 * Fixed item keys kept as plain strings beside the message attribute names that follow.
	 */
	public static final String GROUP_USERNAME = "item_groups";
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
	public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
	public static final String ACCOUNT_REMOVED = "account_removed";

	// 用户注册
	public static final String REGISTER_URL = SERVICE_URL + "/appUser/register";

	// 用户登录
	public static final String LOGIN_URL = SERVICE_URL + "/appUser/login";

	// 搜索联系人根据电话号码
	public static final String FIND_USER_BY_TELEPHONE_URL = SERVICE_URL
			+ "/appUser/findUserByTelephone/%s";

	// 列表联系人
	public static final String LIST_USER_URL = SERVICE_URL
			+ "/appUser/list/%s/%s/%s";

	// 列表联系人
	public static final String LIST_USER_URL2 = SERVICE_URL
			+ "/appUser/list2/%s/%s/%s/%s";

	// 修改资料
	public static final String MODIFY_USERINFO_URL = SERVICE_URL
			+ "/appUser/modifyUserInfo/%s?username=%s&sexy=%s&age=%s&sign=%s";

	// 新增地理信息
	public static final String ADD_LOCATION_URL = SERVICE_URL
			+ "/appUser/addLocation/%s?lat=%s&lon=%s";

	// 查找用户根据名称
	public static final String SEARCH_USER_URL = SERVICE_URL
			+ "/appUser/search/%s";

	// 添加供需
	public static final String ADD_SUPLY_DEMAND_URL = SERVICE_URL
			+ "/supplyDemand/add/%s";

	// 点击参与供需
	public static final String COMPETE_SUPLY_DEMAND_URL = SERVICE_URL
			+ "/supplyDemand/compete/%s/%s/%s";

	// 选择参与供需的用户
	public static final String CHOOSE_USER_URL = SERVICE_URL
			+ "/supplyDemand/choose/%s/%s";

	// 收藏供需
	public static final String COLLECT_SUPLY_DEMAND_URL = SERVICE_URL
			+ "/supplyDemand/collect/%s/%s/%s";

	// 列出收藏的供需
	public static final String LIST_COLLECT_SUPLY_DEMAND_URL = SERVICE_URL
			+ "/supplyDemand/collect/%s";

	// 列出供需根据类型
	public static final String LIST_SUPLY_DEMAND_URL = SERVICE_URL
			+ "/supplyDemand/list/%s/%s?flag=%s&type=%s&time=%s";

	// 列出供需根据类型
	public static final String LIST_SUPLY_DEMAND_URL2 = SERVICE_URL
			+ "/supplyDemand/list2?flag=%s&type=%s&time=%s";

	/**
	 * Takes two values, the user ID and then the type, both as query parameters. String.format
	 * inserts them verbatim, so any value that needs escaping must be URL-encoded before
	 * formatting, as AddContactActivity does for its search text.
	 */
	public static final String LIST_SUPLY_DEMAND_BY_USER_IDURL = SERVICE_URL
			+ "/supplyDemand/listByUserID?userID=%s&type=%s";

	// 搜索供需
	public static final String SEARCH_SUPLY_DEMAND_URL = SERVICE_URL
			+ "/supplyDemand/search?textT=%s&flag=%s";

	// 列出我的所有供需根据我的ID
	public static final String LIST_SUPLY_DEMAND_BY_USER_MYIDURL = SERVICE_URL
			+ "/supplyDemand/listMyByUserID?userID=%s&type=%s";

	// 删除供需
	public static final String DELETE_SUPPLY_DEMAND_URL = SERVICE_URL
			+ "/supplyDemand/%s";

	// 上传头像
	public static final String ADD_AVATAR_URL = SERVICE_URL
			+ "/appUser/uploadAvatar/%s";

	// 列表动态信息
	public static final String LIST_DYNAMIC_URL = SERVICE_URL
			+ "/dynamic/list/%s/%s?flag=%s&time=%s&sexy=%s";
	
	// 列表动态信息
	public static final String LIST_DYNAMIC_URL2 = SERVICE_URL
			+ "/dynamic/list2?flag=%s&time=%s&sexy=%s";
	
	// 根据用户ID列表动态信息
	public static final String LIST_DYNAMIC_BY_USER_ID_URL = SERVICE_URL
			+ "/dynamic/listByUserID?userID=%s&flag=%s&time=%s";

	// 添加动态
	public static final String ADD_DYNAMIC_URL = SERVICE_URL
			+ "/dynamic/add/%s";

	// 赞动态
	public static final String PRAISE_DYNAMIC_URL = SERVICE_URL
			+ "/dynamic/praise/%s/%s/%s";

	// 删除动态
	public static final String DELETE_DYNAMIC_URL = SERVICE_URL
			+ "/dynamic/%s";

}
