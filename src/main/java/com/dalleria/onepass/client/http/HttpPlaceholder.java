/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.dalleria.onepass.client.http;

class HttpPlaceholder {

}
