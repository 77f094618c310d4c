/*
 * Empty package-private class that declares no fields or methods.
 */
package com.dalleria.oneaccessex.tutorial;

class TutorialSentinel {

}
