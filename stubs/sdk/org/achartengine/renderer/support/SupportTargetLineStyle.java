// Stand-in for SupportTargetLineStyle of the achartengine fork the app used: how the target line
// is stroked.
package org.achartengine.renderer.support;

public enum SupportTargetLineStyle {
    Line_Solid, Line_Dash
}
