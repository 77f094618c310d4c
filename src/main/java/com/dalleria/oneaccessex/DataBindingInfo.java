/*
 * Empty class with no members; the annotation suppresses unused warnings.
 */
package com.dalleria.oneaccessex;

@SuppressWarnings("unused")
public class DataBindingInfo {
}
