package com.k.basemanager;

/**
 * The client's listener, handed to a manager when it is built.
 */
public interface BaseManagerInterface$ManagerListener {
}
