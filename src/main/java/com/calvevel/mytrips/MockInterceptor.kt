/*
 * Provides an OkHttp interceptor that throws whenever it is used, plus a canned JSON timeline of
 * dates and distances held as a constant.
 */
package com.calvevel.mytrips

import okhttp3.Interceptor
import okhttp3.Response

class MockInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        throw IllegalAccessError("MockInterceptor is only meant for Testing Purposes and bound to be used only with DEBUG mode")
    }
}

/**
 * A raw string constant, so the JSON is kept exactly as written, including its leading newline.
 */
const val mockedResponseBody = """
{
  "timeline": [
    {
      "date": "2020-12-02",
      "distance": 250
    },
    {
      "date": "2020-12-01",
      "distance": 40
    },
    {
      "date": "230",
      "distance": 4000
    },
    {
      "date": "2020-11-29",
      "distance": 2100
    },
    {
      "date": "2020-11-27",
      "distance": 3700
    },
    {
      "date": "2020-11-26",
      "distance": 20000
    }
  ]
}
"""
