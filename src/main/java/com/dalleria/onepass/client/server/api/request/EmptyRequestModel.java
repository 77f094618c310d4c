package com.dalleria.onepass.client.server.api.request;

/**
 * No fields, so Gson writes it as {}.
 */
class EmptyRequestModel
{
}
