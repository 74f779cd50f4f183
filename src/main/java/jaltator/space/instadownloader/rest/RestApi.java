/*
 * Retrofit interface that sends a post URL to the oembed endpoint and parses the reply into a
 * Post.
 */
package jaltator.space.instadownloader.rest;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import jaltator.space.instadownloader.model.Post;

public interface RestApi {

    @GET("oembed")
    Call<Post> getPost(@Query("url") String url);
}
