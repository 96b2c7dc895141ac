/* Stand-in for the ShowCaseView guide library, which no reachable registry serves. */
package smartdevelop.ir.eram.showcaseviewlib.config;

public enum Gravity {
    center
}
