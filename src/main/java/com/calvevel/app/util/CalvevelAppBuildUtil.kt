package com.calvevel.app.util

import com.calvevel.app.BuildConfig
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

/**
 * Helper to get Calvevel build type info, call this in your code to do SomeBuildConfig#DEBUG-like checkups
 */
object CalvevelAppBuildUtil {
    /**
     * Each type carries the version string that getBuildType matches.
     */
    enum class BuildType(val version: String) {
        DEBUG(debugVersion), ALPHA(alphaVersion), BETA(betaVersion), RELEASE(releaseVersion)
    }

    private const val debugVersion = "debug"
    private const val alphaVersion = "alpha"
    private const val betaVersion = "beta"
    private const val releaseVersion = "release"

    @JvmStatic
    fun getBuildType(): BuildType {
        // Returns the first type whose version equals BuildConfig.BUILD_TYPE, falling back to
        // RELEASE.
        for (buildType in BuildType.values()) {
            if (buildType.version == BuildConfig.BUILD_TYPE) {
                return buildType
            }
        }
        return BuildType.RELEASE
    }

    @JvmStatic
    fun isAlphaVersion(): Boolean = alphaVersion == BuildConfig.BUILD_TYPE

    @JvmStatic
    fun isBetaVersion(): Boolean = betaVersion == BuildConfig.BUILD_TYPE

    @JvmStatic
    fun isReleaseVersion(): Boolean = releaseVersion == BuildConfig.BUILD_TYPE

    @JvmStatic
    fun isDebugMode(): Boolean = false

    /**
     * @param allowForTest if true: check for release or beta, even if for test
     * @return true for a release or beta build
     */
    @JvmOverloads
    @JvmStatic
    fun isForReleaseOrBeta(allowForTest: Boolean = false): Boolean {
        // A test build only counts when allowForTest is true.
        return (allowForTest || !isForTest()) && ( isReleaseVersion() || isBetaVersion())
    }

    @JvmStatic
    fun isForTest(): Boolean = "forTest" == BuildConfig.FLAVOR
}
