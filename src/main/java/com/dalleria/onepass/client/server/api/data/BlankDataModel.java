/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.dalleria.onepass.client.server.api.data;

class BlankDataModel
{
}
