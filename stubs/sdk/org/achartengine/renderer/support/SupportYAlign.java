// Stand-in for SupportYAlign of the achartengine fork the app used: whether the target line's
// description is written above or below it.
package org.achartengine.renderer.support;

public enum SupportYAlign {
    TOP, BOTTOM
}
