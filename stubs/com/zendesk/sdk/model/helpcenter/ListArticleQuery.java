/*
 * Stand-in for the Zendesk support SDK (not served): the filters and paging of an article list.
 */
package com.zendesk.sdk.model.helpcenter;

import java.util.Locale;

public class ListArticleQuery {

    public enum SortBy {
        CREATED_AT("created_at"), TITLE("title");

        private final String apiValue;

        SortBy(String apiValue) {
            this.apiValue = apiValue;
        }

        public String getApiValue() {
            return apiValue;
        }
    }

    public enum SortOrder {
        ASCENDING("asc"), DESCENDING("desc");

        private final String apiValue;

        SortOrder(String apiValue) {
            this.apiValue = apiValue;
        }

        public String getApiValue() {
            return apiValue;
        }
    }

    private String[] labelNames = new String[0];
    /**
     * This stub has no setters for these fields, so they stay null, unlike the library's query,
     * which lets each be set.
     */
    private Locale locale;
    private String include;
    private SortBy sortBy;
    private SortOrder sortOrder;
    private Integer page;
    private Integer resultsPerPage;

    public String[] getLabelNames() {
        return labelNames;
    }

    public void setLabelNames(String... labelNames) {
        this.labelNames = labelNames;
    }

    public Locale getLocale() {
        return locale;
    }

    public String getInclude() {
        return include;
    }

    public SortBy getSortBy() {
        return sortBy;
    }

    public SortOrder getSortOrder() {
        return sortOrder;
    }

    public Integer getPage() {
        return page;
    }

    public Integer getResultsPerPage() {
        return resultsPerPage;
    }
}
