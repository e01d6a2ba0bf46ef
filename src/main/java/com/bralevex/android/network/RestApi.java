/*
 * Eagerly builds one RetrofitRestApi when the class loads and exposes it through get(), with
 * getJsonMapper() returning the ObjectMapper it was given.
 */
package com.bralevex.android.network;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.bralevex.android.network.retrofit.RetrofitRestApi;

/**
 * The public API for REST-based calls.
 */
public class RestApi {

    private final RestApiIface apiIface;
    private final ObjectMapper objectMapper;
    private static final RestApi instance = new RestApi();

    public static RestApiIface get() {
        return instance.apiIface;
    }

    public static ObjectMapper getJsonMapper() {
        return instance.objectMapper;
    }

    private RestApi() {
        // The mapper must exist before the next line, which passes it to RetrofitRestApi.
        objectMapper = createObjectMapper();
        apiIface = new RetrofitRestApi(objectMapper);
    }

    private ObjectMapper createObjectMapper() {
        ObjectMapper objectMapper = new ObjectMapper();
        // With this off, JSON fields lacking a matching Java property are skipped instead of
        // raising an exception.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return objectMapper;
    }

}
