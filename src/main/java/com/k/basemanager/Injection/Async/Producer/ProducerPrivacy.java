/*
 * Producer module that hands the PrivacyManagerV2 given at construction to the production graph
 * unchanged. ProducerTrackingParameters depends on it.
 */
package com.k.basemanager.Injection.Async.Producer;

import androidx.annotation.NonNull;

import com.k.basemanager.Privacy.PrivacyManagerV2;

import dagger.producers.ProducerModule;
import dagger.producers.Produces;

@ProducerModule
public class ProducerPrivacy
{
	public PrivacyManagerV2 mPrivacyManager;

	public ProducerPrivacy(@NonNull PrivacyManagerV2 privacyManager)
	{
		mPrivacyManager = privacyManager;
	}

	@Produces
	public PrivacyManagerV2 getPrivacyManager()
	{
		return mPrivacyManager;
	}
}
