/*
 * Stand-in for SearchBox of the persistentsearch library (com.quinny898.library.persistentsearch),
 * which the registry does not serve. A vertical box: child 0 is the text field (the logo text is its
 * hint), child 1 the list of stored searchables, shown while the field has focus. Typing calls
 * onSearchTermChanged, the keyboard's search action onSearch(text), a tap on a suggestion
 * onResultClick.
 */
package com.quinny898.library.persistentsearch;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class SearchBox extends LinearLayout {

    public interface MenuListener {
        void onMenuClick();
    }

    /**
     * This stub never calls onSearchOpened, onSearchClosed or onSearchCleared. The library's
     * SearchBox calls them when the box opens, closes and is cleared.
     */
    public interface SearchListener {
        void onSearchOpened();

        void onSearchClosed();

        void onSearchTermChanged(String term);

        void onResultClick(SearchResult result);

        void onSearchCleared();

        void onSearch(String term);
    }

    private final EditText field;
    private final ListView suggestions;
    private final ArrayAdapter<SearchResult> adapter;
    private SearchListener searchListener;

    public SearchBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        field = new EditText(context);
        field.setSingleLine(true);
        field.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        suggestions = new ListView(context);
        suggestions.setVisibility(GONE);
        adapter = new ArrayAdapter<SearchResult>(context, android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setCompoundDrawablesWithIntrinsicBounds(getItem(position).icon, null, null, null);
                return row;
            }
        };
        suggestions.setAdapter(adapter);
        addView(field, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(suggestions, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        field.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Every stored searchable is listed whenever the field has focus, whatever has
                // been typed. The library's SearchBox lists only the suggestions that match the
                // search text.
                suggestions.setVisibility(hasFocus ? VISIBLE : GONE);
            }
        });
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (searchListener != null) {
                    searchListener.onSearchTermChanged(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        field.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }
                field.clearFocus();
                if (searchListener != null) {
                    searchListener.onSearch(field.getText().toString());
                }
                return true;
            }
        });
        suggestions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchResult result = adapter.getItem(position);
                field.setText(result.title);
                field.clearFocus();
                if (searchListener != null) {
                    searchListener.onResultClick(result);
                }
            }
        });
    }

    public void addSearchable(SearchResult result) {
        adapter.add(result);
    }

    /**
     * Here the logo text is only the field's hint. The library shows it in its own logo view,
     * which gives way to the field when search opens.
     */
    public void setLogoText(String text) {
        field.setHint(text);
    }

    public void setLogoTextColor(int color) {
        field.setHintTextColor(color);
    }

    /** The box has no menu button, so this listener is never called. */
    public void setMenuListener(MenuListener listener) {
    }

    public void setSearchListener(SearchListener listener) {
        searchListener = listener;
    }
}
