package com.symevo.cnblogs.callback;

/**
 * Implemented by the home activity; the home screen's fragment asks it for menu actions.
 */
public interface HomeListener {
    /**
     * 0 toggles the side panel; 1 returns a MenuFactory for the home menu.
     */
    Object handleMenuAction(int action);
}
