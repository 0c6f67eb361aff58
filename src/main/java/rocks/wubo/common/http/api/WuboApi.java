/*
 * A static facade that turns each app action into one asynchronous HTTP call. Every method builds
 * a fresh RequestParams, fills it with form fields, and passes it together with a relative path
 * and the caller's handler to ApiHttpClient.get, post or postToBaseUrl. No state is kept between
 * calls, and results reach the caller only through the handler's callbacks. Methods that take a
 * token send it as access_token, while enterpriseVerify sends a sessionId instead. Methods that
 * attach a File catch FileNotFoundException and route it to the handler's failure path rather than
 * throwing.
 */
package rocks.wubo.common.http.api;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import rocks.wubo.common.http.ApiHttpClient;

/**
 * 与服务器的所有接口对接
 */
public class WuboApi {

	/**
	 * 测试接口
	 * 
	 * @param handler
	 */
	public static void test(AsyncHttpResponseHandler handler) {
		// The fixed client_id value "mobile-client" is the same one sent by login,
		// register_person, getToken and refreshToken; this call adds nothing else and posts to
		// sys/clean.
		RequestParams params = new RequestParams();
		params.put("client_id", "mobile-client");
		ApiHttpClient.post("sys/clean", params, handler);
	}

	/**
	 * 登录需要传入用户名和密码
	 * 
	 * @param username
	 * @param userpwd
	 * @param handler
	 */
	public static void login(String username, String userpwd,
			AsyncHttpResponseHandler handler) {
		// Username and password go out as plain form fields next to the fixed client_id; nothing
		// from the response is stored here, so the handler must keep whatever the server returns.
		RequestParams params = new RequestParams();
		params.put("username", username);
		params.put("password", userpwd);
		params.put("client_id", "mobile-client");
		ApiHttpClient.post("users/dologin", params, handler);
	}

	/**
	 * 检查手机号
	 * 
	 * @param mobile
	 * @param handler
	 */
	public static void checkPhone(String mobile,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// The phone number is sent under the key "username", so it is checked as an account name,
		// whereas sendMessage and checkCode send the same kind of value under "phoneNum".
		params.put("username", mobile);
		ApiHttpClient.post("users/check_username", params, handler);
	}

	/**
	 * 个人注册
	 * 
	 * @param username
	 * @param pwd
	 * @param name
	 * @param handler
	 */
	public static void register_person(String username, String pwd,
			String name, AsyncHttpResponseHandler handler) {
		// The display name is sent as "nickname"; unlike register_enterprise, this posts to
		// users/doregister with client_id and no userType.
		RequestParams params = new RequestParams();
		params.put("username", username);
		params.put("password", pwd);
		params.put("nickname", name);
		params.put("client_id", "mobile-client");
		ApiHttpClient.post("users/doregister", params, handler);
	}

	/**
	 * 发送验证码
	 * 
	 * @param username
	 * @param handler
	 */
	public static void sendMessage(String username,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// Only the phone number is sent, under "phoneNum"; the code that arrives must later be
		// passed to checkCode with the same phone number.
		params.put("phoneNum", username);
		ApiHttpClient.post("users/send_message", params, handler);
	}

	/**
	 * 校验验证码
	 * 
	 * @param mobile
	 * @param code
	 * @param handler
	 */
	public static void checkCode(String mobile, String code,
			AsyncHttpResponseHandler handler) {
		// Phone and code travel together in one request, so a code is only checked against the
		// number it is paired with here.
		RequestParams params = new RequestParams();
		params.put("phoneNum", mobile);
		params.put("phoneCode", code);
		ApiHttpClient.post("users/check_phonecode", params, handler);
	}

	/**
	 * 修改密码
	 * 
	 * @param userid
	 * @param oldpwd
	 * @param newpwd
	 * @param tokenId
	 * @param handler
	 */
	public static void modifyPassword(String userid, String oldpwd,
			String newpwd, String tokenId, AsyncHttpResponseHandler handler) {
		// Both the old and the new password are sent, identified by userid and authorised by
		// access_token; resetPassword, by contrast, needs no old password.
		RequestParams params = new RequestParams();
		params.put("userid", userid);
		params.put("oldpassword", oldpwd);
		params.put("newpassword", newpwd);
		params.put("access_token", tokenId);
		ApiHttpClient.post("users/modify_password", params, handler);
	}

	/**
	 * Only the nickname can be changed through this call; the user is chosen by userid and the
	 * change is authorised by access_token.
	 */
	public static void editPerson(String userid, String nickname,
			String tokenId, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("userid", userid);
		params.put("nickname", nickname);
		params.put("access_token", tokenId);
		ApiHttpClient.post("users/modify_user", params, handler);
	}

	/**
	 * 修改头像
	 * 
	 * @param userid
	 * @param image
	 * @param tokenId
	 * @param handler
	 */
	public static void modifyHead(String userid, File image, String tokenId,
			AsyncHttpResponseHandler handler) {
		// If the head image file cannot be opened, no request goes out and the catch below hands
		// the error to the handler's onFailure.
		try {
			RequestParams params = new RequestParams();
			params.put("userid", userid);
			// Adding a File makes loopj send the request as a multipart body instead of a
			// URL-encoded form.
			params.put("image", image);
			params.put("access_token", tokenId);
			ApiHttpClient.post("users/modify_head", params, handler);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Status 0 with null headers and body is passed because no HTTP response exists, so a
			// handler reading statusCode sees 0 rather than a real HTTP code.
			handler.sendFailureMessage(0, null, null, e);
		}
	}

	/**
	 * 重置密码
	 * 
	 * @param username
	 * @param password
	 * @param tokenId
	 * @param handler
	 */
	public static void resetPassword(String username, String password,
			String tokenId, AsyncHttpResponseHandler handler) {
		// The account is chosen by username here, not by userid as in modifyPassword, and no old
		// password is required.
		RequestParams params = new RequestParams();
		params.put("username", username);
		params.put("password", password);
		params.put("access_token", tokenId);
		ApiHttpClient.post("users/reset_password", params, handler);
	}

	/**
	 * Show个人信息
	 * 
	 * @param userid
	 * @param handler
	 */
	public static void showUser(String userid,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("userid", userid);
		// This is a GET, so userid travels in the query string rather than in a request body.
		ApiHttpClient.get("users/show_user", params, handler);
	}

	/**
	 * oauth 获取token
	 * 
	 * @param secret
	 * @param username
	 * @param pwd
	 * @param handler
	 */
	public static void getToken(String secret, String username, String pwd,
			AsyncHttpResponseHandler handler) {
		// Both token calls go through postToBaseUrl rather than post, and to the same oauth/token path.
		// Only grant_type and its companion fields decide between the password flow and the
		// refresh flow.
		RequestParams params = new RequestParams();
		// The client secret is supplied by the caller on every call; this class does not hold it.
		params.put("client_id", "mobile-client");
		params.put("client_secret", secret);
		params.put("grant_type", "password");
		params.put("username", username);
		params.put("password", pwd);
		ApiHttpClient.postToBaseUrl("oauth/token", params, handler);
	}

	/**
	 * oauth 刷新token
	 * 
	 * @param secret
	 * @param refreshtoken
	 * @param handler
	 */
	public static void refreshToken(String secret, String refreshtoken,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("client_id", "mobile-client");
		params.put("client_secret", secret);
		// The refresh flow sends refresh_token in place of username and password; the client_id
		// and secret stay the same as in getToken.
		params.put("grant_type", "refresh_token");
		params.put("refresh_token", refreshtoken);
		ApiHttpClient.postToBaseUrl("oauth/token", params, handler);
	}

	/**
	 * 商品最新
	 * 
	 * @param pageNo
	 * @param pageSize
	 * @param userid
	 * @param handler
	 */
	public static void goods_latest(int pageNo, int pageSize, String userid,
			AsyncHttpResponseHandler handler) {
		// The parameter order is (pageNo, pageSize, userid), while goods_mine takes (userid,
		// pageNo, pageSize), so callers must match each signature; both read from the blogs/
		// endpoints.
		RequestParams params = new RequestParams();
		params.put("pageNo", pageNo);
		params.put("pageSize", pageSize);
		params.put("userid", userid);
		ApiHttpClient.get("blogs/latest_blogs", params, handler);
	}

	/**
	 * 我的商品
	 * 
	 * @param userid
	 * @param pageNo
	 * @param pageSize
	 */
	public static void goods_mine(String userid, int pageNo, int pageSize,
			AsyncHttpResponseHandler handler) {
		// The user's own list is fetched by GET with the same paging fields as goods_latest, and
		// no access_token is sent.
		RequestParams params = new RequestParams();
		params.put("userid", userid);
		params.put("pageNo", pageNo);
		params.put("pageSize", pageSize);
		ApiHttpClient.get("blogs/mine_blogs", params, handler);
	}

	/**
	 * 扫一扫
	 * 
	 * @param qrcode
	 * @param pageNo
	 * @param pageSize
	 * @param userid
	 * @param handler
	 */
	public static void scanCode(String qrcode, int pageNo, int pageSize,
			String userid, AsyncHttpResponseHandler handler) {
		// Unlike the other paged lists, this one is a POST; the scanned code, the page numbers and
		// the userid all go in the body.
		RequestParams params = new RequestParams();
		params.put("qrcode", qrcode);
		params.put("pageNo", pageNo);
		params.put("pageSize", pageSize);
		params.put("userid", userid);
		ApiHttpClient.post("blogs/scan_code", params, handler);
	}

	/**
	 * 发布博客
	 * 
	 * @param userid
	 * @param qrcode
	 * @param codeTypeId
	 * @param content
	 * @param image
	 * @param tokenId
	 * @param handler
	 */
	public static void writeBlog(String userid, String qrcode,
			String codeTypeId, String content, File image, String tokenId,
			AsyncHttpResponseHandler handler) {
		// Adding a File to RequestParams can throw FileNotFoundException. If it does, no request
		// is sent and the handler's onFailure gets the exception.
		try {
			RequestParams params = new RequestParams();
			params.put("userid", userid);
			params.put("qrcode", qrcode);
			params.put("codeTypeId", codeTypeId);
			params.put("content", content);
			// The hasImg flag follows the image: "Y" when a file is attached, an empty string when
			// image is null. For example, a text-only post sends hasImg= with no image part.
			if (image != null) {
				params.put("image", image);
				params.put("hasImg", "Y");
			} else {
				params.put("hasImg", "");
			}
			// The token is added after the optional image, but order does not matter to the
			// server; what matters is that an exception from the image put skips this line and the
			// post.
			params.put("access_token", tokenId);
			ApiHttpClient.post("blogs/publish_blog", params, handler);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			handler.sendFailureMessage(0, null, null, e);
		}
	}

	/**
	 * 删除博客
	 * 
	 * @param blogId
	 * @param userid
	 * @param tokenId
	 * @param handle
	 */
	public static void deleteBlog(String blogId, String userid, String tokenId,
			AsyncHttpResponseHandler handle) {
		// A blog is deleted by its id together with the owner's userid and access_token.
		RequestParams params = new RequestParams();
		params.put("blogId", blogId);
		params.put("userid", userid);
		params.put("access_token", tokenId);
		ApiHttpClient.post("blogs/delete_blog", params, handle);
	}

	/**
	 * 显示评论
	 * 
	 * @param blogId
	 * @param pageNo
	 * @param pageSize
	 * @param handle
	 */
	public static void showReview(String blogId, int pageNo, int pageSize,
			AsyncHttpResponseHandler handle) {
		// Comments are paged by pageNo and pageSize but fetched with POST, not GET.
		RequestParams params = new RequestParams();
		params.put("blogId", blogId);
		params.put("pageNo", pageNo);
		params.put("pageSize", pageSize);
		ApiHttpClient.post("comments/show_comments", params, handle);
	}

	/**
	 * The nickname argument is sent under the key "username". reviewCid, userPid and userPname are
	 * forwarded unchanged, and this method adds no defaults for them.
	 */
	public static void addReview(String userId, String blogId,
			String reviewCid, String content, String nickname, String userPid,
			String userPname, String token, AsyncHttpResponseHandler handle) {
		RequestParams params = new RequestParams();
		params.put("userid", userId);
		params.put("blogId", blogId);
		params.put("reviewCid", reviewCid);
		params.put("content", content);
		params.put("username", nickname);
		params.put("userPid", userPid);
		params.put("userPname", userPname);
		params.put("access_token", token);
		ApiHttpClient.post("comments/add_comment", params, handle);
	}

	/*
	 * 删除评论
	 */
	public static void deleteReview(String userId, String reviewId,
			String token, AsyncHttpResponseHandler handle) {
		// The review id is sent under the plain key "id" rather than a prefixed name.
		RequestParams params = new RequestParams();
		params.put("userid", userId);
		params.put("id", reviewId);
		params.put("access_token", token);
		ApiHttpClient.post("comments/delete_comment", params, handle);
	}

	/* 添加扫描 */
	public static void addScan(String userid, String codeType,
			String codeContent, String token, AsyncHttpResponseHandler handle) {
		// One scan record is stored per call, made of the code's type and its raw content, and
		// tied to userid.
		RequestParams params = new RequestParams();
		params.put("userid", userid);
		params.put("codeType", codeType);
		params.put("codeContent", codeContent);
		params.put("access_token", token);
		ApiHttpClient.post("scanrecords/add_scanrecord", params, handle);
	}

	/*
	 * 我的扫描
	 */
	public static void footsteps(String userid, int pageNo, int pageSize,
			String token, AsyncHttpResponseHandler handle) {
		// The user's scan history is listed by GET, so access_token appears in the query string
		// along with the paging fields.
		RequestParams params = new RequestParams();
		params.put("userid", userid);
		params.put("pageNo", pageNo);
		params.put("pageSize", pageSize);
		params.put("access_token", token);
		ApiHttpClient.get("scanrecords/mine_scanrecords", params, handle);
	}

	/*
	 * 意见反馈
	 */
	public static void feedback(String content, String contact,
			AsyncHttpResponseHandler handle) {
		// Feedback carries no user id or token, so it can be sent without being logged in.
		RequestParams params = new RequestParams();
		params.put("content", content);
		params.put("contact", contact);
		ApiHttpClient.post("feedbacks/add_feedback", params, handle);
	}

	/*
	 * 版本更新
	 */
	public static void updateVersion(String version,
			AsyncHttpResponseHandler handle) {
		// The client sends its current version string, and the handler decides from the response
		// whether an update exists.
		RequestParams params = new RequestParams();
		params.put("version", version);
		ApiHttpClient.get("settings/update_version", params, handle);
	}

	/*
	 * 注册用商企
	 */
	public static void register_enterprise(String username, String pwd,
			String name, String address, String mobile,
			AsyncHttpResponseHandler handle) {
		// The enterprise account posts to "register", not users/doregister. It sends userType "1"
		// and no client_id, and the mobile argument goes out as companyTel.
		RequestParams params = new RequestParams();
		params.put("username", username);
		params.put("password", pwd);
		params.put("companyName", name);
		params.put("companyAddress", address);
		params.put("companyTel", mobile);
		params.put("userType", "1");
		ApiHttpClient.post("register", params, handle);
	}

	/*
	 * 编辑用户商企
	 */
	public static void editEnterprise(String userId, String type, String value,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("userid", userId);
		// The caller's type string becomes the field name, so one method updates any single field.
		// For example, type "companyName" with value "Acme" sends userid and companyName=Acme.
		params.put(type, value);
		ApiHttpClient.post("user/user_update", params, handler);
	}

	/*
	 * 获取用户商企信息
	 */
	public static void enterpriseInfo(String userId,
			AsyncHttpResponseHandler handler) {
		// The user id is placed in the path and no params are sent. For example, userId "42"
		// requests user/42.
		ApiHttpClient.get("user/" + userId, null, handler);
	}

	/*
	 * 商企认证
	 */
	public static void enterpriseVerify(File file, String licence,
			String person, String session, String userId,
			AsyncHttpResponseHandler handler) {
		// The params are built before the try, but only the file put can throw. If it does,
		// nothing is posted and the handler's onFailure gets the exception.
		RequestParams params = new RequestParams();
		try {
			// The image is sent under "licence" and the licence number under "licence_no". The
			// request is authorised by sessionId rather than access_token.
			params.put("licence", file);
			params.put("licence_no", licence);
			params.put("legal_person", person);
			params.put("sessionId", session);
			params.put("userid", userId);
			ApiHttpClient.post("company/verify", params, handler);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			handler.sendFailureMessage(0, null, null, e);
		}
	}

	/*
	 * 获得商品信息
	 */
	public static void getGoods(String goodsId,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("goodsId", goodsId);
		// The goods id is sent as "goodsId" to blogs/GetBlog.
		ApiHttpClient.get("blogs/GetBlog", params, handler);
	}

	/*
	 * 是否关注用户
	 */
	public static void getFollowUserState(String userid, String follow_userid,
			AsyncHttpResponseHandler handle) {
		RequestParams params = new RequestParams();
		// The follow target goes under "followuserId" here, while doFollow sends "followUserId";
		// each key must stay as its endpoint expects.
		params.put("userId", userid);
		params.put("followuserId", follow_userid);
		ApiHttpClient.get("userfollows/user_followuser", params, handle);
	}

	/*
	 * 关注用户
	 */
	public static void doFollow(String userid, String follow_userid,
			Boolean isfollow, String tokenId, AsyncHttpResponseHandler handle) {
		// One call both follows and unfollows, chosen by isfollow, and it needs access_token
		// because it changes state.
		RequestParams params = new RequestParams();
		params.put("userId", userid);
		params.put("followUserId", follow_userid);
		params.put("isfollow", isfollow);
		params.put("access_token", tokenId);
		ApiHttpClient.post("userfollows/dofollow", params, handle);
	}

	/*
	 * 我关注的列表
	 */
	public static void followsList(String userid, String tokenId,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("userid", userid);
		params.put("access_token", tokenId);
		ApiHttpClient.get("userfollows/follows", params, handler);
	}

	/*
	 * 关注我的列表
	 */
	public static void followersList(String userid, String tokenId,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// The list of my followers is keyed by "my_userid", not by "userid" as in followsList.
		params.put("my_userid", userid);
		params.put("access_token", tokenId);
		ApiHttpClient.get("userfollows/followers", params, handler);
	}

	/*
	 * 获取用户关注的博客
	 */
	public static void followBlogs(String userid, String userType, int pageNo,
			int pageSize, String tokenId, AsyncHttpResponseHandler handler) {
		// Paging fields are added after the token; the userType sent here is passed through from
		// the caller.
		RequestParams params = new RequestParams();
		params.put("userid", userid);
		params.put("userType", userType);
		params.put("access_token", tokenId);
		params.put("pageNo", pageNo);
		params.put("pageSize", pageSize);
		ApiHttpClient.get("blogfollows/followblogs", params, handler);
	}

	/*
	 * 关注博客
	 */
	public static void doFollowBlogs(String userid, String qrcodeId,
			Boolean isFollow, String tokenId, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("userid", userid);
		params.put("followQrcode", qrcodeId);
		// codeType is fixed to 1 for blog follows. The follow or unfollow change is sent by GET,
		// so every field, token included, is in the query string.
		params.put("codeType", 1);
		params.put("isfollow", isFollow);
		params.put("access_token", tokenId);
		ApiHttpClient.get("blogfollows/dofollow", params, handler);
	}

	/*
	 * 获取博客是否关注状态
	 */
	public static void getBlogFollowStatus(String userid, String qrcodeId,
			AsyncHttpResponseHandler handler) {
		// The status check needs no token; only userid and the followed qrcode are sent.
		RequestParams params = new RequestParams();
		params.put("userid", userid);
		params.put("followQrcode", qrcodeId);
		ApiHttpClient.get("blogfollows/getBlogFollowStatus", params, handler);
	}

	/*
	 * 获取商品信息
	 */
	public static void productInfo(String qrcodeId, String mobile,
			String scanMethod, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// The scanned id goes out as "mCode" and the scan method as "codeType", next to the user's
		// mobile.
		params.put("mCode", qrcodeId);
		params.put("mobile", mobile);
		params.put("codeType", scanMethod);
		ApiHttpClient.get("products/product_info", params, handler);
	}

	/*
	 * 获取商品信息
	 */
	public static void productInfoByID(String productId,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// The lookup is by product id only, through the products/product_infoId endpoint.
		params.put("productId", productId);
		ApiHttpClient.get("products/product_infoId", params, handler);
	}

	/*
	 * 获取订单网址和商家名字
	 */
	public static void storeUrlAddress(String productId,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// The same productId field is used to fetch the store's order URL and name.
		params.put("productId", productId);
		ApiHttpClient.get("products/store_url_address", params, handler);
	}

	/*
	 * 获取附近商店信息
	 */
	public static void mapNearBy(String productId, String latlngNe,
			String latlngSw, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("productId", productId);
		// The two corners of the visible map area are passed as strings under latLngNe and
		// latLngSw; their coordinate format is left entirely to the caller.
		params.put("latLngNe", latlngNe);
		params.put("latLngSw", latlngSw);
		ApiHttpClient.get("products/map_nearby", params, handler);
	}

	/*
	 * 根据二维码Id获取博客
	 */
	public static void getBlogProductId(String productId, int pageNo,
			int pageSize, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// Blogs for one product are paged by pageNo and pageSize under blogs/blog_productid.
		params.put("productId", productId);
		params.put("pageNo", pageNo);
		params.put("pageSize", pageSize);
		ApiHttpClient.get("blogs/blog_productid", params, handler);
	}

	/*
	 * 判断当前用户是否收藏了二维码
	 */
	public static void existUserProduct(String userid, String product_id,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// Checking, adding and deleting a saved product all send the same userId and productId
		// fields, and all three use GET even though two of them change data.
		params.put("userId", userid);
		params.put("productId", product_id);
		ApiHttpClient.get("products/exist_user_product", params, handler);
	}

	/*
	 * 收藏二维码
	 */
	public static void addUserProduct(String userid, String product_id,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("userId", userid);
		params.put("productId", product_id);
		ApiHttpClient.get("products/add_user_product", params, handler);
	}

	/*
	 * 取消收藏二维码
	 */
	public static void delUserProduct(String userid, String product_id,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("userId", userid);
		params.put("productId", product_id);
		ApiHttpClient.get("products/delete_user_product", params, handler);
	}

	/**
	 * 已经关注的商品
	 * 
	 * @param userid
	 * @param handler
	 */
	public static void followProduct(String userid,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// The saved products are listed by userId alone, with no paging or token.
		params.put("userId", userid);
		ApiHttpClient.get("products/user_product", params, handler);
	}

	/**
	 * 查询二维码
	 * 
	 * @param stringTerm
	 * @param handler
	 */
	public static void queryProduct(String stringTerm,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// The search term is sent under the short key "wd".
		params.put("wd", stringTerm);
		ApiHttpClient.get("products/query_products", params, handler);
	}

	/**
	 * 默认展示二维码
	 * 
	 * @param handler
	 */

	public static void mostnumProducts(AsyncHttpResponseHandler handler) {
		// An empty RequestParams is passed, so the request carries no query fields.
		RequestParams params = new RequestParams();
		ApiHttpClient.get("products/mostnum_products", params, handler);
	}

	public static void followProductBlog(String userId, int pageNo,
			int pageSize, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// Here the key is "userId" with a capital I, which differs from the "userid" used by the
		// other blog endpoints.
		params.put("userId", userId);
		params.put("pageNo", pageNo);
		params.put("pageSize", pageSize);
		ApiHttpClient.get("blogs/blog_Userid", params, handler);
	}

}
