package rocks.wubo.common.util;

/**
 * Reply codes carried under RemoteDataKeys.RT_CODE. Values are not unique across groups: the
 * ENTERPRISE_VERIFY values 0, 1 and 2 equal REQUEST_FAILED, REQUEST_INFO_NOT_COMPLETED and
 * REGISTER_USER_TYPE_NOT_EXIST, so a code is only meaningful with the request it answers.
 */
public class RtCodes {
	//信息返回码
	public static final int REQUEST_FAILED = 0;//请求失败, 未知错误
	public static final int REQUEST_SUCCESS = 100;//请求接受成功
	public static final int REQUEST_INFO_NOT_COMPLETED = 1;//请求信息不完整
	public static final int REGISTER_USER_TYPE_NOT_EXIST = 2;//注册时用户类型不存在
	public static final int REGISTER_USER_EXIST = 3;//用户已存在
	public static final int TOKEN_VERIFY_FAILED = 4;//登录验证码验证失败
	public static final int LOGIN_USER_NOT_EXIST = 5;//登录时用户不存在
	public static final int PHONE_NUMBER_WRONG = 6;//手机号码错误
	public static final int MESSAGE_SENDING_TOO_FAST = 7;//短信发送太快
	public static final int ENTERPRISE_VERIFY_SUBMIT_SUCCESS = 8;//企业认证信息成功
	public static final int ENTERPRISE_VERIFY_DOING = 0;//企业认证信息已提交正在审核
	public static final int ENTERPRISE_VERIFY_PASSED = 1;//企业认证信息已提交并审核通过
	public static final int ENTERPRISE_VERIFY_NOT_PASSED = 2;//企业认证信息已提交并审核未通过

	public static final int LOGIN_SUCCESS_PERSONAL = 110;//用户登录成功-个人用户
	public static final int LOGIN_SUCCESS_ENTERPRISE = 120;//用户登录成功-企业用户


	public static final int REMOTE_SYSTEM_ERROR = 999;//远程系统代码执行时内部错误


	public static final int BLOG_IS_FOLLOWED = 9437201;//关注已存在
	public static final int BLOG_IS_NOT_FOLLOWED = 9437202;//关注不存在
}
