package com.calvevel.account.utils.extension

import com.calvevel.account.model.Alert

//region ------------- Alerts extension -------------

/** Select the home-to-work alert from the alert list. */
val List<Alert>.home get() = find { it.type == Alert.Type.FROM_HOME_TO_WORK }

/** Select the work-to-home alert from the alert list. */
val List<Alert>.work get() = find { it.type == Alert.Type.FROM_WORK_TO_HOME }

/** Select all other alerts. */
val List<Alert>.others get() = filter { it.type == Alert.Type.OTHER }
//endregion
