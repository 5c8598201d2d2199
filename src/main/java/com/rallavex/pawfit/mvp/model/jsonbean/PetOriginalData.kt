/*
 * Builds an alphabet-indexed breed list at construction from maps keyed by language tag. Each
 * breed is grouped in itemsMap under the uppercase first character of its localized name, with '#'
 * when there is none, and an Others entry is added under '#'. Groups are sorted with '#' last and
 * then flattened into items as a header row (type 0) followed by the group's sorted breeds (type
 * 1). indexMap records each header's position in items.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.ui.translate.LanguageBuilder

class PetOriginalData(mapLists: List<Map<String, String>>) {

    /**
     * 所有品种数据，按照名字首字母分类
     *
     * key 为 语言包对应的名称， value 为英文
     */
    val itemsMap = HashMap<String, HashMap<String, String>>()

    val indexMap = HashMap<String, Int>()

    val sortedKeys: List<String>
    val items: List<BreedHeaderItem> = ArrayList()

    init {
        val language = LanguageBuilder.currentLanguage()
        for (item in mapLists) {
            val enName = item["en"] ?: continue
            val localeName = item[language.languageTag] ?: enName
            //            语言包按照本地的名称进行分类排序，这样排序结果本地化
            val firstChar = language.firstCharOrNull(localeName)?.uppercaseChar() ?: '#'
            val key = firstChar.toString()
            val item1 = itemsMap[key] ?: HashMap()
            item1[localeName] = enName
            itemsMap[key] = item1
        }
        val others = R.string.Others.getString2()
        val item1 = itemsMap["#"] ?: HashMap()
        item1[others] = "Others"
        itemsMap["#"] = item1
        // The comparator places '#' after every letter key.
        sortedKeys = itemsMap.keys.toList().sortedWith { o1, o2 ->
            when {
                o1 == "#" -> 1
                o2 == "#" -> -1
                else -> o1.compareTo(o2)
            }
        }
        var nowIndex = 0
        sortedKeys.forEach {
            val item = itemsMap[it]
            if (item.isNullOrEmpty()) {
                return@forEach
            }
            // nowIndex counts header rows and breed rows alike, so if group A holds 3 breeds, B's
            // header gets index 4.
            indexMap[it] = nowIndex
            (items as ArrayList<BreedHeaderItem>).add(BreedHeaderItem(0, it))
            nowIndex++
            item.toSortedMap { s: String, t: String ->
                language.orEmpty(s).compareTo(language.orEmpty(t))
            }.forEach { (k, v) ->
                (items as ArrayList<BreedHeaderItem>).add(BreedHeaderItem(1, k, v))
                nowIndex++
            }
        }
    }


}
