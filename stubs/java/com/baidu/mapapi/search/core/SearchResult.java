/*
 * Stand-in for SearchResult of the Baidu search SDK (com.baidu.mapapi.search.core): a search's
 * outcome code.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {

    public enum ERRORNO {
        NO_ERROR, AMBIGUOUS_ROURE_ADDR
    }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
