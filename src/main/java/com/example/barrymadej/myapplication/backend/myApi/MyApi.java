package com.example.barrymadej.myapplication.backend.myApi;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.Key;

import java.io.IOException;

/**
 * Client of the app's backend API, myApi v1. Its one call, link, asks for the revision address
 * of a link code, at GET {rootUrl}myApi/v1/link/{name}.
 */
public class MyApi extends AbstractGoogleJsonClient {

    MyApi(Builder builder) {
        super(builder);
    }

    public Link link(String name) throws IOException {
        Link result = new Link(name);
        initialize(result);
        return result;
    }

    public class Link extends AbstractGoogleJsonClientRequest<MyBean> {

        @Key
        private String name;

        Link(String name) {
            super(MyApi.this, "GET", "link/{name}", null, MyBean.class);
            this.name = name;
        }
    }

    /** The backend's answer; data is null when it has no link for the code. */
    public static class MyBean extends GenericJson {

        @Key
        private String data;

        public String getData() {
            return data;
        }
    }

    public static final class Builder extends AbstractGoogleJsonClient.Builder {

        public Builder(HttpTransport transport, JsonFactory jsonFactory, HttpRequestInitializer httpRequestInitializer) {
            super(transport, jsonFactory, "https://score-service.example/_ah/api/", "myApi/v1/", httpRequestInitializer, false);
        }

        @Override
        public Builder setRootUrl(String rootUrl) {
            return (Builder) super.setRootUrl(rootUrl);
        }

        @Override
        public MyApi build() {
            return new MyApi(this);
        }
    }
}
