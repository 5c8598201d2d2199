package com.rallavex.pawfit.mvp.ui.adapter

import com.rallavex.pawfit.databinding.ItemLangBinding
import com.rallavex.pawfit.ext.currentLanguage
import com.rallavex.pawfit.mvp.ui.translate.ILanguage

/**
 * The app languages, one row each; the app's current language starts selected and a tap selects
 * another.
 */
class LangAdapter : BaseVBindingQuickAdapter<ILanguage, ItemLangBinding>() {

    private var selected: ILanguage = currentLanguage

    fun getSelectedLanguage(): ILanguage = selected

    override fun convert(
        helper: BaseVBViewHolder<ItemLangBinding>,
        item: ILanguage
    ) {
        val binding = helper.binding
        binding.itemLang.title = item.name
        // Rows are matched by language tag rather than by instance.
        binding.itemLang.setItemSelcted(item.languageTag == selected.languageTag)
        binding.itemLang.applyTheme(true)
        binding.root.setOnClickListener {
            selected = item
            notifyDataSetChanged()
        }
    }
}
