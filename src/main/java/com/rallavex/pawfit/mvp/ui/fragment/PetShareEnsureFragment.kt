/*
 * Shows a received pet-sharing invitation and lets the user accept or decline it. The
 * PetShareMessage comes from the fragment arguments, and the shared pet is looked up among the
 * current user's pets by the message's petId. Accepting shows a loading dialog and calls
 * AcceptSharingViewModel.acceptSharing. Tagged success and error results from the view model then
 * either close the host PetShareEnsureActivity or show a warning under the share text. Declining,
 * or a petId the user has no pet for, closes the host activity through goBack. Theme colours from
 * getDarkUtils are applied in onInit each time it runs.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleFragment
import com.rallavex.pawfit.common.util.TextStyleBuilder
import com.rallavex.pawfit.databinding.FragmentPetShareEnsureBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.holder.LifeCycleLoadingDialogHolder
import com.rallavex.pawfit.mvp.holder.LoadingDialogHolder
import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import com.rallavex.pawfit.mvp.model.jsonbean.PetShareMessage
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.activity.PetShareEnsureActivity
import com.rallavex.pawfit.mvp.ui.activity.RemoteHtmlActivity
import com.rallavex.pawfit.mvp.viewmodel.AcceptSharingViewModel
import com.rallavex.pawfit.point.UiPointor
import com.rallavex.pawfit.point.recordPoint
import com.rallavex.pawfit.value.ConstValue
import org.koin.androidx.viewmodel.ext.android.viewModel

class PetShareEnsureFragment : BaseSimpleFragment(), UiPointor {

    companion object {

        private const val ARG_SHARE_MESSAGE = "ShareMessage"

        @JvmStatic
        fun newInstance(
            message: PetShareMessage
        ): PetShareEnsureFragment {
            val fragment = PetShareEnsureFragment()
            val bundle = Bundle()
            // petShareMessage reads this back with a non-null assertion, so a fragment created
            // without newInstance throws on first access.
            bundle.putParcelable(ARG_SHARE_MESSAGE, message)
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var binding: FragmentPetShareEnsureBinding

    private val loadingDialogView: LoadingDialogHolder by lazy {
        LifeCycleLoadingDialogHolder(this)
    }

    override fun getLayoutId(): Int = R.layout.fragment_pet_share_ensure
    private val petShareMessage: PetShareMessage by lazy {
        arguments?.getParcelable<PetShareMessage>(ARG_SHARE_MESSAGE)!!
    }

    private val user: UserRecord by lazy {
        AppUser.getUser()
    }

    private val pet: PetRecord by lazy {
        // With no matching pet, the host is asked to close, and an empty placeholder record is
        // returned so the lazy value is still non-null. Text built before the activity finishes
        // uses the placeholder's name.
        user.getPetsById(petShareMessage.petId) ?: run {
            finishEnsureActivity()
            PetRecord.petOfEmptyRecords()
        }
    }

    private val viewModel: AcceptSharingViewModel by viewModel()

    /** Notifies the hosting PetShareEnsureActivity that the request was handled. */
    private fun finishEnsureActivity() {
        // The isAdded check keeps getBaseActivity from running on a detached fragment. The safe
        // cast means any other host activity is left open.
        if (isAdded) {
            (getBaseActivity() as? PetShareEnsureActivity)?.goBack()
        }
    }


    override fun getPageName(): String = "petcare_agree"

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = FragmentPetShareEnsureBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {

        initView()

        // Results are filtered by tag, so results with other tags from the same view model
        // LiveData are ignored here.
        viewModel.tagSuccess.observe(this) { result ->
            if (result.tag == "AcceptSharingPetSuccess") {
                loadingDialogView.hideLoadingDialog()
                finishEnsureActivity()
            }
        }

        viewModel.tagError.observe(this) { result ->
            if (result.tag == "AcceptSharingPetFail") {
                loadingDialogView.hideLoadingDialog()
                val throwable = result.throwable
                if (throwable is JsonResponse.Error) {
                    // Each matched code returns from the observer lambda so the generic message
                    // below does not replace the specific one.
                    when (throwable.code) {
                        122 -> {
                            val text = String.format(getString2(R.string.pet_share_invitee_out_size), "20", pet.getName())
                            showWarning(text)
                            return@observe
                        }
                        120 -> {
                            val text = String.format(getString2(R.string.pet_share_invitee_pet_out_size), petShareMessage.name)
                            showWarning(text)
                            return@observe
                        }
                    }
                }

                // Every other error code, and any throwable that is not a JsonResponse.Error,
                // falls through to this generic message.
                showWarning(throwable.getErrorMessage())
            }
        }


        // This triggers onInit with isInit true, which applies the theme colours. The tip span is
        // not rebuilt there because initView already built it.
        dispatchInit(true)
    }


    private fun initView() {
        // This is the first read of pet, so the lookup and a possible close of the host activity
        // happen during view setup.
        binding.tvSharePetText.text = String.format(
            getString2(R.string.pet_share_text),
            petShareMessage.name,
            pet.getName()
        )

        binding.btnAgree.onClick {
            recordPoint("clk_carepet_request_agree")
            loadingDialogView.showLoadingDialog()
            // The loading dialog stays visible until one of the two tagged observers above hides
            // it.
            viewModel.acceptSharing(
                pet,
                petShareMessage.name,
                petShareMessage.userId,
                petShareMessage.token
            )
        }

        binding.btnDisagree.onClick {
            recordPoint("clk_carepet_request_disagree")
            finishEnsureActivity()

        }

        // The screen starts with no warning: the error view is hidden and the share text is
        // vertically centred.
        showWarning(null)

        refreshSharePetTipText()

        // The clickable span in the tip only receives taps when LinkMovementMethod is set.
        binding.tvSharePetTip.movementMethod = LinkMovementMethod.getInstance()
    }


    private fun refreshSharePetTipText() {
        // The help text's colour is stored inside the span, so a theme change needs a rebuilt span
        // rather than setTextColor.
        val spannable = TextStyleBuilder()
            .append(getString2(R.string.pet_share_help))
            .color(getDarkUtils().getTextPrimaryColor())
            .append(" ")
            .append(getString2(R.string.pet_share_help_learn_more))
            .colorRes(R.color.colorPrimaryDark)
            .underline()
            .clickable {
                recordPoint("clk_carepet_learn_more")
                runOnce {
                    getBaseActivity().startActivity(
                        RemoteHtmlActivity.createIntent(
                            getBaseActivity(),
                            getString2(R.string.title_help),
                            ConstValue.getHelpUrl(),
                            "PetShare"
                        )
                    )
                }

            }
            .build()


        binding.tvSharePetTip.setText(
            spannable
        )
    }

    /**
     * Applies the given bias to the share text inside the root layout.
     */
    private fun updateTopBias(bias: Float) {
        // The existing constraints are cloned first so that only the vertical bias of the share
        // text changes when applyTo writes them back.
        val set = ConstraintSet()
        set.clone(binding.flRoot)
        set.setVerticalBias(R.id.tv_share_pet_text, bias)
        set.applyTo(binding.flRoot)
    }

    private fun showWarning(warning: String?) {
        if (warning == null) {
            updateTopBias(0.5f)
            binding.tvShareError.visibility = View.GONE
        } else {
            // A bias of 0.0 pins the share text to the top, which makes room for the visible error
            // text. A bias of 0.5 centres it again.
            updateTopBias(0.0f)
            binding.tvShareError.visibility = View.VISIBLE
            binding.tvShareError.text = warning
        }
    }

    override fun onDestroyView() {

        super.onDestroyView()
    }


    override fun onInit(isInit: Boolean) {
        super.onInit(isInit)
        binding.flRoot.setBackgroundColor(getDarkUtils().getBackgroundColor())
        binding.tvSharePetText.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.tvSharePetTip.setTextColor(getDarkUtils().getTextPrimaryColor())
        // On later calls, with isInit false, the tip span is rebuilt so its primary-colour part
        // matches the current theme.
        if (!isInit) {
            refreshSharePetTipText()
        }
    }

    /**
     * Lets callers outside the fragment show a message for the failed-accept tag. A null msg hides
     * the warning and recentres the share text.
     */
    fun onTagError(tag: String, msg: String?) {
        if (tag == "AcceptSharingPetFail") {
            showWarning(msg)
        }
    }
}
