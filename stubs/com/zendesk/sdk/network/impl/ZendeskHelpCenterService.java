/*
 * Stand-in for the Zendesk support SDK (not served): the Help Center endpoints.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.helpcenter.AttachmentType;
import com.zendesk.sdk.model.network.ArticleResponse;
import com.zendesk.sdk.model.network.ArticlesListResponse;
import com.zendesk.sdk.model.network.AttachmentResponse;
import com.zendesk.sdk.model.network.RetrofitErrorResponse;

import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;
import retrofit.http.Query;

class ZendeskHelpCenterService extends ZendeskService {

    interface HelpCenterService {
        @GET("/api/v2/help_center/{locale}/articles/{id}.json")
        void getArticle(@Header("Authorization") String authorization, @Path("locale") String locale, @Path("id") Long articleId,
                        @Query("include") String include, Callback<ArticleResponse> callback);

        @GET("/api/v2/help_center/{locale}/articles.json")
        void listArticles(@Header("Authorization") String authorization, @Path("locale") String locale,
                          @Query("label_names") String labels, @Query("include") String include, @Query("sort_by") String sortBy,
                          @Query("sort_order") String sortOrder, @Query("page") Integer page, @Query("per_page") Integer perPage,
                          Callback<ArticlesListResponse> callback);

        @GET("/api/v2/help_center/{locale}/sections/{id}/articles.json")
        void getArticlesForSection(@Header("Authorization") String authorization, @Path("locale") String locale,
                                   @Path("id") Long sectionId, @Query("include") String include, Callback<ArticlesListResponse> callback);

        @GET("/api/v2/help_center/{locale}/categories.json")
        void getCategories(@Header("Authorization") String authorization, @Path("locale") String locale, Callback<Response> callback);

        @GET("/api/v2/help_center/{locale}/categories/{id}/sections.json")
        void getSectionsForCategory(@Header("Authorization") String authorization, @Path("locale") String locale,
                                    @Path("id") Long categoryId, Callback<Response> callback);

        @GET("/api/v2/help_center/articles/{id}/attachments/{type}.json")
        void getAttachments(@Header("Authorization") String authorization, @Path("id") Long articleId, @Path("type") String type,
                            Callback<AttachmentResponse> callback);
    }

    private final HelpCenterService service;

    ZendeskHelpCenterService(String endpoint) {
        service = getRestAdapter(endpoint).create(HelpCenterService.class);
    }

    void getArticle(String authorization, Long articleId, Locale locale, String include, ZendeskCallback callback) {
        service.getArticle(authorization, tag(locale), articleId, include, new ArticleCallback(this, callback));
    }

    void listArticles(String authorization, String labels, Locale locale, String include, String sortBy, String sortOrder,
                      Integer page, Integer perPage, ZendeskCallback callback) {
        service.listArticles(authorization, tag(locale), labels, include, sortBy, sortOrder, page, perPage,
                new ArticlesListCallback(this, callback));
    }

    void getArticlesForSection(String authorization, Long sectionId, Locale locale, String include, ZendeskCallback callback) {
        service.getArticlesForSection(authorization, tag(locale), sectionId, include, new ArticlesListCallback(this, callback));
    }

    void getCategories(String authorization, Locale locale, ZendeskCallback callback) {
        service.getCategories(authorization, tag(locale), new ResponseCallback(callback));
    }

    void getSectionsForCategory(String authorization, Long categoryId, Locale locale, ZendeskCallback callback) {
        service.getSectionsForCategory(authorization, tag(locale), categoryId, new ResponseCallback(callback));
    }

    void getAttachments(String authorization, Long articleId, AttachmentType type, ZendeskCallback callback) {
        if (type == null) {
            if (callback != null) {
                callback.onErrorInternal(new NullAttachmentTypeErrorResponse(this));
            }
            return;
        }
        service.getAttachments(authorization, articleId, type.getAttachmentType(), new AttachmentCallback(this, callback));
    }

    private static String tag(Locale locale) {
        return locale.toString().replace('_', '-').toLowerCase(Locale.US);
    }

    /** Hands the raw answer to the callback. */
    private static class ResponseCallback implements Callback<Response> {
        private final ZendeskCallback callback;

        ResponseCallback(ZendeskCallback callback) {
            this.callback = callback;
        }

        public void success(Response result, Response response) {
            if (callback != null) {
                callback.onSuccessInternal(result);
            }
        }

        public void failure(RetrofitError error) {
            if (callback != null) {
                callback.onErrorInternal(new RetrofitErrorResponse(error));
            }
        }
    }
}
