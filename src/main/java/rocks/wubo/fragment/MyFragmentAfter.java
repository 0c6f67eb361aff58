/*
 * Shows the signed-in user's page: a fixed four-row menu and a list of users they follow, or a
 * single login image when no userid is stored in the "userInfo" preferences. onCreateView and
 * onResume both read that userid and pick one of the two states. For a logged-in user, setData
 * builds menuList and createMenuList shows it, while loadData requests the follow list.
 * getlistForJson and getMapForJson turn that JSON into row maps for createFollowList. The views
 * are bound in onCreateView and unbound in onDestroyView, so the async callbacks check isAdded
 * before touching them.
 */
package rocks.wubo.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import rocks.wubo.R;
import rocks.wubo.activity.LoginActivity;
import rocks.wubo.adapter.MyFragmentMenuAdapter;
import rocks.wubo.common.http.api.WuboApi;
import rocks.wubo.common.util.WuboUtil;

public class MyFragmentAfter  extends Fragment{
	
	@Bind(R.id.my_after_image_noLogin)
	ImageView ivNoLogin;
	
	@Bind(R.id.rvMyFragmentMenu)
    RecyclerView rvMyFragmentMenu;
	
	@Bind(R.id.follow_imageView)
	ImageView ivFollow;
	
	@Bind(R.id.rvMyFragmentFollow)
    RecyclerView rvMyFragmentFollow;
	
	@Bind(R.id.follow_text_name)
	TextView tvTitle;
	
	@Bind(R.id.follow_image_refresh)
	ImageView ivRefresh;
	
	/**
	 * Holds whichever adapter was built last. createMenuList and createFollowList both assign it,
	 * so after a successful follow-list response it refers to the follow list's adapter.
	 */
	private MyFragmentMenuAdapter adapter;
	/**
	 * Built by setData when a userid is stored, in onCreateView or in onResume after a login;
	 * stays null otherwise.
	 */
	List<Map<String, Object>> menuList;
	/**
	 * Replaced on each successful follow-list response. The same list object goes to
	 * OnMenuPicClickListener, which removes rows from it in place.
	 */
	List<Map<String, Object>> followList;
	/**
	 * Set in onCreateView and again in onResume, before any loadData call reads it.
	 */
	SharedPreferences preferences = null;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Runs after onCreateView and on every return to the fragment, for example from LoginActivity,
	 * so the login state is checked again here.
	 */
	@Override
	public void onResume() {
		super.onResume();
		preferences = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);	
		String loginUserid=preferences.getString("userid", null);
		// A missing userid and an empty one both count as logged out. This branch also hides
		// rvMyFragmentMenu, which the logged-out path of onCreateView leaves untouched.
		if(loginUserid==null||"".equals(loginUserid)){
			rvMyFragmentMenu.setVisibility(View.GONE);
			rvMyFragmentFollow.setVisibility(View.GONE);
			ivFollow.setVisibility(View.GONE);
			tvTitle.setVisibility(View.GONE);
			ivRefresh.setVisibility(View.GONE);
			ivNoLogin.setVisibility(View.VISIBLE);
			ivNoLogin.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					Intent it = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(it);
				}
			});
		}else if(ivNoLogin.getVisibility()==View.VISIBLE){
			// Logged in since the login image was shown: show and build what onCreateView builds
			// for a stored userid.
			ivNoLogin.setVisibility(View.GONE);
			rvMyFragmentMenu.setVisibility(View.VISIBLE);
			tvTitle.setVisibility(View.VISIBLE);
			ivRefresh.setVisibility(View.VISIBLE);
			// setData must run before createMenuList, which hands menuList to the adapter. The
			// follow list and ivFollow stay hidden until loadData's callback shows one of them.
			setData();
			loadData();
			createMenuList();
		}
		// Set on every resume, including while logged out, when ivRefresh is hidden. Each tap
		// starts a new follow-list request.
		ivRefresh.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				loadData();
			}
		});
	}


	/**
	 * Views are bound first because every later step uses the bound fields. A logged-in user gets
	 * the menu built at once and the follow list requested.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_my_after, container, false);
		ButterKnife.bind(this, view);
		 preferences = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);

		String loginUserid=preferences.getString("userid", null);
		if (loginUserid==null||"".equals(loginUserid)) {
			ivFollow.setVisibility(View.GONE);
			tvTitle.setVisibility(View.GONE);
			ivRefresh.setVisibility(View.GONE);
			rvMyFragmentFollow.setVisibility(View.GONE);
			// Tapping opens LoginActivity. On return, onResume detects the login because this
			// image is still VISIBLE.
			ivNoLogin.setVisibility(View.VISIBLE);
			ivNoLogin.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					Intent it = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(it);
				}
			});
		}else {
			setData();//创建菜单
			// createMenuList wraps menuList, so setData has to come before it.
			loadData();
			createMenuList();
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unbinding nulls the view fields; loadData's callbacks check isAdded before using them.
		ButterKnife.unbind(this);
	}
	
	//设置菜单数据
	private void setData() {
		 // Row order here matches the positions 0 to 3 that OnMenuItemClickListener switches on,
		 // so reordering rows changes which activity each row opens.
		 menuList = new ArrayList<Map<String, Object>>();
		 Map<String, Object> map=null;
		 map = new HashMap<String, Object>();
		   map.put(MyFragmentMenuAdapter.MAP_NAME, "我关注的商品");
		   map.put(MyFragmentMenuAdapter.MAP_ICON, R.mipmap.my_icon_1);
		   menuList.add(map);
		   
		   map = new HashMap<String, Object>();
		   map.put(MyFragmentMenuAdapter.MAP_NAME, "谁关注我");
		   map.put(MyFragmentMenuAdapter.MAP_ICON, R.mipmap.my_icon_1);
		   menuList.add(map);
		   
		   map = new HashMap<String, Object>();
		   map.put(MyFragmentMenuAdapter.MAP_NAME, "我的物博"); 
		   map.put(MyFragmentMenuAdapter.MAP_ICON, R.mipmap.my_icon_2);
		   menuList.add(map);
		   
		   map = new HashMap<String, Object>();
		   map.put(MyFragmentMenuAdapter.MAP_NAME, "我的足迹");
		   map.put(MyFragmentMenuAdapter.MAP_ICON, R.mipmap.my_icon_2);
		   menuList.add(map);   
	}
	
	//加载数据
	private void loadData() {
		 // Reads through preferences, so onCreateView or onResume must have set that field first.
		 // Only a null userid skips the request.
		 String loginUserid=preferences.getString("userid", null);		
		if (loginUserid!=null) {		
			WuboUtil.verifyToken(getActivity());//每次调用需要登录的接口前，判断token是否过期，过期则重新获取。
			preferences = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
			String token=preferences.getString("access_token",null);
			// 获取我关注的人的列表
			WuboApi.followsList(loginUserid,token, new AsyncHttpResponseHandler() {			 
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					// The response can arrive after the fragment has been detached or its views
					// unbound. isAdded gates all view and Toast work.
					if (!isAdded()) return;
					try {
						String json = new String(responseBody, "utf-8");
						System.out.println("我关注谁："+json);
						JSONTokener jsonTokener = new JSONTokener(json);
						JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
						int rtcode=jsonObject.getInt("rtCode");
						// There are three outcomes. 800001 fills and shows the follow list; 800004
						// shows the ivFollow image instead; any other code shows the server's
						// rtMsg and hides both.
						if (rtcode == 800001) {
							JSONObject content = jsonObject.getJSONObject("content");
							JSONArray result = content.getJSONArray("result");
							// The array is turned back into text and parsed again by
							// getlistForJson. Each element is itself a six-field array (see
							// getMapForJson).
							followList = MyFragmentAfter.getlistForJson(result.toString());
							createFollowList();
							rvMyFragmentFollow.setVisibility(View.VISIBLE);
							ivFollow.setVisibility(View.GONE);
						}else if(rtcode==800004){
							ivFollow.setVisibility(View.VISIBLE);
							rvMyFragmentFollow.setVisibility(View.GONE);
						}else {
							Toast.makeText(getActivity(), jsonObject.getString("rtMsg"), Toast.LENGTH_SHORT).show();
							ivFollow.setVisibility(View.GONE);
							rvMyFragmentFollow.setVisibility(View.GONE);
						}

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
						// A malformed body is routed to onFailure, so the user sees the same toast
						// as for a connection error.
						onFailure(statusCode, headers, responseBody, e);
					}
				}
					
				@Override
				public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
					if (!isAdded()) return;
					Toast.makeText(getActivity(), "我关注谁—连接异常", Toast.LENGTH_SHORT).show();
					// Only the list is hidden; ivFollow keeps its previous visibility.
					rvMyFragmentFollow.setVisibility(View.GONE);
				}
			});
		}else {
				// No stored userid means there is nothing to request.
				rvMyFragmentFollow.setVisibility(View.GONE);
				
			}
		}
	
	//动态添加菜单
	private void createMenuList() {
		// Builds a fresh layout manager and adapter on each call. Row taps go to
		// OnMenuItemClickListener, which gets the Activity because it starts activities from it.
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		rvMyFragmentMenu.setLayoutManager(linearLayoutManager);
		rvMyFragmentMenu.setHasFixedSize(true);
		
		adapter = new MyFragmentMenuAdapter(getActivity().getApplicationContext(), menuList, MyFragmentMenuAdapter.ICON_SHAPE_SQUARE);
		
		adapter.setOnItemClickListener(new OnMenuItemClickListener(getActivity()));
		rvMyFragmentMenu.setItemAnimator(new DefaultItemAnimator());
		rvMyFragmentMenu.setAdapter(adapter);
		rvMyFragmentMenu.setOverScrollMode(View.OVER_SCROLL_NEVER);

	}
	
	//动态添加关注列表
		private void createFollowList() {
			// Runs on each successful response, so a refresh replaces the adapter and listeners
			// with ones bound to the new followList.
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
			rvMyFragmentFollow.setLayoutManager(linearLayoutManager);
			rvMyFragmentFollow.setHasFixedSize(true);
			
			adapter = new MyFragmentMenuAdapter(getActivity().getApplicationContext(), followList, MyFragmentMenuAdapter.ICON_SHAPE_CIRCLE);
			
			// The pic listener shares followList and this adapter so it can delete a row and
			// refresh in place. It also gets ivFollow to show when the list empties.
			adapter.setOnPicClickListener(
					new OnMenuPicClickListener(getActivity(), followList,adapter,ivFollow));
			adapter.setOnItemClickListener(new FollowMenuItemClickListener(getActivity(), followList));
			rvMyFragmentFollow.setItemAnimator(new DefaultItemAnimator());
			rvMyFragmentFollow.setAdapter(adapter);
			rvMyFragmentFollow.setOverScrollMode(View.OVER_SCROLL_NEVER);

		}
	
		/*
		 * jsonArray转换成List<map>
		 */
		public static List<Map<String, Object>> getlistForJson(String jsonStr) {
			  // Returns null if jsonStr is not a JSON array, and an empty list for "[]". An
			  // element that getMapForJson cannot parse is added as null. For example,
			  // [[1,2,3,"t","n","u"]] gives one map.
			  List<Map<String, Object>>  list = null;
			   try {
			    JSONArray jsonArray = new JSONArray(jsonStr);
			    list = new ArrayList<Map<String, Object>> ();
			    for ( int i = 0 ; i < jsonArray.length(); i++) {
			     list.add(getMapForJson(String.valueOf(jsonArray.get(i))));
			    }
			   } catch (Exception e) {
			    e.printStackTrace();
			   }
			   return list;
			}
		
		/*
		 * jsonArry解析
		 */
		public static Map<String, Object> getMapForJson(String jsonStr){
			// Maps a positional array to keys: index 0 id, 1 userid, 2 follow_userid, 3 datetime,
			// 4 name, 5 icon. Every value is stored as a String, so 42 becomes "42" and JSON null
			// becomes "null". An array with fewer than six elements throws, and null is returned.
			Map<String, Object> map=null;
			try {
				JSONArray ja = new JSONArray(jsonStr);
				
				 	map = new HashMap<String, Object>();
					map.put("id", String.valueOf(ja.get(0)));//id
					map.put("userid", String.valueOf(ja.get(1)));//userid【关注谁】
					map.put("follow_userid", String.valueOf(ja.get(2)));//follow_userid【被关注谁】
					map.put("datetime", String.valueOf(ja.get(3)));//关注时间
					map.put(MyFragmentMenuAdapter.MAP_NAME, String.valueOf(ja.get(4)));//关注谁名称	
					map.put(MyFragmentMenuAdapter.MAP_ICON, String.valueOf(ja.get(5)));//关注谁头像	
					// The cancel-follow icon is the only value not taken from the array. Taps on
					// it reach OnMenuPicClickListener.
					map.put(MyFragmentMenuAdapter.MAP_PIC, R.mipmap.cancel_follow_person);//取消关注图标	
					
			} catch (Exception e) {
				e.printStackTrace();
				map = null;
			}
			return map;
		}
}
