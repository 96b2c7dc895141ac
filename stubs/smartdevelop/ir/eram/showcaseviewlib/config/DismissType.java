/* Stand-in for the ShowCaseView guide library, which no reachable registry serves. */
package smartdevelop.ir.eram.showcaseviewlib.config;

/** targetView: the guide closes when its target is tapped. */
public enum DismissType {
    targetView
}
