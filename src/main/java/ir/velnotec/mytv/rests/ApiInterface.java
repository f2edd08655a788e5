/*
 * Declares the web service's endpoints as Retrofit calls, each a form-encoded POST. Each relative
 * path is resolved against the base URL that RestAdapter.createAPI builds, the fields are sent as
 * URL-encoded form pairs, and Gson parses each response into the callback type named in the return
 * type. Every read call carries an api_key field, while the two view-reporting calls send only an
 * identifier.
 */
package ir.velnotec.mytv.rests;

import ir.velnotec.mytv.callbacks.CallbackCategories;
import ir.velnotec.mytv.callbacks.CallbackChannel;
import ir.velnotec.mytv.callbacks.CallbackChannelID;
import ir.velnotec.mytv.callbacks.CallbackChannelMore;
import ir.velnotec.mytv.callbacks.CallbackDetailCategory;
import ir.velnotec.mytv.callbacks.CallbackSlide;
import ir.velnotec.mytv.callbacks.CallbackSlidelID;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiInterface {


    /**
     * The channel identifier is sent as a string form field, unlike the category id below, which
     * is an int.
     */
    @FormUrlEncoded
    @POST("get_more_posts")
    Call<CallbackChannelMore>
        requestMoreChannel(
            @Field("api_key") String api_key,
            @Field("channel_id") String channel_id
        );


    @FormUrlEncoded
    @POST("get_category_index")
    Call<CallbackCategories> getAllCategories(
            @Field("api_key") String api_key,
            @Field("subcat") String subcat
        );


    /**
     * Paging is driven by the caller: page and count are passed through as plain integers, and the
     * interface adds no defaults or bounds.
     */
    @FormUrlEncoded
    @POST("get_category_posts")
    Call<CallbackDetailCategory> getCategoryDetailsByPage(
            @Field("api_key") String api_key,
            @Field("id") int id,
            @Field("page") int page,
            @Field("count") int count
        );


    @FormUrlEncoded
    @POST("get_popular_posts")
    Call<CallbackChannel> getPopularPost(
            @Field("api_key") String api_key,
            @Field("page") int page,
            @Field("count") int count
        );


    /**
     * Search takes a count but no page, so each call asks for a single batch of results.
     */
    @FormUrlEncoded
    @POST("get_search_results")
    Call<CallbackChannel> getSearchPosts(
            @Field("api_key") String api_key,
            @Field("search") String search,
            @Field("count") int count
        );


    /**
     * Records a view of one slide, and unlike the read calls it sends no api_key.
     */
    @FormUrlEncoded
    @POST("set_view_slide")
    Call<CallbackSlidelID>
    SendViewSlide(
            @Field("slide_id") String slide_id
        );

    @FormUrlEncoded
    @POST("set_view_channel")
    Call<CallbackChannelID>
    SendViewChannel(
            @Field("channel_id") String channel_id
        );


    /**
     * Takes only the key, so no paging or filter is applied on the client side.
     */
    @FormUrlEncoded
    @POST("get_slides")
    Call<CallbackSlide> getSlides(
            @Field("api_key") String api_key
        );


}
