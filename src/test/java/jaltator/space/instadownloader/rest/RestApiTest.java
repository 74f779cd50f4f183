/*
 * Runs RestApi against a local MockWebServer with the Gson converter and checks both the request
 * it sends and the body it parses.
 */
package jaltator.space.instadownloader.rest;

import org.junit.Test;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import jaltator.space.instadownloader.model.Post;

import static org.junit.Assert.assertEquals;

public class RestApiTest {

    @Test
    public void getPostSendsThePageLinkAndParsesThePost() throws Exception {
        MockWebServer server = new MockWebServer();
        // The body holds only the path the assertion walks: entry_data, PostPage, graphql,
        // shortcode_media.
        server.enqueue(new MockResponse().setBody(
                "{\"entry_data\":{\"PostPage\":[{\"graphql\":{\"shortcode_media\":{\"shortcode\":\"abc\",\"is_video\":true}}}]}}"));
        server.start();
        RestApi api = new Retrofit.Builder()
                .baseUrl(server.url("/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(RestApi.class);

        Post post = api.getPost("https://www.instagram.com/p/abc/").execute().body();

        RecordedRequest request = server.takeRequest();
        assertEquals("GET", request.getMethod());
        // getPost sends a GET to /oembed with the page link in the url query parameter, not in the
        // path.
        assertEquals("/oembed", request.getRequestUrl().encodedPath());
        assertEquals("https://www.instagram.com/p/abc/", request.getRequestUrl().queryParameter("url"));
        assertEquals("abc", post.getEntry_data().getPostPage().get(0).getGraphql().getShortcode_media().getShortcode());
        server.shutdown();
    }
}
