/*
 * Looks up the seven views FrameActivity reads and stores each in its field: the bottom bar frame,
 * the tab radio group, the scan button and the four tab labels. Each lookup goes by layout id, and
 * the text label names that field in any error message. unbind clears the same seven fields.
 */
package rocks.wubo.activity;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import rocks.wubo.R;

public class FrameActivity$$ViewBinder<T extends FrameActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, so activity_frame must contain all seven ids,
    // and each view must match the type of its field.
    view = finder.findRequiredView(source, R.id.homepage_bottombar, "field 'frameLayout'");
    target.frameLayout = finder.castView(view, R.id.homepage_bottombar, "field 'frameLayout'");
    view = finder.findRequiredView(source, R.id.main_tab_radiogroup, "field 'radioGroup'");
    target.radioGroup = finder.castView(view, R.id.main_tab_radiogroup, "field 'radioGroup'");
    view = finder.findRequiredView(source, R.id.main_tab_sweep, "field 'mButton'");
    target.mButton = finder.castView(view, R.id.main_tab_sweep, "field 'mButton'");
    view = finder.findRequiredView(source, R.id.main_text_homepage, "field 'tvHome'");
    target.tvHome = finder.castView(view, R.id.main_text_homepage, "field 'tvHome'");
    view = finder.findRequiredView(source, R.id.main_text_find, "field 'tvFind'");
    target.tvFind = finder.castView(view, R.id.main_text_find, "field 'tvFind'");
    view = finder.findRequiredView(source, R.id.main_text_follow, "field 'tvFollow'");
    target.tvFollow = finder.castView(view, R.id.main_text_follow, "field 'tvFollow'");
    view = finder.findRequiredView(source, R.id.main_text_mine, "field 'tvMine'");
    target.tvMine = finder.castView(view, R.id.main_text_mine, "field 'tvMine'");
  }

  @Override
  public void unbind(T target) {
    // After this call, any use of these fields by the activity would see null.
    target.frameLayout = null;
    target.radioGroup = null;
    target.mButton = null;
    target.tvHome = null;
    target.tvFind = null;
    target.tvFollow = null;
    target.tvMine = null;
  }
}
