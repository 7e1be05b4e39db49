package com.calvevel.resource;

/**
 * This interface allows to filter specific byte array when storing them
 */
public interface ByteMatcher {
	/**
	 * Indicate if received data match the interface implementation
	 * @param data the received data to store
	 * @return true if inserting is allowed
	 */
	boolean match(byte[] data);
}
