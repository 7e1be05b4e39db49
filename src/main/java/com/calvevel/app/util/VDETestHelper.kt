package com.calvevel.app.util

import androidx.annotation.VisibleForTesting
import com.calvevel.webservices.resource.model.dao.CalvevelVde

/**
 * This object is used to get result of a test regarding VDE feature.
 *
 */
@VisibleForTesting
object VDETestHelper {
  /** Last vde result populated */
  @JvmStatic
  @VisibleForTesting
  var lastVde: CalvevelVde? = null
}
