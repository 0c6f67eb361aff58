/*
 * Reuses FollowMeAdapter unchanged for the people a user follows, so rows show the same head
 * picture and nickname.
 */
package rocks.wubo.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 我关注的人：每行显示被关注者的头像和昵称，行与谁关注我的相同
 */
public class MyFollowAdapter extends FollowMeAdapter {

    /**
     * userTip 为列表主人（"login" 为本人），两种列表的行内容相同
     */
    public MyFollowAdapter(Context context, List<Map<String, Object>> list, String userTip) {
        super(context, list);
    }
}
