/*
 * Root of the vehicle catalog JSON: a required providers list, with unknown keys ignored.
 */
package com.calvevel.webservices.resource.json.vehicles

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class VehiclesStoreJson(

    @JsonProperty("providers")
    val providers: List<ProviderJson>,

    )
