/*
 * Inflates each listed view-binding layout in Robolectric under the app theme and fails on the
 * first layout that throws. For each binding class, reflection calls its static
 * inflate(LayoutInflater). An exception thrown inside inflation arrives wrapped in
 * InvocationTargetException and is rethrown as an AssertionError that names the binding. The loop
 * stops at the first failure, so list order decides which broken layout is reported.
 */
package com.ralnemex

import android.view.LayoutInflater
import androidx.appcompat.view.ContextThemeWrapper
import com.ralnemex.databinding.*
import java.lang.reflect.InvocationTargetException
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Supplies the Android framework on the JVM so that layout inflation can run in a unit test.
 */
@RunWith(RobolectricTestRunner::class)
class LayoutInflationTest {
    /**
     * Only layouts whose binding class appears here are checked; a new layout needs its binding
     * added.
     */
    private val bindings = listOf(
        ActivityActorsBinding::class.java, ActivityAdvancedFilterBinding::class.java,
        ActivityArchiveBinding::class.java, ActivityCardPaymentBinding::class.java,
        ActivityDetailBinding::class.java, ActivityDownloadsBinding::class.java,
        ActivityEditProfileBinding::class.java, ActivityFreeVipBinding::class.java,
        ActivityHomeBinding::class.java, ActivityLoginBinding::class.java,
        ActivityNotificationsBinding::class.java, ActivityPaymentWebviewBinding::class.java,
        ActivityPlayerBinding::class.java, ActivitySearchBinding::class.java,
        ActivitySignInBinding::class.java, ActivitySignUpBinding::class.java,
        ActivitySubscriptionBinding::class.java, ActivityWatchHistoryBinding::class.java,
        BottomSheetQualitiesBinding::class.java, CustomPlayerControlBinding::class.java,
        DialogAdvancedFilterBinding::class.java, DialogAppConfirmBinding::class.java,
        DialogAppUpdateBinding::class.java, DialogAppUpdateDownloadBinding::class.java,
        DialogAuthBottomSheetBinding::class.java, DialogCardPaymentBinding::class.java,
        DialogDownloadSettingsBinding::class.java, DialogEditProfileBinding::class.java,
        DialogFilterPickerBinding::class.java, DialogMediaSelectionBinding::class.java,
        DialogPlayerAudioBinding::class.java, DialogPlayerQualitiesBinding::class.java,
        DialogPlayerSubtitlesBinding::class.java, DialogProfileBottomSheetBinding::class.java,
        DialogPushAnnouncementBinding::class.java, DialogReferralCodeBinding::class.java,
        DialogSelectGenderBinding::class.java, DialogSelectGenresBinding::class.java,
        DialogSelectPaymentGatewayBinding::class.java, DialogSignUpOtpBinding::class.java,
        DialogSubscriptionRequiredBinding::class.java, ItemActorCapsuleBinding::class.java,
        ItemActorGridCardBinding::class.java, ItemAudioChipBinding::class.java,
        ItemAuthActiveDeviceBinding::class.java, ItemCharacterAvatarBinding::class.java,
        ItemDownloadRowBinding::class.java, ItemEpisodeCardBinding::class.java,
        ItemFilterPickerOptionBinding::class.java, ItemFreeVipMissionBinding::class.java,
        ItemHomeCapsuleBinding::class.java, ItemHomeSectionBinding::class.java,
        ItemHomeSectionCapsulesBinding::class.java, ItemLoginPosterBinding::class.java,
        ItemMovieCardBinding::class.java, ItemMovieQualityCardBinding::class.java,
        ItemPlayerAudioTrackBinding::class.java, ItemPlayerQualityRowBinding::class.java,
        ItemPushNotificationBinding::class.java, ItemQualityChipBinding::class.java,
        ItemQualityRowBinding::class.java, ItemSearchGridCardBinding::class.java,
        ItemSeasonChipBinding::class.java, ItemSliderHeroBinding::class.java,
        ItemSubscriptionPlanBinding::class.java, LayoutSkeletonActorsBinding::class.java,
        LayoutSkeletonDetailBinding::class.java, LayoutSkeletonGridBinding::class.java,
        LayoutSkeletonHomeBinding::class.java, PageArchiveTabBinding::class.java,
        PageFreeVipInviteBinding::class.java, PageFreeVipMissionsBinding::class.java,
        PageHomeBookmarksTabBinding::class.java, PageHomeDownloadsTabBinding::class.java,
        PageNotificationsTabBinding::class.java, ViewSkeletonActorCardBinding::class.java,
        ViewSkeletonGridCardBinding::class.java, ViewSkeletonMovieCardBinding::class.java,
        ViewSkeletonQualityRowBinding::class.java
    )

    @Test
    fun everyLayoutInflatesThroughItsBinding() {
        // The theme wrapper lets theme attributes referenced by the layouts resolve, which the
        // bare application context might not do.
        val inflater = LayoutInflater.from(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_MovieApp))
        for (binding in bindings) {
            try {
                // invoke gets null because inflate is static. A binding without this one-argument
                // overload throws NoSuchMethodException, which is not caught and fails the test as
                // an error.
                binding.getMethod("inflate", LayoutInflater::class.java).invoke(null, inflater)
            } catch (e: InvocationTargetException) {
                // The cause is the real inflation error, such as a missing attribute. Reflection
                // errors other than InvocationTargetException pass through unwrapped.
                throw AssertionError("${binding.simpleName}: ${e.cause}", e.cause)
            }
        }
    }
}
