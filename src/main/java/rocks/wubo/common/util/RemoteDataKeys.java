/*
 * Holds the string keys for JSON fields and request parameters exchanged with the remote server,
 * as constants only, with no methods or state. The first group is sent by the client and the
 * second is sent back by the server. Some keys, such as content, are also read from replies.
 * DrawerFragment also uses several of these keys (userid, nickname, username, head) to read the
 * local userInfo preferences. Several names differ only in case or separator, so each string must
 * match exactly.
 */
package rocks.wubo.common.util;

//与远程交互时所使用到的数据键值
public class RemoteDataKeys {
	/*客户端请求发送到远程时所使用到的数据键*/
	public static final String USER_NAME = "username";
	/**
	 * "userId" and USER_ID's "userid" differ only in case. DrawerFragment reads the logged-in id
	 * under USER_ID and passes it on under the same key, so using USERID there would find nothing.
	 */
	public static final String USERID = "userId";
	public static final String USER_ID = "userid";
	public static final String PASSWORD = "password";
	public static final String HEAD_PHOTO = "head";
	public static final String NICKNAME = "nickname";
	public static final String ID = "id";
	public static final String NO = "no";
	public static final String NAME = "name";
	public static final String TITLE = "title";
	public static final String SUBTITLE = "subTitle";
	
	public static final String IMAGE = "image";
	public static final String PKGS = "pkgs";
	public static final String DESCRIBE = "describe";
	public static final String USER_TYPE = "userType";
	/**
	 * These two are values compared against the USER_TYPE field, not keys.
	 */
	public static final String USER_TYPE_PERSONAL = "0";//用户类型-个人
	public static final String USER_TYPE_ENTERPRISE = "1";//用户类型-企业
	public static final String DATETIME = "datetime";
	public static final String PRODUCT_ID = "productId";
	/**
	 * CustomJsonPackagerUtil reads this key from replies as the array of product records.
	 */
	public static final String CONTENT = "content";
	
	public static final String LAT_LNG_NE = "latLngNe";
	public static final String LAT_LNG_SW = "latLngSw";
	/**
	 * Distinct from IS_FOLLOW below ("is_followed" versus "isfollow"); they are separate keys and
	 * cannot be swapped.
	 */
	public static final String IS_FOLLOWED = "is_followed";
	public static final String IS_FOLLOW = "isfollow";
	
	
	/*远程发回到客户端时所使用到的数据键*/
	public static final String RT_CODE = "rtCode";//信息反馈码
	public static final String RT_MSG = "rtMsg";//信息反馈码对应的信息
	public static final String TOKEN = "token";//登录验证码
	public static final String SESSION_ID = "sessionId";//会话id
	public static final String PERSON_INFO = "personInfo";//个人信息
	public static final String USER_INFO = "userInfo";
	/**
	 * Listed among reply keys, and one of the six fields CustomJsonPackagerUtil copies into each
	 * product map.
	 */
	public static final String THUMBNAIL = "thumbnail";
	public static final String CODE_TYPE = "codeType";
	public static final String USER_PNAME = "userPname";
	public static final String USER_PID = "userPid";
	public static final String CLIENT_SECRET = "client_secret";
	public static final String EXPIRES_IN = "expires_in";
	public static final String LEGAL_PERSON = "legalPerson";
	public static final String COMPANY_NAME = "companyName";
	public static final String COMPANY_ADDRESS = "companyAddress";
	public static final String COMPANY_TEL = "companyTel";
	public static final String LICENCE_NO = "companyLicenceNo";
	/**
	 * Snake case, unlike REVIEW_CID and allCount beside it, so each must be spelled as the server
	 * sends it.
	 */
	public static final String REVIEW_ID = "review_id";
	public static final String REVIEW_CID = "reviewCid";
	public static final String REVIEW_ALLCOUNT = "allCount";
	public static final String REVIEW_RESULT = "result";
	public static final String SYSTEM_CURDATE = "system_curdate";
	public static final String VERIFY_ERROR_MSG = "verifyErrorMsg";
	public static final String VERIFY_DATE_TIME = "verifyDatetime";
	public static final String IS_VERIFY = "isVerify";
	public static final String SHOP_NAME = "shopName";
	public static final String SHOP_ADDRESS = "shopAddress";
	public static final String FOLLOW_QR_CODE = "followQrcode";
	
	
	public static final String BLOG_ID = "blogId";
	public static final String FOLLOW_USERID = "followUserId";
	
	
	/**
	 * These token keys use snake case, like CLIENT_SECRET and EXPIRES_IN above, unlike most
	 * camel-case keys here.
	 */
	public static final String ACCESS_TOKEN = "access_token";
	public static final String REFRESH_TOKEN = "refresh_token";
	public static final String TOKEN_TYPE = "token_type";
	public static final String SCOPE = "scope";
	
	
	public static final String LON = "lon";
	public static final String LAT = "lat";
	public static final String WD = "wd";
	
	
	public static final String LICENCE = "licence";
}
