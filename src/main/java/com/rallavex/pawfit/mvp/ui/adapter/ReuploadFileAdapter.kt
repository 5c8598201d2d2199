/*
 * Shows one error card for files that need uploading again, keeping every file inside a single
 * ReUploadFileList stored as the only list item. addFile creates that item on the first call and
 * appends to it after that. getFileCount reads its count, with 0 when the list is empty.
 * takeFileList returns the item and empties the adapter.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.RvItemReuploadFileBinding
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.model.jsonbean.ReUploadFileData
import com.rallavex.pawfit.mvp.model.jsonbean.ReUploadFileList

class ReuploadFileAdapter : BaseVBindingQuickAdapter<ReUploadFileList, RvItemReuploadFileBinding>() {

    var listener: ((Boolean) -> Unit)? = null

    fun addFile(fileData: ReUploadFileData) {
        val fileList = data.getOrNull(0)
        if (fileList == null) {
            setNewData(listOf(ReUploadFileList(fileData)))
        } else {
            fileList.files.add(fileData)
            notifyDataSetChanged()
        }
    }

    fun getFileCount(): Int {
        return data.getOrNull(0)?.getCount() ?: 0
    }

    fun takeFileList(): ReUploadFileList? {
        val result = data.getOrNull(0)
        setNewData(arrayListOf())
        return result
    }

    override fun convert(
        helper: BaseVBViewHolder<RvItemReuploadFileBinding>,
        item: ReUploadFileList
    ) {
        val binding = helper.binding

        if (item.getCount() <= 1) {
            binding.tvErrorText.text = getString2(R.string.err_reupload_file)
        } else {
            // For example, 3 files shows the error text followed by (3); one file or none shows
            // the text alone.
            binding.tvErrorText.text = getString2(R.string.err_reupload_file) + " (${item.getCount()})"
        }

        binding.cardRoot.onClick {
            // The tap always passes false.
            listener?.invoke(false)
        }
    }

}
