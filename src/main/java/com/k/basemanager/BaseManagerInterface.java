package com.k.basemanager;

/**
 * The type of the SDK's managers.
 */
public interface BaseManagerInterface {
}
