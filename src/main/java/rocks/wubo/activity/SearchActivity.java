/*
 * Lets the user search for products: a persistent search box keeps a history of past terms in
 * shared preferences, each submitted term sends a product query, and the parsed rows fill a
 * RecyclerView with sticky headers. onCreate binds the views, builds the adapter, sets up the
 * search box, and then attaches the adapter to the list. A search resets the LoadingDoneFlag
 * entries and the result list and shows the spinner. The request callback reports back through
 * checkAndDoShowView, which swaps the spinner for the list or the empty text. Tapping a row with
 * header id 1 opens the product page.
 */
package rocks.wubo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quinny898.library.persistentsearch.SearchBox;
import com.quinny898.library.persistentsearch.SearchResult;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersTouchListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.apache.http.Header;

import rocks.wubo.R;
import rocks.wubo.adapter.SearchResultHeadersAdapter;
import rocks.wubo.base.stickyheaderrecyclerview.DividerDecoration;
import rocks.wubo.base.stickyheaderrecyclerview.RecyclerItemClickListener;
import rocks.wubo.common.http.api.WuboApi;
import rocks.wubo.common.util.CustomJsonPackagerUtil;
import rocks.wubo.common.util.WuboUtil;

public class SearchActivity extends SwipeBackActivity{
    private SwipeBackLayout mSwipeBackLayout;
    private int testCount = 0;

    @Bind(R.id.searchbox) SearchBox search;  //搜索框
    @Bind(R.id.rvSearchResult) RecyclerView rvSearchResult;
    @Bind(R.id.cpvProgressView) CircularProgressView cpvProgressView;
    @Bind(R.id.tvSearchEmptyView) TextView tvSearchEmptyView;

    private SearchResultHeadersAdapter mAdapter;
    /**
     * Rows of the current search; replaced by a new list object on every search, and that identity
     * is what the request callbacks compare against to drop stale replies.
     */
    private List<Map<String, Object>> metaDataMapList = new ArrayList<>();
    private Map<String,Object> metaDataMap;

    /**组件info start**/
    //各个请求的加载标记，当loadingDoneFlag == 全1时则可以显示视图
    public enum LoadingDoneFlag{
        /**
         * One constant per request kind; headerId 1 matches the case in onItemClick that opens the
         * product page. The flags are static state shared by every instance of the activity, so a
         * search in one instance resets them for all.
         */
        PRODUCT(false, 1, "商品");
        public boolean isLoadingDone; //是否加载完毕
        public final int headerId;
        public final String headerName;
        LoadingDoneFlag(boolean isLoadingDone, int headerId, String headerName) {
            this.isLoadingDone = isLoadingDone;
            this.headerId = headerId;
            this.headerName = headerName;
        }
        @Override
        public String toString() {
            // Renders only the done flag, e.g. "true", not the constant name.
            return String.valueOf(isLoadingDone);
        }
        public static void clearFlag() {
            LoadingDoneFlag[] flags = LoadingDoneFlag.values();
            for (LoadingDoneFlag flag : flags) {
                flag.isLoadingDone = false;
            }
        }
        /**
         * Returns true only when every constant is done; with PRODUCT as the only constant this is
         * just its flag.
         */
        public static synchronized boolean testFlag() {
            for (LoadingDoneFlag flag : LoadingDoneFlag.values()) {
                if(flag.isLoadingDone == false) {
                    return false;
                }
            }
            return true;
        }
    }
    //搜索框相关存储 key
    public static final String SPKEY_SEARCHHISTORY = "SearchHistory";
    public static final String SPKEY_SEARCHHISTORY_KEY = "SearchHistoryKey";
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor spEditor;
    private Set<String> searchHistorySet;
    /**组件info**/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        mSwipeBackLayout = getSwipeBackLayout();
        WuboUtil.getSwipeBackLayout(this, mSwipeBackLayout);

        ButterKnife.bind(this);
        initToolbar();
        mAdapter = new SearchResultHeadersAdapter(getApplicationContext());
        searchBoxInit();
        searchResultViewInit();
    }

    // search box 初始化
    private void searchBoxInit() {
        //历史搜索记录初始化
        sharedPreferences = getSharedPreferences(SPKEY_SEARCHHISTORY, Context.MODE_APPEND);
        // The one editor is kept and reused for every search's write.
        spEditor = sharedPreferences.edit();
        // A copy of the returned set (which must not be modified) is added to and written back on
        // each search, so it stays the in-memory copy of the history.
        searchHistorySet = new HashSet<String>(sharedPreferences.getStringSet(SPKEY_SEARCHHISTORY_KEY, new HashSet<String>()));  //key获取失败会返回new Set
        // Each stored term becomes a suggestion with the history icon; the HashSet gives no order,
        // so the suggestions are not in search order.
        for(String searchTerm : searchHistorySet) {
            SearchResult option = new SearchResult(searchTerm, getResources().getDrawable(R.mipmap.ic_history));
            search.addSearchable(option);
        }
        //UI、listener初始化
        search.setLogoText(getResources().getText(R.string.hint_waiting_for_searching).toString());
        search.setLogoTextColor(getResources().getColor(R.color.gray));
        search.setMenuListener(new SearchBox.MenuListener() { @Override public void onMenuClick() { /*Hamburger has been clicked*/ } });
        search.setSearchListener(new SearchBox.SearchListener() {
            @Override public void onSearchOpened() { /*Use this to tint the screen*/ }
            @Override public void onSearchClosed() { /*Use this to un-tint the screen*/ }
            @Override public void onSearchTermChanged(String s) { /*React to the search term changing*/ }
            // Picking a suggestion runs the same search as submitting its text.
            @Override public void onResultClick(SearchResult result) {  /*React to a result being clicked*/  onSearch(result.toString());  }
            @Override public void onSearchCleared() { /*Called when the clear button is clicked*/ }
            @Override
            public void onSearch(String searchTerm) {
                //历史搜索记录添加
                SearchResult option = new SearchResult(searchTerm, SearchActivity.this.getResources().getDrawable(R.mipmap.ic_history));
                search.addSearchable(option);
                searchHistorySet.add(searchTerm);
                // Clearing first and then putting the whole set rewrites the preferences as just
                // the current history; apply writes in the background.
                spEditor.clear();
                spEditor.putStringSet(SPKEY_SEARCHHISTORY_KEY, searchHistorySet);
                spEditor.apply();

                //部分组件初始化
                LoadingDoneFlag.clearFlag();
                // A new list object rather than a clear, so a reply from the previous search,
                // still holding the old list, fails the identity check in
                // doSendProductSearchRequest.
                metaDataMapList = new ArrayList<>();
                // The spinner stays up until checkAndDoShowView runs.
                cpvProgressView.setVisibility(View.VISIBLE);
                rvSearchResult.setVisibility(View.GONE);
                tvSearchEmptyView.setVisibility(View.GONE);
                //根据搜索内容发送Http请求
                doSendProductSearchRequest(searchTerm);
            }
        });
    }

    // 通过searchTerm执行SendProductSearchRequest
    public void doSendProductSearchRequest(String searchTerm) {
        // Both success and failure end in checkAndDoShowView, so the spinner is always replaced by
        // either the list or the empty view; a late reply of an earlier search is dropped.
        final List<Map<String, Object>> resultList = metaDataMapList;
        WuboApi.queryProduct(searchTerm, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (resultList != metaDataMapList) return;
                try {
                    String response = new String(responseBody, "UTF-8");
                    // A parse failure is logged and leaves the list as it was, so the finally
                    // block then shows the empty view when nothing was added.
                    metaDataMapList.addAll(CustomJsonPackagerUtil.queryProducts(response));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block marks PRODUCT done even when decoding or parsing throws,
                    // so the spinner cannot stay up.
                    checkAndDoShowView(LoadingDoneFlag.PRODUCT);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (resultList != metaDataMapList) return;
                checkAndDoShowView(LoadingDoneFlag.PRODUCT);
            }
        });
    }

    // 搜索结果展示RecyclerView初始化
    private void searchResultViewInit() {
        //组件初始化
        mAdapter.clear();
        // At creation the list is still empty, so this only attaches an empty adapter; results
        // arrive later through checkAndDoShowView.
        mAdapter.addAll(metaDataMapList);
        rvSearchResult.setAdapter(mAdapter);
        // Portrait lays rows out vertically; any other orientation lays them out horizontally.
        rvSearchResult.setLayoutManager(new LinearLayoutManager(this,getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL, false));
        StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(mAdapter);
        rvSearchResult.addItemDecoration(new DividerDecoration(this));
        rvSearchResult.addItemDecoration(headersDecor);
        // The header touch listener needs the same decoration instance that draws the headers.
        StickyRecyclerHeadersTouchListener touchListener = new StickyRecyclerHeadersTouchListener(rvSearchResult, headersDecor);
        rvSearchResult.addOnItemTouchListener(touchListener);
        //单击事件监听
        rvSearchResult.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes metaDataMapList directly, which matches because
                // checkAndDoShowView fills the adapter from that same list; each row map must hold
                // a String id and an int header_id.
                String id = (String)(metaDataMapList.get(position).get("id"));
                int resultType = (int)(metaDataMapList.get(position).get("header_id"));
                // Only header id 1 (LoadingDoneFlag.PRODUCT) opens a page; other ids are ignored.
                switch (resultType) {
                    case 1: {
                        Intent intent = new Intent(SearchActivity.this, ProductInformationActivity.class);
                        // ProductInformationActivity获取页面ID
                        intent.putExtra("productId", id);
                        startActivity(intent);
                    }
                    break;
                    default: break;
                }
            }
        }));
    }

    //同步方法: 标记当前请求已完成，若所有标记为全1则刷新结果列表，并根据结果数量切换显示视图
    private synchronized void checkAndDoShowView(LoadingDoneFlag ldf) {
        // Called once per finished request, from both success and failure; the flag flips before
        // the test, so the last request to finish triggers the refresh.
        ldf.isLoadingDone = true;
        if(LoadingDoneFlag.testFlag()) {
            // Detaching the adapter, refilling it and reattaching it makes the RecyclerView rebind
            // every row from scratch.
            rvSearchResult.setAdapter(null);
            mAdapter.clear();
            mAdapter.addAll(metaDataMapList);
            rvSearchResult.setAdapter(mAdapter);
        }
        // Visibility is chosen by list size even while other flags are pending; e.g. an empty
        // reply hides the spinner and shows the empty text.
        if(metaDataMapList.size() > 0) {
            cpvProgressView.setVisibility(View.GONE);
            tvSearchEmptyView.setVisibility(View.GONE);
            rvSearchResult.setVisibility(View.VISIBLE);
        } else {
            cpvProgressView.setVisibility(View.GONE);
            rvSearchResult.setVisibility(View.GONE);
            tvSearchEmptyView.setVisibility(View.VISIBLE);
        }
    }

    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        final TextView mToolBarTextView = (TextView) findViewById(R.id.text_view_toolbar_title);
        // getSupportActionBar returns the toolbar only after setSupportActionBar, so this order is
        // required.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationIcon(R.mipmap.btn_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The back press is followed by the swipe-back library's scroll-out finish.
                onBackPressed();
                scrollToFinishActivity();
            }
        });
        mToolBarTextView.setText(getResources().getText(R.string.title_activity_search));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {

    }
}
