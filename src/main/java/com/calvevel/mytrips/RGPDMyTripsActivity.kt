/*
 * Shows the consent preferences through DidomiHelper and watches the fragment that it supplies.
 * When that fragment is destroyed, the activity returns RESULT_OK with the current my-trips
 * consent flag and then finishes. The observer is attached in onStart and removed in onStop, so
 * fragment events are only handled while the activity is started.
 */
package com.calvevel.mytrips

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.calvevel.app.R
import com.calvevel.app.util.didomi.DidomiHelper

class RGPDMyTripsActivity : AppCompatActivity(), LifecycleObserver {
    private var fragment: Fragment? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun disconnectListener() {
        // The observer is removed first so that this handler cannot run again for the same
        // fragment.
        fragment?.lifecycle?.removeObserver(this)
        setResult(Activity.RESULT_OK, Intent().putExtra(MyTrips.RGPD_RESULT_DATA, DidomiHelper.isMyTripsEnable()))
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DidomiHelper.showPreferences(this) {
            // The fragment is stored so that onStart and onStop can add and remove the observer
            // again later.
            it.lifecycle.addObserver(this)
            fragment = it
        }
        setContentView(R.layout.activity_mytrips_rgpd)
    }

    override fun onStop() {
        super.onStop()
        fragment?.lifecycle?.removeObserver(this)
    }

    override fun onStart() {
        super.onStart()
        fragment?.lifecycle?.addObserver(this)
    }
}
