/*
 * Combines the page listener and the footer container listener in one type.
 */
package com.calvevel.app.common;

public interface GreenFooterListener extends CalvevelBasePageFragmentListener, FooterContainer.Listener {

}
