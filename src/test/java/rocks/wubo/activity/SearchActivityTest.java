/*
 * Tests the search screen: search builds a SearchActivity, types into the first child of the
 * searchbox and fires the keyboard's search action. Matches appear in rvSearchResult under a
 * header produced by SearchResultHeadersAdapter, and a search with no match shows the empty view
 * instead. Searched terms are remembered and listed as suggestions in the searchbox's second
 * child, even in a later activity instance.
 */
package rocks.wubo.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import rocks.wubo.R;
import rocks.wubo.TestServer;
import rocks.wubo.Wait;
import rocks.wubo.adapter.SearchResultHeadersAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void setUp() {
        TestServer.reset();
    }

    static SearchActivity search(String term) {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Child 0 of the searchbox is the input field; child 1 is the suggestions list read
        // further below.
        EditText field = (EditText) ((ViewGroup) activity.findViewById(R.id.searchbox)).getChildAt(0);
        field.setText(term);
        // Calling onEditorAction with IME_ACTION_SEARCH runs the same path as the keyboard's
        // search key, without a keyboard.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return activity;
    }

    @Test
    public void findBarSearchListsProductsUnderTheirHeaderAndRemembersTerms() {
        FindActivity find = Robolectric.buildActivity(FindActivity.class).setup().get();
        find.findViewById(R.id.find_search_bar).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(find).getNextStartedActivity().getComponent().getClassName());

        SearchActivity activity = search("wb000");
        RecyclerView results = (RecyclerView) activity.findViewById(R.id.rvSearchResult);
        Wait.until(() -> results.getVisibility() == View.VISIBLE && results.getChildCount() == 3);
        assertEquals("高山绿茶", ((TextView) results.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
        SearchResultHeadersAdapter adapter = (SearchResultHeadersAdapter) results.getAdapter();
        // The sticky header is not a child of the RecyclerView, so the test creates and binds the
        // header for position 0 itself.
        RecyclerView.ViewHolder header = adapter.onCreateHeaderViewHolder(results);
        adapter.onBindHeaderViewHolder(header, 0);
        assertEquals("商品", ((TextView) header.itemView).getText().toString());
        ImageView thumbnail = (ImageView) results.getChildAt(0).findViewById(R.id.ivThumbnail);
        // Picasso hands its results over in batches after 200 ms of the (Robolectric) clock
        Wait.until(() -> {
            // Each poll advances the main looper by 250 ms, longer than the batching delay, so
            // every poll lets a pending batch through.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return thumbnail.getDrawable() != null;
        });
        // The drawable must come from the loaded image, not from the default small image resource
        // used as a placeholder.
        assertNotEquals(R.mipmap.default_small_img, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());

        View second = results.getChildAt(1);
        // Taps 10 pixels inside the second row's top-left corner, so the click goes through the
        // RecyclerView's touch handling.
        FrameActivityTest.tap(results, second.getX() + 10, second.getY() + 10);
        Intent product = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductInformationActivity.class.getName(), product.getComponent().getClassName());
        // The started ProductInformationActivity intent carries the tapped product's id as
        // productId.
        assertEquals("5c3e1f0a9b8d4e2f8a7b6c5d4e3f2a10", product.getStringExtra("productId"));

        // A fresh instance lists the earlier term first, so the term outlived the activity that
        // searched for it.
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView suggestions = (ListView) ((ViewGroup) again.findViewById(R.id.searchbox)).getChildAt(1);
        assertEquals("wb000", suggestions.getAdapter().getItem(0).toString());
    }

    @Test
    public void aLateReplyDoesNotFillTheNextSearch() {
        SearchActivity activity = search("wb000");
        EditText field = (EditText) ((ViewGroup) activity.findViewById(R.id.searchbox)).getChildAt(0);
        // The second search is fired without waiting for the first reply, so the first reply can
        // arrive after it.
        field.setText("不存在的东西");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The screen must end on the empty view of the second search, with the late results from
        // the first search kept hidden.
        Wait.until(() -> activity.findViewById(R.id.tvSearchEmptyView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.rvSearchResult).getVisibility());
    }

    @Test
    public void noMatchShowsTheEmptyView() {
        SearchActivity activity = search("不存在的东西");
        Wait.until(() -> activity.findViewById(R.id.tvSearchEmptyView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.rvSearchResult).getVisibility());
    }
}
