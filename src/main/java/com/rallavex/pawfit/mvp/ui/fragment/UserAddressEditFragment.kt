/*
 * Edits a postal address made of two lines and a postal code, and lets the host read its title and
 * whether anything changed. The starting Address comes in as a parcelable argument set by
 * newInstance. It is copied into the three editor items when the view is set up and kept as the
 * baseline that isEditing compares against. submit reads the fields back, runs the checker, shows
 * the first error in the warning row, and hands a new Address to the callback only when no error
 * remains.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleFragment
import com.rallavex.pawfit.common.util.UserProfileChecker
import com.rallavex.pawfit.databinding.FragmentUserAddressBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.moveCursorToEnd
import com.rallavex.pawfit.ext.setOnDoneListener
import com.rallavex.pawfit.ext.setOnNextListener
import com.rallavex.pawfit.ext.showKeyboardAndFocus
import com.rallavex.pawfit.mvp.model.jsonbean.UserEditType.Address
import com.rallavex.pawfit.mvp.ui.callback.HasEditListener
import com.rallavex.pawfit.mvp.ui.callback.TitleProvider
import com.rallavex.pawfit.mvp.ui.callback.UnSupportLanguageChange

class UserAddressEditFragment : BaseSimpleFragment(), UnSupportLanguageChange, TitleProvider,
    HasEditListener {

    @LayoutRes
    override fun getLayoutId(): Int = R.layout.fragment_user_address

    private lateinit var binding: FragmentUserAddressBinding

    /**
     * Read once on first use. The non-null assertion throws if the fragment was created without
     * this argument, so instances must come from newInstance.
     */
    private val lastAddress: Address by lazy {
        arguments?.getParcelable<Address>(ADDRESS_ARG_KEY)!!
    }

    /**
     * Cached after the first read of title, so the string lookup runs only once.
     */
    private val titleLazy: String by lazy {
        getString2(R.string.title_user_profile_address)
    }

    override val title: String get() {
        return titleLazy
    }

    private val profileChecker = UserProfileChecker()

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View {
        // Every other method reads binding, so none of them may run before this assignment.
        binding = FragmentUserAddressBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        bindFields()
        dispatchInit(true)
    }

    override fun onInit(isInit: Boolean) {
        super.onInit(isInit)
        // Applies the page background and the getDarkUtils editor-item styling to the root and to
        // all three fields.
        binding.llRoot.setBackgroundColor(getDarkUtils().getPageBackgroundColor())
        getDarkUtils().applyPetEditorItem(binding.peivUserAddressLine1, true)
        getDarkUtils().applyPetEditorItem(binding.peivUserAddressLine2, true)
        getDarkUtils().applyPetEditorItem(binding.peivUserPostalCode, true)
    }

    private fun bindFields() {
        // These starting values come from lastAddress, which isEditing later compares the fields
        // against.
        binding.peivUserAddressLine1.content = lastAddress.address1
        binding.peivUserAddressLine2.content = lastAddress.address2
        binding.peivUserPostalCode.content = lastAddress.postCode
        // Length caps are 25 characters for each address line and 16 for the postal code.
        binding.peivUserAddressLine1.setMaxContentLength(25)
        binding.peivUserAddressLine2.setMaxContentLength(25)
        binding.peivUserPostalCode.setMaxContentLength(16)
        // Starts with the warning row cleared: the icon is hidden and the text is empty.
        showError(null)
        binding.peivUserAddressLine1.editText.moveCursorToEnd()
        // Focus and keyboard are requested 200 ms later. The isAdded check skips this if the
        // fragment has been detached in the meantime.
        binding.peivUserAddressLine1.editText.postDelayed({
            if (isAdded) {
                binding.peivUserAddressLine1.editText.showKeyboardAndFocus()
            }
        },200)
        binding.peivUserAddressLine1.editText.setOnNextListener {
            if (isAdded) {
                binding.peivUserAddressLine2.editText.showKeyboardAndFocus()
            }
            false
        }
        binding.peivUserAddressLine2.editText.setOnNextListener {
            if (isAdded) {
                binding.peivUserPostalCode.editText.showKeyboardAndFocus()
            }
            false
        }
        binding.peivUserPostalCode.editText.setOnDoneListener {
            false
        }

    }

    private fun showError(error: String?) {
        if (error == null) {
            // isInvisible hides the icon but keeps its space in the layout, unlike removing it.
            binding.ivWarning.isInvisible = true
            binding.tvWarningText.text = ""
        } else {
            binding.ivWarning.isVisible = true
            binding.tvWarningText.text = error
        }
    }

    fun submit(call: (Address) -> Unit) {
        // Does nothing, neither validation nor callback, when the fragment is not attached.
        if (!isAdded) {
            return
        }
        val address1 = binding.peivUserAddressLine1.content
        val address2 = binding.peivUserAddressLine2.content
        // Spaces are removed from the postal code before checking and saving, so "AB1 2CD" becomes
        // "AB12CD".
        val postCode = binding.peivUserPostalCode.content.replace(" ", "")
        var error = profileChecker.checkAddress(
            address1,
            address2
        )
        // The postal code is checked only when both address lines pass. At most one error is
        // shown, and address errors take priority.
        if (error == null) {
            error = profileChecker.checkPostCode(postCode)
        }
        showError(error)
        if (error == null) {
            // Runs only for valid input and receives a new Address built from the edited values,
            // not lastAddress.
            call.invoke(
                Address(address1,address2,postCode)
            )
        }
    }

    override val isEditing: Boolean get() {
        val address1 = binding.peivUserAddressLine1.content
        val address2 = binding.peivUserAddressLine2.content
        // Uses the same space stripping as submit. If the original code is "AB12CD" and the field
        // reads "AB1 2CD", this does not count as an edit.
        val postCode = binding.peivUserPostalCode.content.replace(" ", "")
        val editedAddress = Address(
            address1,address2,postCode
        )
        // The result depends on how Address defines equality.
        return editedAddress != lastAddress
    }

    companion object {
        private const val ADDRESS_ARG_KEY = "Address"

        @JvmStatic
        fun newInstance(address: Address): UserAddressEditFragment {
            // newInstance is the only place ADDRESS_ARG_KEY is written, and lastAddress depends on
            // it being present.
            val fragment = UserAddressEditFragment()
            val bundle = Bundle().apply {
                putParcelable(ADDRESS_ARG_KEY, address)
            }
            fragment.arguments = bundle
            return fragment
        }


    }
}
