/*
 * Shows the discovery tab layout and turns its search bar into a tap target that opens
 * SearchActivity, where the actual typing happens.
 */
package rocks.wubo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import rocks.wubo.R;

/**
 * 发现标签：点搜索栏进入商品搜索
 */
public class FindActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find);
        findViewById(R.id.find_search_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new SearchActivity on top of this one.
                startActivity(new Intent(FindActivity.this, SearchActivity.class));
            }
        });
    }
}
