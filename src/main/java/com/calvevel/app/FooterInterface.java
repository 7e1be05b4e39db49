/*
 * Click callbacks inherited by CoreInterface, so every implementer handles them; most take a
 * fromDrawer flag.
 */
package com.calvevel.app;

/**
 * Contains the methods of the footer listener.
 */
public interface FooterInterface {

    void onHelpClicked(boolean fromDrawer);

    void onInfoClicked(boolean fromDrawer);

    void onOpinionClicked(boolean fromDrawer);

    void onDebugDataXYClicked();

    void onDebugMenuClicked(boolean fromDrawer);

    void openMyAlerting(boolean withAnimation, boolean isSelected);
}
