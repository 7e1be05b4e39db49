/*
 * Wires the trip feature's dependencies under Hilt, with every provider activity-scoped so each
 * object lives as long as one activity. The presenter gets the repository, which calls the
 * Retrofit service built over a named OkHttp client. The named qualifiers pair the mock
 * interceptor with that client and that client with Retrofit. Preferences are looked up under the
 * private constant name.
 */
package com.calvevel.mytrips.di

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo

import com.calvevel.mytrips.MockInterceptor
import com.calvevel.mytrips.MyTripsContract
import com.calvevel.mytrips.MyTripsPresenterImpl
import com.calvevel.mytrips.RequirementManager
import com.calvevel.mytrips.RequirementManagerImpl
import com.calvevel.mytrips.data.MyTripsRepository
import com.calvevel.mytrips.data.MyTripsRepositoryImpl
import com.calvevel.mytrips.provider.CoroutineContextProvider
import com.calvevel.mytrips.provider.TripsService
import com.calvevel.services.utils.PlatformConfig
import com.calvevel.utils.CalvevelHttpHeaderUtil

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ActivityComponent
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.android.scopes.ActivityScoped

import javax.inject.Named

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
@InstallIn(ActivityComponent::class)
object TripModule {

    /**
     * Name of the app-private preferences file; changing it leaves values stored under the old
     * name unreachable.
     */
    private const val PREFERENCES_NAME = "MYTRIPS_PREFERENCES"

    @Provides
    @Named(value = "MockInterceptor")
    @ActivityScoped
    fun provideMockInterceptor(): Interceptor = MockInterceptor()

    /**
     * The coroutine contexts, repository and requirement manager handed to the presenter all come
     * from providers in this module.
     */
    @Provides
    @ActivityScoped
    fun provideMyTripsImpl(
            coroutineContextProvider: CoroutineContextProvider,
            repository: MyTripsRepository,
            requirementManager: RequirementManager
    ): MyTripsContract.Presenter = MyTripsPresenterImpl(coroutineContextProvider, repository, requirementManager)

    /**
     * Retrofit generates the TripsService implementation from the interface's annotations, and its
     * calls go through the activity-scoped client.
     */
    @Provides
    @ActivityScoped
    fun provideMyTripsRetrofitService(retrofit: Retrofit): TripsService = retrofit.create(TripsService::class.java)

    @Provides
    @Named(value = "MyTripsHttpClient")
    @ActivityScoped
    fun provideOkHttpClient(@ApplicationContext context: Context, @Named("MockInterceptor") interceptor:Interceptor): OkHttpClient {
        // Application interceptors run in the order added. Headers are attached first, so the
        // logging interceptor records them in debuggable builds. The header map is read again for every request, and
        // addHeader keeps any existing value of the same name.
        return OkHttpClient.Builder()
                .addInterceptor(object: Interceptor{
                    override fun intercept(chain: Interceptor.Chain): Response {
                        val request = chain.request().newBuilder()
                        CalvevelHttpHeaderUtil.get(context).forEach {
                            request.addHeader(it.key, it.value)
                        }
                        return chain.proceed(request.build())
                    }
                })
                .addInterceptor(HttpLoggingInterceptor().apply {
                    // Kotlin evaluates the infix and before the inequality, so the debuggable bit
                    // is masked first. BODY logs the headers and bodies of requests and responses,
                    // while NONE logs nothing.
                    level = if (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
                        HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
                }).build()
    }

    @Provides
    @ActivityScoped
    fun provideRepository(@ApplicationContext context: Context, myTripsService: TripsService): MyTripsRepository =
            MyTripsRepositoryImpl(context, myTripsService)

    @Provides
    @ActivityScoped
    fun provideRequirementManager(): RequirementManager = RequirementManagerImpl()

    @Provides
    @ActivityScoped
    fun provideRetrofit(@ApplicationContext context: Context, @Named("MyTripsHttpClient") httpClient: OkHttpClient): Retrofit {
        // The platform in force selects the base url of the service
        val baseUrl = PlatformConfig.getUrlMyTrips()

        // Retrofit throws when built with a base url whose path does not end with a slash. Gson
        // converts JSON bodies into the service's declared types.
        return Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build()
    }

    /**
     * The double-bang turns a null result into an exception at injection time instead of a later
     * failure.
     */
    @Provides
    @ActivityScoped
    fun provideSharedPreferenceManager(@ApplicationContext context: Context): SharedPreferences =
            context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)!!


    @Provides
    @ActivityScoped
    fun providesCoroutinesContextProvider(): CoroutineContextProvider = CoroutineContextProvider.Default()

    /**
     * The concrete type is bound separately from the RequirementManager binding above, so
     * injecting both yields two distinct instances within one activity.
     */
    @Provides
    @ActivityScoped
    fun providesRequirementManager(): RequirementManagerImpl = RequirementManagerImpl()
}
