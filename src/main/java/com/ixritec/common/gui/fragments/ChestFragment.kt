/*
 * Runs a daily chest lottery screen: it loads chest info when started, lets the user open the
 * chest after a balance check and possibly an ad, and shows the prize with animations. Tapping the
 * chest leads to finishOpeningChest, which sends the attempt and starts the chest scale animation
 * at the same time. The flags animationEnd and loadingEnd join these two paths: whichever of
 * chestUpListener or setChestResultState finishes second calls startOpenAnimation, and the title
 * animation it starts ends in changeTitleState. The info, result and prize fields hold the latest
 * server state and survive configuration changes through retainInstance.
 */
package com.ixritec.common.gui.fragments

import android.os.Bundle
import android.text.Spanned
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextSwitcher
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.lifecycle.lifecycleScope

import com.ixritec.common.R
import com.ixritec.common.config.BString
import com.ixritec.common.config.uifc.UIFlavorConfig
import com.ixritec.common.gui.base.BaseOfferFragment
import com.ixritec.common.gui.util.animations.ReverseInterpolator
import com.ixritec.common.gui.util.animations.SimpleAnimationListener
import com.ixritec.common.gui.util.dialogs.checkedShowNoConnectionDialog
import com.ixritec.common.gui.util.dialogs.showResponseErrorDialog
import com.ixritec.common.gui.widget.updateWidget
import com.ixritec.common.network.Network
import com.ixritec.common.network.models.base.BaseResponse
import com.ixritec.common.network.models.chest.ChestInfoDto
import com.ixritec.common.network.models.chest.ChestPrizeDto
import com.ixritec.common.network.models.chest.ChestResultDto
import com.ixritec.common.util.fromHtml
import com.ixritec.common.util.helpers.asAnim
import com.ixritec.common.util.helpers.asString
import com.ixritec.common.util.helpers.hide
import com.ixritec.common.util.helpers.invisible
import com.ixritec.common.util.helpers.makeClickable
import com.ixritec.common.util.helpers.makeNonClickable
import com.ixritec.common.util.helpers.setSpannedText
import com.ixritec.common.util.helpers.show
import com.ixritec.common.util.parseErrorBodyAsResponseOrNull
import com.ixritec.common.util.shortCurrencyStr
import com.ixritec.common.util.toast
import com.ixritec.common.util.preferences.Preferences
import com.ixritec.common.util.preferences.UserPreferences

import okhttp3.ResponseBody

import retrofit2.Response

/**
 * Passes its layout and the chest menu label string to its base class, whose initUI and
 * onUnityAdsFinish hooks it overrides.
 */
class ChestFragment : BaseOfferFragment(R.layout.fragment_chest, R.string.menu_chest_label.asString()) {

    /**
     * Latest chest info, set by the info request and replaced by each attempt result's
     * lotteryInfoData.
     */
    private var chestInfoData: ChestInfoDto? = null
    /**
     * Result of the last successful attempt. While it is non-null, loadChestInfo skips reloading
     * and initUI redraws the result; it is cleared when the user starts a new chest.
     */
    private var chestResultData: ChestResultDto? = null
    /**
     * Prize part of the last result. changeTitleState and setChestResultState dereference it with
     * !!, so it must be set before either runs.
     */
    private var lotteryPrizeData: ChestPrizeDto? = null

    // The opening animation starts only once both the chest-up animation and the prize request have finished
    private var animationEnd: Boolean = false
    private var loadingEnd: Boolean = false

    private lateinit var chestChangeAnimation: Animation
    private lateinit var chestScaleAnimation: ScaleAnimation
    /**
     * Played instead of the open sequence when the attempt request fails; fillAfter keeps the
     * chest at its final scale.
     */
    private lateinit var chestErrorAnimation: ScaleAnimation
    private lateinit var prizeTitleAnimation: AnimationSet

    // Views of the inflated layout, looked up on each access
    private val progress_bar get() = requireView().findViewById<ProgressBar>(R.id.progress_bar)
    private val balance_tv get() = requireView().findViewById<TextView>(R.id.balance_tv)
    private val chest_cl get() = requireView().findViewById<LinearLayout>(R.id.chest_cl)
    private val prize_text_view_fl get() = requireView().findViewById<FrameLayout>(R.id.prize_text_view_fl)
    private val help_button_iv get() = requireView().findViewById<ImageView>(R.id.help_button_iv)
    private val help_iv get() = requireView().findViewById<ImageView>(R.id.help_iv)
    private val open_new_chest_btn get() = requireView().findViewById<Button>(R.id.open_new_chest_btn)
    private val chest_switcher get() = requireView().findViewById<ViewSwitcher>(R.id.chest_switcher)
    private val main_title_tv get() = requireView().findViewById<TextSwitcher>(R.id.main_title_tv)
    private val main_title_tv_text get() = requireView().findViewById<TextView>(R.id.main_title_tv_text)
    private val cant_open_today_tv get() = requireView().findViewById<TextView>(R.id.cant_open_today_tv)
    private val info_switcher get() = requireView().findViewById<ViewSwitcher>(R.id.info_switcher)
    private val jackpot_chance_tv get() = requireView().findViewById<TextView>(R.id.jackpot_chance_tv)
    private val open_price_tv get() = requireView().findViewById<TextView>(R.id.open_price_tv)
    private val jackpot_sum_tv get() = requireView().findViewById<TextView>(R.id.jackpot_sum_tv)
    private val chest_progress_bar get() = requireView().findViewById<ProgressBar>(R.id.chest_progress_bar)
    private val chest_with_prize_iv get() = requireView().findViewById<ImageView>(R.id.chest_with_prize_iv)
    private val prize_tv get() = requireView().findViewById<TextView>(R.id.prize_tv)
    private val sad_iv get() = requireView().findViewById<ImageView>(R.id.sad_iv)

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance and its fields across configuration changes, so initUI can restore
        // an opened chest without a new request.
        retainInstance = true
        uifcs.addAll(UIFlavorConfig.chestUifc)
    }

    override
    fun initUI(view: View, savedInstanceState: Bundle?) {
        super.initUI(view, savedInstanceState)

        // The spinner stays until onInfoResult runs or a retained result is redrawn below.
        progress_bar.show()

        initClickListeners()
        initAnimations()

        // Shows the cached balance; getLong must return non-null here or !! throws.
        balance_tv.text = UserPreferences.balance.getLong()!!.formatAsMoney()

        // A retained result after recreation redraws the opened chest and its title directly,
        // without animation.
        chestResultData?.let {
            chest_cl.show()
            progress_bar.hide()
            prize_text_view_fl.show()

            setChestResultState(it)
            changeTitleState()
        }
    }

    private fun initClickListeners() {
        help_button_iv.setOnClickListener { toast(R.string.every_day_open) }
        help_iv.setOnClickListener { toast(R.string.every_day_open) }
        open_new_chest_btn.setOnClickListener(onOpenNewChestClickListener)
        // The chest first opens via onChestClickListener; changeTitleState and
        // onOpenNewChestClickListener later swap this listener.
        chest_switcher.setOnClickListener(onChestClickListener)
    }

    private fun initAnimations() {
        // Both switchers cross-fade their children over DEFAULT_DURATION, 300 ms.
        chest_switcher.apply { inAnimation = android.R.anim.fade_in.asAnim(DEFAULT_DURATION) }
        main_title_tv.apply { inAnimation = android.R.anim.fade_in.asAnim(DEFAULT_DURATION) }
        chest_switcher.apply { outAnimation = android.R.anim.fade_out.asAnim(DEFAULT_DURATION) }
        main_title_tv.apply { outAnimation = android.R.anim.fade_out.asAnim(DEFAULT_DURATION) }

        chestChangeAnimation = R.anim.scale_hide.asAnim(DEFAULT_DURATION).apply {
            interpolator = ReverseInterpolator()
            fillAfter = true
        }

        // The cast throws ClassCastException unless the resource inflates to a ScaleAnimation;
        // chestUpListener reports when it ends.
        chestScaleAnimation = (R.anim.scale_up.asAnim(DEFAULT_DURATION) as ScaleAnimation).apply {
            interpolator = ReverseInterpolator()
            setAnimationListener(chestUpListener)
        }

        chestErrorAnimation = (R.anim.scale_down.asAnim(DEFAULT_DURATION) as ScaleAnimation).apply {
            fillAfter = true
        }

        // When the prize title animation ends, the title text and buttons switch via
        // changeTitleState.
        prizeTitleAnimation = (R.anim.prize_title_anim.asAnim(DEFAULT_DURATION) as AnimationSet).apply {
            setAnimationListener(object : SimpleAnimationListener() {
                override fun onAnimationEnd(animation: Animation) = changeTitleState()
            })
        }
    }

    override
    fun onStart() {
        super.onStart()
        // Runs on every start, but loadChestInfo returns early while a result is shown.
        loadChestInfo()
    }

    private fun loadChestInfo() {
        if (chestResultData != null) return
        trySendRequest {
            doAsyncAndThenUi({ Network.getChestInfo() }) { lotteryInfoResponse ->
                onInfoResult(lotteryInfoResponse)
            }
        }
    }

    private fun onInfoResult(lotteryInfoResponse: Response<ChestInfoDto>) {
        progress_bar.hide()

        // checkedBody has already shown a toast or an error dialog for a failed response; null
        // also covers a null response.
        val chestInfo = lotteryInfoResponse.checkedBody()

        if (chestInfo == null) {
            showResponseErrorDialog(null)
            return
        }

        chestInfoData = chestInfo
        // Saves nextFreeLotteryAttempt to preferences before the widget is refreshed.
        Preferences.millisToNextChest.putLong(chestInfoData!!.nextFreeLotteryAttempt)
        updateWidget()

        // Without an attempt, the chest stays visible but both the chest and the button are
        // disabled.
        if (!chestInfo.canAttempt) {
            setCantOpenTodayState()
            return
        }

        setInitedState(chestInfo)
    }

    override
    fun onUnityAdsFinish() = finishOpeningChest()

    private fun finishOpeningChest() {
        // launchWhenResumed delays the block until the view lifecycle is resumed, for example
        // after an ad screen closes.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            // Blocks a second attempt while this one is in flight.
            chest_switcher.makeNonClickable()
            trySendRequest {
                doAsyncAndThenUi({ Network.sendChestAttempt() }) { lotteryPrizeResponse ->
                    onPrizeResult(lotteryPrizeResponse)
                }
            }
            // Reattaches the listener, because the failure path in onPrizeResult clears it.
            chestScaleAnimation.setAnimationListener(chestUpListener)
            chest_switcher.startAnimation(chestScaleAnimation)
        }
    }

    private fun setCantOpenTodayState() {
        chest_cl.show()
        cant_open_today_tv.show()
        info_switcher.hide()
        open_new_chest_btn.makeNonClickable()
        chest_switcher.makeNonClickable()
    }

    private fun setInitedState(chestInfo: ChestInfoDto) {
        updateInfoViews(chestInfo)

        // jackpotPaymentValue fills the title here, while onOpenNewChestClickListener builds the
        // same text with ** markers.
        val title = BString.openChestAndGetMoneyString(chestInfo.jackpotPaymentValue)

        main_title_tv_text.setSpannedText(title)
        chest_cl.show()
    }

    private fun changeTitleState() {
        // Reached after the title animation or on restore; both paths set lotteryPrizeData and
        // chestInfoData first.
        val prize = lotteryPrizeData!!

        // A null or NO_PRIZE name shows the dont_be_sad string; any other name goes with the
        // amount to BString.prizeTypeString.
        if (prize.name == null || prize.name == NO_PRIZE) {
            main_title_tv_text.text = prizeTypeResourceMap[prize.name ?: NO_PRIZE]!!.first.asString()
        } else {
            // Payment is in hundredths, and integer division drops the remainder: 2550 becomes 25,
            // and null becomes 0.
            val realPrize = (prize.payment ?: 0L).toInt() / 100
            val prizeName = prize.name!!
            val title = BString.prizeTypeString(prizeName, realPrize)
            main_title_tv_text.text = title
        }

        val chestInfo = chestInfoData!!

        // If another attempt is allowed, tapping the opened chest now resets it through
        // onOpenNewChestClickListener instead of opening it.
        if (chestInfo.canAttempt) {
            info_switcher.showNext()
            listOf(open_new_chest_btn, chest_switcher).forEach { it.makeClickable() }
            chest_switcher.setOnClickListener(onOpenNewChestClickListener)
        } else {
            setCantOpenTodayState()
        }
    }

    private fun startOpenAnimation() {
        // Switches chest_switcher to its other child and animates in the prize title;
        // changeTitleState follows when that animation ends.
        chest_switcher.showNext()
        prize_text_view_fl.startAnimation(prizeTitleAnimation)
        prize_text_view_fl.show()
    }

    private fun updateInfoViews(chestData: ChestInfoDto) {
        // The win rate is a fraction shown as a percentage truncated to two decimals: 0.012345
        // becomes 123.45, then 123, then 1.23%.
        jackpot_chance_tv.text = "${(chestData.jackpotWinRate * 10000).toInt() / 100f}%"
        open_price_tv.text = chestData.expense.formatAsMoney()
        jackpot_sum_tv.text = chestData.jackpotPayment.formatAsMoney()
    }

    private fun <T : BaseResponse> Response<T>?.checkedBody(): T? {
        // A null response yields null without any message.
        val response = this ?: return null

        if (response.isSuccessful && response.body() != null) {
            return response.body()!!
        }

        // NOT_ENOUGH_MONEY in the error body gets a short toast; any other failure gets a dialog
        // on the activity.
        if (response.errorBody().isNotEnoughCreditsExc()) {
            toast(BString.noBalanceForOpenString())
        } else {
            requireActivity().showResponseErrorDialog(response)
        }

        return null
    }

    private fun ResponseBody?.isNotEnoughCreditsExc(): Boolean {
        // A null body, unparsable text or a different exception type all give false.
        val response = this?.string()?.parseErrorBodyAsResponseOrNull()
        return response?.exception?.type == "NOT_ENOUGH_MONEY"
    }

    private fun Long.formatAsMoney(): Spanned {
        // The amount is in hundredths and integer-divided: 12345 becomes 123, wrapped in bold
        // HTML.
        val str = "<b>${(toInt() / 100).shortCurrencyStr()}</b>"
        return str.fromHtml
    }

    private fun onPrizeResult(prizeResponse: Response<ChestResultDto>) {
        // Hides the spinner that chestUpListener shows when the animation finishes first.
        chest_progress_bar.hide()

        val prize = prizeResponse.checkedBody()

        if (prize != null) {
            chestResultData = prize
            setChestResultState(prize)
        } else {
            // On failure the chest becomes tappable again for a retry with the normal open
            // listener.
            chest_switcher.makeClickable()
            chest_switcher.setOnClickListener(onChestClickListener)

            // Clearing the listener before cancel keeps chestUpListener from running and setting
            // animationEnd, so it cannot later trigger the open sequence.
            chestScaleAnimation.setAnimationListener(null)
            chestScaleAnimation.cancel()
            chest_switcher.startAnimation(chestErrorAnimation)

            showResponseErrorDialog(prizeResponse)
        }
    }

    private fun setChestResultState(responseBody: ChestResultDto) {
        // Fresh chest info from the result replaces the info from onInfoResult, and
        // changeTitleState uses it to decide whether another attempt is allowed.
        chestInfoData = responseBody.lotteryInfoData
        lotteryPrizeData = responseBody.prizeData

        // userBalance must be non-null; it becomes the cached balance that onChestClickListener
        // checks.
        UserPreferences.balance.putLong(responseBody.userBalance!!)
        balance_tv.text = responseBody.userBalance!!.formatAsMoney()

        // Picks the chest image by prize name; a null or unknown name falls back to
        // chest_some_money.
        val chestResource = lotteryPrizeData!!
            .name
            .let { prizeTypeResourceMap[it] }
            ?.second
            ?: R.drawable.chest_some_money

        chest_with_prize_iv.setImageResource(chestResource)

        // A zero or missing payment shows the sad icon instead of an amount.
        if (lotteryPrizeData!!.payment != null && lotteryPrizeData!!.payment != 0L) {
            prize_tv.text = "+${lotteryPrizeData!!.payment!!.formatAsMoney()}"
            prize_tv.show()
            sad_iv.hide()
        } else {
            prize_tv.hide()
            sad_iv.show()
        }

        // Marks the request side of the join with chestUpListener as done.
        loadingEnd = true

        // The attempt counts as free only when expense is zero or negative.
        Preferences.hasFreeLotteryAttempt.putBoolean(chestInfoData!!.expense <= 0)
        Preferences.millisToNextChest.putLong(chestInfoData!!.nextFreeLotteryAttempt)
        updateWidget()

        // If the chest animation has already ended, this is the second side to finish, so it
        // resets both flags and opens.
        if (animationEnd) {
            animationEnd = false
            loadingEnd = false

            startOpenAnimation()
        }
    }

    private val onOpenNewChestClickListener = View.OnClickListener {
        // Clearing the result lets loadChestInfo fetch again on the next start.
        chestResultData = null
        open_new_chest_btn.makeNonClickable()

        chest_with_prize_iv.setImageResource(R.drawable.chest_closed)

        // Plays the change animation while the switcher flips back to its other child.
        chest_switcher.startAnimation(chestChangeAnimation)
        chest_switcher.showNext()

        // Without chest info, the title and info views are left as they were.
        if (chestInfoData != null) {
            updateInfoViews(chestInfoData!!)

            info_switcher.showNext()

            // Wraps the jackpot value and the currency between ** markers, then formats both into
            // the open_chest_and_get_money string for setSpannedText.
            val jackpotPaymentStr = "**${chestInfoData!!.jackpotPaymentValue}"
            val moneyStr = "${shortCurrencyStr()}**"
            val str = String.format(R.string.open_chest_and_get_money.asString(), jackpotPaymentStr, moneyStr)

            main_title_tv_text.setSpannedText(str)
        }

        prize_text_view_fl.invisible()
        chest_switcher.makeClickable()
        chest_switcher.setOnClickListener(onChestClickListener)
    }

    private val onChestClickListener = View.OnClickListener { view ->
        chest_switcher.makeNonClickable()
        // Compares the cached balance with the opening cost; a server rejection with
        // NOT_ENOUGH_MONEY is still handled in checkedBody.
        val balance = UserPreferences.balance.getLong()!!

        if (balance < chestInfoData!!.expense) {
            toast(BString.noBalanceForOpenString())
            chest_switcher.makeClickable()
        } else if (checkedShowNoConnectionDialog { view.performClick() } == null) {
            // An available ad is shown first; finishOpeningChest is also what onUnityAdsFinish
            // calls.
            if (unityAdsAvailable) {
                showUnityVideo()
            } else {
                finishOpeningChest()
            }
        } else {
            chest_switcher.makeClickable()
        }
    }

    /**
     * The other side of the join: the first of this listener and setChestResultState to finish
     * only sets its flag, and the second starts the open sequence and resets both flags. If the
     * request is still pending, the chest progress bar shows until onPrizeResult hides it.
     */
    private val chestUpListener = object : SimpleAnimationListener() {
        override fun onAnimationEnd(animation: Animation) {
            animationEnd = true
            if (loadingEnd) {
                loadingEnd = false
                animationEnd = false
                startOpenAnimation()
            } else {
                chest_progress_bar.show()
            }
        }
    }

    companion object {
        const val CHEST_RESULT_DATA_KEY = "CHEST_RESULT_DATA_KEY"
        /**
         * Duration in milliseconds for every animation built in initAnimations.
         */
        const val DEFAULT_DURATION = 300L

        const val NO_PRIZE = "NO_PRIZE"
        const val SMALL_PRIZE = "SMALL_PRIZE"
        const val MEDIUM_PRIZE = "MEDIUM_PRIZE"
        const val BIG_PRIZE = "BIG_PRIZE"
        const val JACKPOT = "JACKPOT"

        const val TAG = "CHEST"

        /**
         * Maps each prize name to a title string and a chest drawable; changeTitleState reads only
         * the NO_PRIZE title, and setChestResultState reads the drawables.
         */
        private val prizeTypeResourceMap = hashMapOf(
            NO_PRIZE to (R.string.dont_be_sad to R.drawable.chest_empty),
            SMALL_PRIZE to (R.string.congratulations to R.drawable.chest_some_money),
            MEDIUM_PRIZE to (R.string.congratulations to R.drawable.chest_some_money),
            BIG_PRIZE to (R.string.congratulations to R.drawable.chest_some_money),
            JACKPOT to (R.string.congratulations to R.drawable.chest_jack_pot)
        )
    }
}
