// Stand-in for SupportXAlign of the achartengine fork the app used: which end of the target line
// its description is written at.
package org.achartengine.renderer.support;

public enum SupportXAlign {
    LEFT, RIGHT
}
