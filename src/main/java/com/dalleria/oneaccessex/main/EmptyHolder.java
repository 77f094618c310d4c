/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.dalleria.oneaccessex.main;

class EmptyHolder
{
}
