/*
 * Runs one registration step that edits the contract number and address fields of a UserRegister
 * object owned by the host activity. initView fills the fields from that object, caps their
 * lengths, and chains keyboard Next actions from field to field; Done on the last field asks the
 * host to show the next step. When the host subscribes to getFinishObservable, the field contents
 * are written back, checked in a fixed order, and the first error is shown. onInit recolors the
 * views through darkUtils.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleFragment
import com.rallavex.pawfit.databinding.FragmentRegisterUserContractBinding
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.getInteger
import com.rallavex.pawfit.ext.setOnDoneListener
import com.rallavex.pawfit.ext.setOnNextListener
import com.rallavex.pawfit.ext.setTint
import com.rallavex.pawfit.ext.showKeyboardAndFocus
import com.rallavex.pawfit.mvp.model.jsonbean.UserRegister
import com.rallavex.pawfit.mvp.ui.callback.StepFinishCallback
import com.rallavex.pawfit.mvp.ui.callback.StepView
import com.rallavex.pawfit.mvp.ui.callback.UserRegisterProvider
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class UserRegisterContractFragment : BaseSimpleFragment(), StepFinishCallback {
    private val layoutId = R.layout.fragment_register_user_contract

    private lateinit var binding: FragmentRegisterUserContractBinding

    /**
     * The cast runs on every access, so the host activity must implement UserRegisterProvider; all
     * reads and writes go to the activity's object rather than a field held here.
     */
    private val register: UserRegister
        get() {
            return (act as UserRegisterProvider).getUserRegister()
        }

    override fun getFinishObservable(): Observable<Boolean> {
        // Each subscription re-reads the fields and re-validates, emitting exactly one Boolean and
        // then completing.
        return Observable.create<Boolean> {
            saveAndValidate(it)
        }
    }

    private fun saveAndValidate(emitter: ObservableEmitter<Boolean>) {
        var err: String?

        register.contractNumber = binding.peivUserContractNumber.content
        register.address1 = binding.peivUserAddressLine1?.content
        register.address2 = binding.peivUserAddressLine2?.content
        // Spaces are removed before storing, so "AB1 2CD" is saved and checked as "AB12CD".
        register.postcode = binding.peivUserPostalCode?.content?.replace(" ", "")

        // Each later check runs only while err is still null, so only the first failing message is
        // kept and shown.
        err = register.checkContractNumber()
        if (err == null) err = register.checkAddress()
        if (err == null) err = register.checkPostcode()

        // The warning is updated before emitting, so it is already visible or cleared when the
        // subscriber reacts to the result.
        showWarning(err)
        emitter.onNext(err == null)
        emitter.onComplete()
    }


    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = FragmentRegisterUserContractBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {

        // A null stored value shows as an empty field rather than failing.
        binding.peivUserContractNumber.content = register.contractNumber.orEmpty()
        binding.peivUserContractNumber.editText.inputType = 2

        binding.peivUserAddressLine1?.content = register.address1.orEmpty()
        binding.peivUserAddressLine2?.content = register.address2.orEmpty()
        binding.peivUserPostalCode?.content = register.postcode.orEmpty()

        binding.peivUserPostalCode?.setMaxContentLength(16)

        binding.peivUserContractNumber.setMaxContentLength(getInteger(R.integer.max_contract_length))
        binding.peivUserAddressLine1?.setMaxContentLength(25)
        binding.peivUserAddressLine2?.setMaxContentLength(25)

        binding.peivUserContractNumber.editText.setOnNextListener {
            binding.peivUserAddressLine1?.editText?.showKeyboardAndFocus()
            false
        }
        binding.peivUserAddressLine1?.editText?.setOnNextListener {
            binding.peivUserAddressLine2?.editText?.showKeyboardAndFocus()
            false
        }
        binding.peivUserAddressLine2?.editText?.setOnNextListener {
            binding.peivUserPostalCode?.editText?.showKeyboardAndFocus()
            false
        }
        (binding.peivUserPostalCode ?: binding.peivUserContractNumber).editText.setOnDoneListener {
            (act as? StepView)?.showNextStep()
            // Done is attached to the postal code field, or to the contract number field when the
            // layout has no postal code view, and it advances only if the host is a StepView.
            false
        }
        dispatchInit(true)
    }

    /**
     * Applies background, text, field and icon colors from darkUtils, and passes isInit through to
     * each field's applyTheme.
     */
    override fun onInit(isInit: Boolean) {
        super.onInit(isInit)
        binding.clInfo.setBackgroundColor(darkUtils.getBackgroundColor())
        binding.tvUserRegisterTitle.setTextColor(darkUtils.getTextPrimaryColor())
        binding.peivUserContractNumber.applyTheme(isInit)
        binding.peivUserAddressLine1.applyTheme(isInit)
        binding.peivUserAddressLine2.applyTheme(isInit)
        binding.peivUserPostalCode.applyTheme(isInit)
        darkUtils.tintImage(binding.peivUserAddressLine1.getIcon(), darkColor = darkUtils.getImageTint())
        darkUtils.tintImage(binding.peivUserAddressLine2.getIcon(), darkColor = darkUtils.getImageTint())
        darkUtils.tintImage(binding.peivUserPostalCode.getIcon(), darkColor = darkUtils.getImageTint())
        darkUtils.tintImage(binding.peivUserContractNumber.getIcon(), darkColor = darkUtils.getImageTint())
        binding.clTip.setBackgroundResource(
            darkUtils.selectRes(
                R.drawable.bg_tip,
                R.drawable.bg_tip_dark2
            )
        )
        binding.imageView3.setTint(darkUtils.getArrowColor())
        binding.tvContactTipTitle.setTextColor(darkUtils.getTextPrimaryColor())
        binding.tvContactTipContent.setTextColor(darkUtils.getTextAlpha90Color())

    }

    private fun showWarning(err: String?) {
        // INVISIBLE rather than GONE keeps the warning's space reserved, so the layout does not
        // shift when an error appears.
        binding.ivWarning.visibility = if (err != null) View.VISIBLE else View.INVISIBLE
        binding.tvWarningText.text = err
        // The text follows the icon's visibility, so both appear or hide together.
        binding.tvWarningText.visibility = binding.ivWarning.visibility
    }

    companion object {
        @JvmStatic
        fun create(): UserRegisterContractFragment {
            return UserRegisterContractFragment()
        }
    }


}
