/*
 * Binds DrawerFragment's seven annotated views to its fields and clears them again, as
 * ButterKnife's ViewBinder interface requires. bind looks up each view by id with findRequiredView
 * and then casts it to the field's type with castView. The quoted field name in each call is used
 * to describe a missing id or a wrong type. unbind sets the same seven fields back to null, so the
 * fragment holds no view references after it.
 */
package rocks.wubo.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import rocks.wubo.R;
import rocks.wubo.common.util.CircularImage;

public class DrawerFragment$$ViewBinder<T extends DrawerFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView is used for every id, so each of these views must exist in the layout being
    // bound.
    view = finder.findRequiredView(source, R.id.linearLayout_myaccount, "field 'linearLayout'");
    target.linearLayout = finder.castView(view, R.id.linearLayout_myaccount, "field 'linearLayout'");
    view = finder.findRequiredView(source, R.id.cover_user_photo, "field 'cover_user_photo'");
    target.cover_user_photo = finder.castView(view, R.id.cover_user_photo, "field 'cover_user_photo'");
    view = finder.findRequiredView(source, R.id.relativelay_name_fragdrawer, "field 'mName'");
    target.mName = finder.castView(view, R.id.relativelay_name_fragdrawer, "field 'mName'");
    view = finder.findRequiredView(source, R.id.relativelay_account_fragdrawer, "field 'mAccount'");
    target.mAccount = finder.castView(view, R.id.relativelay_account_fragdrawer, "field 'mAccount'");
    view = finder.findRequiredView(source, R.id.relativelay_no_login_fragdrawer, "field 'mNoLogin'");
    target.mNoLogin = finder.castView(view, R.id.relativelay_no_login_fragdrawer, "field 'mNoLogin'");
    view = finder.findRequiredView(source, R.id.listview_draweritems_top, "field 'listViewTop'");
    target.listViewTop = finder.castView(view, R.id.listview_draweritems_top, "field 'listViewTop'");
    view = finder.findRequiredView(source, R.id.listview_draweritems_bottom, "field 'listViewBottom'");
    target.listViewBottom = finder.castView(view, R.id.listview_draweritems_bottom, "field 'listViewBottom'");
  }

  @Override
  public void unbind(T target) {
    // Must stay in step with bind: a field added there needs clearing here too.
    target.linearLayout = null;
    target.cover_user_photo = null;
    target.mName = null;
    target.mAccount = null;
    target.mNoLogin = null;
    target.listViewTop = null;
    target.listViewBottom = null;
  }
}
