package com.dalleria.onepass.client.server.api.request;

/**
 * Package-private fields with no accessors; they are read only through reflection, such as Gson's.
 */
final class RequestPayloadFields
{
    String extraX;
    String extraY;
    String cookie;    // 쿠키

    String token; // 토큰

}
