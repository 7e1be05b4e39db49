package com.calvevel.resource;

/**
 * Map all Resourcable object returned by ResourceManager
 */
public interface ResourceInterface {
}
