/*
 * Looks up five views of a PersonWebsiteActivity by resource id in the given source and stores
 * them in the activity's package-visible fields. unbind clears the same five fields so the
 * activity stops holding the views. Each lookup goes through findRequiredView, which fails with
 * the quoted field description when the id is missing from the source.
 */
package rocks.wubo.activity;

import android.view.View;

import butterknife.ButterKnife;

import rocks.wubo.R;

public class PersonWebsiteActivity$$ViewBinder<T extends rocks.wubo.activity.PersonWebsiteActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.website_follow_persion, "field 'mFollow'");
    // castView converts the found view to the declared field type, so a layout element of the
    // wrong class fails here with the same field description.
    target.mFollow = finder.castView(view, R.id.website_follow_persion, "field 'mFollow'");
    view = finder.findRequiredView(source, R.id.website_cover_head, "field 'mHead'");
    target.mHead = finder.castView(view, R.id.website_cover_head, "field 'mHead'");
    view = finder.findRequiredView(source, R.id.website_nickname_textview, "field 'mNickname'");
    target.mNickname = finder.castView(view, R.id.website_nickname_textview, "field 'mNickname'");
    view = finder.findRequiredView(source, R.id.website_introduction_textview, "field 'mIntroduction'");
    target.mIntroduction = finder.castView(view, R.id.website_introduction_textview, "field 'mIntroduction'");
    view = finder.findRequiredView(source, R.id.website_listview, "field 'mList'");
    target.mList = finder.castView(view, R.id.website_listview, "field 'mList'");
  }

  /**
   * Clears every field that bind set, in the same order.
   */
  @Override public void unbind(T target) {
    target.mFollow = null;
    target.mHead = null;
    target.mNickname = null;
    target.mIntroduction = null;
    target.mList = null;
  }
}
