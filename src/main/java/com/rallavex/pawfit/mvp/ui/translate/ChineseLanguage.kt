/*
 * Implements the Chinese (zh, CHINA) version of the ILanguage contract, so shared UI code can ask
 * for pinyin-based sorting keys, input validation, styled or plain Chinese sentences, name and
 * error formatting, and the press-for-ID option list without branching on language. bindText is
 * the central switch: it builds text for the keys it knows and hands every other key to a private
 * EnglishLanguage instance. buildPressForIdItems, toAudioSwitch and applyAudioSwitch share one
 * fixed six-row order, so all three must change together if a row is added or moved. The breed map
 * is fetched asynchronously and delivered on the main thread.
 */
package com.rallavex.pawfit.mvp.ui.translate

import android.content.Context
import android.graphics.Color
import android.widget.TextView
import com.github.promeg.pinyinhelper.Pinyin
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.util.AgeConverter
import com.rallavex.pawfit.common.util.TextStyleBuilder
import com.rallavex.pawfit.common.util.isCjkChar
import com.rallavex.pawfit.constant.StoreConstant
import com.rallavex.pawfit.ext.createLocaleContext
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.model.FontConstant
import com.rallavex.pawfit.mvp.model.jsonbean.AudioSwitch
import com.rallavex.pawfit.mvp.model.jsonbean.PressForIdItem
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import java.util.Locale

class ChineseLanguage: ILanguage {

    /**
     * Fallback target for bindText keys this class does not handle; it is a plain instance, so
     * English output is produced with whatever resources EnglishLanguage itself reads.
     */
    private val englishLanguage = EnglishLanguage()
    private var ready = false
    private val simpleName = ChineseLanguage::class.java.simpleName
    /**
     * Cached only after a successful load; a failed load leaves any earlier value in place.
     */
    private var breedMap: Map<String, String>? = null
    private val nameLazy = lazy {  getString2(R.string.lang_zh) }
    /**
     * The lambda runs on first access, not during construction, so locale (declared below) is
     * already set when createLocaleContext reads it; the resulting Context is created once and
     * reused.
     */
    private val contextLazy = lazy { createLocaleContext(locale) }
    override val locale: Locale = Locale.CHINA
    private val countryCode = "CN"
    override val languageTag: String = "zh"

    override val overrideName: String? = "CMNCN"

    /**
     * Reports the class's simple name ("ChineseLanguage") rather than a localized label; the
     * localized label comes from name.
     */
    override val displayLanguage: String
        get() = simpleName

    override val name: String
        get() = nameLazy.value

    override val context: Context
        get() = contextLazy.value

    override val isReady: Boolean
        get() = ready

    // Converts every character of the text to its pinyin.
    override fun orEmpty(text: String?): String {
        val sb = StringBuilder()
        // A null input yields an empty string; pinyin for each character is concatenated with no
        // separator.
        for (c in (text ?: "")) {
            sb.append(Pinyin.toPinyin(c))
        }
        return sb.toString()
    }

    /**
     * The callback always fires once: with the repository's map on success, or with an empty map
     * on error, so callers never need their own error handling.
     */
    override fun loadBreedMap(callback: (Map<String, String>) -> Unit) {
        App.instance.petBreedRepository.getBreedMap()
            .observeOnMainThread()
            .subscribe(
                {
                    breedMap = it
                    callback(it)
                },
                { callback(mapOf()) }
            )
    }

    override fun firstCharOrNull(text: String?): Char? {
        // Null and empty text both give null.
        text?:return null
        val first = text.getOrNull(0)
        // A CJK first character is replaced by the first letter of its pinyin, so Chinese and
        // Latin names can be grouped by one initial; any other first character is returned
        // unchanged, with no case change.
        if (first!=null&& first.isCjkChar()){
            return Pinyin.toPinyin(first).getOrNull(0)
        }
        return first
    }

    override fun isValidChar(text: Char): Boolean {
        // Accepts only ASCII letters and CJK characters; digits, punctuation, spaces and accented
        // Latin letters are rejected.
        return (text in 'A'..'Z')
                || (text in 'a'..'z')
                || text.isCjkChar()
    }

    override fun formatFullName(firstName: String, lastName: String): String {
        // lastName is ignored, so the full name is exactly firstName.
        return firstName
    }

    override fun bindText(type: String, vararg any: Any?): CharSequence {
        // Each branch reads its arguments by position with casts, so a caller must pass the types
        // and count its key expects or the call throws; unknown keys fall through to
        // EnglishLanguage.bindText with the same arguments.
        return when (type) {
            "TYPE_NOT_BE_EMPTY" -> {
                // All arguments are spread into String.format, so their count must match the
                // placeholders in the not_be_empty resource.
                String.format(getString2(R.string.not_be_empty), *any)
            }
            "TITLE_PRIVACY_POLICY" -> {
                // Safe casts: a missing function leaves the link tappable but doing nothing,
                // although at least two arguments are still required or indexing throws.
                val termsClick = any[0] as? (()->Unit)
                val privacyPolicyClick = any[1] as? (()->Unit)
                TextStyleBuilder()
                    .append("请仔细阅读我们的")
                    .append("使用条款")
                    .color(getColor2(R.color.colorPrimaryDark))
                    .underline()
                    .clickable {
                        termsClick?.invoke()
                    }
                    .append("和")
                    .append("隐私条款")
                    .color(getColor2(R.color.colorPrimaryDark))
                    .underline()
                    .clickable {
                        privacyPolicyClick?.invoke()
                    }
                    .append(". 如接受我们的条款请点击接受并继续登录流程.如不接受请点击拒绝,你将不能继续登录流程.")
                    .build()
            }
            "TYPE_LOGIN_TO_REGISTER" -> {
                // Hard cast, unlike the privacy branch: anything but a no-argument function throws
                // ClassCastException.
                val clickListener = any[0] as (() -> Unit)
                TextStyleBuilder().append(getString2(R.string.dont_have_an_account)).colorRes(
                    R.color.colorTextPrimaryBlack
                )
                    .append(getString2(R.string.sign_up)).clickable {
                        clickListener()
                    }.colorRes(R.color.colorPrimaryDark).build()
            }
            "TITLE_ACCPET_SERVICE" -> {
                // The TextView is handed to enableLinks, and the terms callback is optional
                // through a safe cast.
                val termView = any[0] as TextView
                val termsClick = any[1] as? (()->Unit)
                TextStyleBuilder()
                    .append("我已阅读并同意")
                    .color(getDarkUtils().getTextPrimaryColor())
                    .append("《Pawfit服务条款》")
                    .color(getColor2(R.color.colorPrimaryDark))
                    .enableLinks(termView)
                    .clickable { termsClick?.invoke() }
                    .underline()
                    .append(".")
                    .build()
            }
            "TYPE_EXPORT_CSV" -> {
                // The CSV directory from StoreConstant is embedded in the sentence and coloured
                // separately from the surrounding text.
                TextStyleBuilder()
                    .append("将您的宠物的所有历史位置导出到")
                    .append(StoreConstant.csvDirPath())
                    .color(Color.parseColor("#818896"))
                    .append("上的CSV文件.")
                    .build()
            }
            "TITLE_DEVICE_UPDATE" -> {
                val pets = any[0] as List<PetRecord>
                // One pet gives a single sentence with its name in the medium font; two or more
                // list all names, then ask to start with the first.
                if (pets.size == 1) {
                    TextStyleBuilder().append(pets[0].name)
                        .fontFamily(FontConstant.fontMedium)
                        .append("的设备有新的固件更新可用. 请问现在进行下载和安装吗？")
                        .build()
                } else {
                    val builder = TextStyleBuilder()
                        .append("以下宠物的设备有新的固件更新可用. ")
                        .append("\n")
                    // Names are joined as "A, B, C": a comma follows every name but the last, and
                    // a space precedes every name but the first; fontFamily is chained right after
                    // each name's append.
                    pets.forEachIndexed { index, petRecord ->
                        if (index > 0){
                            builder.append(" ")
                        }
                        builder.append(petRecord.name + if (index < pets.size - 1) "," else "").fontFamily(FontConstant.fontMedium)
                    }
                    builder.append("\n现在从" + pets[0].name + "开始下载和安装吗？")
                        .build()
                }
            }
            "WALK_PET_DEVICE_OFFLINE_TEN_MINUTE" -> {
                val pets = any[0] as List<IWalkPet>
                // One pet names it directly; two or more are joined so that A, B, C becomes
                // "A、B和C的设备"; an empty list gives an empty string.
                when{
                    pets.size == 1 -> {
                        val pet = pets.single()
                        "哎呀！${pet.name}的设备已经10分钟没有接收到位置更新。请检查设备和您的手机的网络状态。如果您的宠物没有移动很远，请忽略此消息。"
                    }
                    pets.size > 1 -> {
                        val stringBuilder = StringBuilder()
                        // The loop covers every pet but the last, adding "、" after all but the
                        // second-to-last, because the last is attached with "和".
                        for (i in 0 until pets.size - 1) {
                            stringBuilder.append(pets[i].name)
                            if (i < pets.size - 2) {
                                stringBuilder.append("、")
                            }
                        }
                        stringBuilder.append("和").append(
                            pets.last().name + "的设备"
                        )
                        "哎呀！${stringBuilder}已经10分钟没有接收到位置更新。请检查设备和您的手机的网络状态。如果您的宠物没有移动很远，请忽略此消息。"
                    }
                    else -> ""
                }
            }
            "WALK_PET_DEVICE_OFFLINE_NAME" -> {
                // Same joining rule as the ten-minute message: with pets A and B the loop appends
                // only A and no separator, giving "A和B的设备".
                val pets = any[0] as List<IWalkPet>
                when{
                    pets.size == 1 -> {
                        val pet = pets.single()
                        "哎呀！出了点问题。${pet.name}的设备没有接收到位置更新。请检查设备的状态，确保设备已开机并保持在线。必要时重新开始遛狗。"
                    }
                    pets.size > 1 -> {
                        val stringBuilder = StringBuilder()
                        for (i in 0 until pets.size - 1) {
                            stringBuilder.append(pets[i].name)
                            if (i < pets.size - 2) {
                                stringBuilder.append("、")
                            }
                        }
                        stringBuilder.append("和").append(
                            pets.last().name + "的设备"
                        )
                        "哎呀！出了点问题。${stringBuilder}没有接收到位置更新。请检查设备的状态，确保设备已开机并保持在线。必要时重新开始遛狗。"
                    }
                    else -> ""
                }
            }
            "TIP_WALK_TRACKER_OFFLINE" -> {
                // Here the joined names omit "的设备", which the template adds after the list, so A,
                // B, C reads "A、B和C的设备均处于离线状态".
                val pets = any[0] as List<IWalkPet>
                when{
                    pets.size == 1 -> {
                        val pet = pets.single()
                        "${pet.name}的设备处于离线状态，您确定要继续这次遛狗吗？"
                    }
                    pets.size > 1 -> {
                        val stringBuilder = StringBuilder()
                        for (i in 0 until pets.size - 1) {
                            stringBuilder.append(pets[i].name)
                            if (i < pets.size - 2) {
                                stringBuilder.append("、")
                            }
                        }
                        stringBuilder.append("和").append(
                            pets.last().name
                        )
                        "${stringBuilder}的设备均处于离线状态，您确定要继续这次遛狗吗？"
                    }
                    else -> ""
                }
            }
            "LIVE_SHARE_EXIT_TIP" -> {
                // Same join without the device suffix; the single-pet and multi-pet templates open
                // differently, "若要" versus "要".
                val pets = any[0] as List<IWalkPet>
                when{
                    pets.size == 1 -> {
                        val pet = pets.single()
                        "若要继续观看${pet.name}的实时遛狗，请在消息框中点击相应的消息。"
                    }
                    pets.size > 1 -> {
                        val stringBuilder = StringBuilder()
                        for (i in 0 until pets.size - 1) {
                            stringBuilder.append(pets[i].name)
                            if (i < pets.size - 2) {
                                stringBuilder.append("、")
                            }
                        }
                        stringBuilder.append("和").append(
                            pets.last().name
                        )
                        "要继续观看${stringBuilder}的实时遛狗，请在消息框中点击相应的消息。"
                    }
                    else -> ""
                }
            }
            "FORMAT_PET_AGE" -> {
                val age = any[0]
                val lowerAge: Int
                val monthUnit: Int
                // A pet record is converted through AgeConverter.birthdayToAge into a (years,
                // months) pair; otherwise the caller must pass years and months as two Ints.
                if (age is BasePetRecord) {
                    val pair = AgeConverter.birthdayToAge(age.birthday)
                    lowerAge = pair.first
                    monthUnit = pair.second
                } else {
                    lowerAge = age as Int
                    monthUnit = any[1] as Int
                }
                when {
                    // Zero years prints only months, zero months prints only years, otherwise
                    // both: (0, 5) gives "5个月", (2, 0) gives "2年", (1, 3) gives "1年3个月"; (0, 0)
                    // takes the first case and gives "0个月".
                    lowerAge == 0 -> String.format("%d个月", monthUnit)
                    monthUnit == 0 -> String.format("%d年", lowerAge)
                    else -> String.format("%d年%d个月", lowerAge, monthUnit)
                }
            }
            "FORMAT_PET_BIRTHDAY" -> {
                // These returns exit bindText itself, so a missing, extra or non-positive birthday
                // yields an empty string instead of a date.
                if (any.size != 1) return ""
                val birthday = any[0] as Int
                if (birthday<=0) return ""
                val triple = AgeConverter.splitBirthday(birthday)
                val year = triple.first
                // Month and day are zero-padded and the year is not, so a split of (Y, 3, 7)
                // prints "Y/03/07".
                val month = String.format("%02d", triple.second)
                val day = String.format("%02d", triple.third)
                "$year/$month/$day"
            }
            else -> englishLanguage.bindText(type, *any)
        }
    }

    override fun formatError(throwable: Throwable, result: String): String {
        val errorMessage = throwable.getErrorMessage()
        // Avoids printing the same text twice: if the throwable's message equals result, it is
        // returned alone; otherwise the two are joined by a single space, as in "timeout retry".
        return if (errorMessage == result) errorMessage else errorMessage + " " + result
    }

    override val termUrl: String
        get() = getString2(R.string.termUrl)

    override val privacyUrl: String
        get() = getString2(R.string.privacyUrl)

    override val servicesUrl: String
        get() = getString2(R.string.servicesUrl)

    override val helpUrl: String
        get() = getString2(R.string.helpUrl)

    override fun buildPressForIdItems(user: UserRecord, pet: PetRecord): List<PressForIdItem> {
        // Covers only the four profile flags, not silence; when none is set, the default-beep row
        // is the one shown as selected.
        val petProfileChecked = pet.isIdname || pet.isIdpet || pet.isIdphone || pet.isIdaddress
        // Row order is a contract: 0 pet name, 1 user name, 2 contact, 3 address, 4 default beep,
        // 5 silent. Each row is selected only if its pet flag is set and the matching AudioSwitch
        // check passes, and that check alone is passed as the last argument; the default-beep row
        // always gets true there.
        return listOf(
            PressForIdItem(
                R.drawable.ic_pet_profile_name,
                getString2(R.string.title_pet_profile_name),
                pet.isIdpet&& AudioSwitch.CREATOR.hasPetName(pet), AudioSwitch.CREATOR.hasPetName(pet)
            ),
            PressForIdItem(
                R.drawable.ic_user_name,
                getString2(R.string.user_name),
                pet.isIdname&& AudioSwitch.CREATOR.hasCustomer(user), AudioSwitch.CREATOR.hasCustomer(user)
            ),
            PressForIdItem(
                R.drawable.ic_user_contract,
                getString2(R.string.hint_user_contact_number),
                pet.isIdphone&& AudioSwitch.CREATOR.hasMobile(user), AudioSwitch.CREATOR.hasMobile(user)
            ),
            PressForIdItem(
                R.drawable.ic_user_address,
                getString2(R.string.title_user_profile_address),
                pet.isIdaddress&& AudioSwitch.CREATOR.hasAddress(user), AudioSwitch.CREATOR.hasAddress(user)
            ),
            PressForIdItem(
                R.drawable.ic_pet_none,
                getString2(R.string.default_beep),
                petProfileChecked.not(), true
            ),
            PressForIdItem(
                R.drawable.ic_pet_silent,
                getString2(R.string.No_sound),
                pet.isIdsilence&& AudioSwitch.CREATOR.isSilenceSupported(pet), AudioSwitch.CREATOR.isSilenceSupported(pet)
            )
        )
    }

    override fun toAudioSwitch(items: List<PressForIdItem>): AudioSwitch {
        // Row 4 is skipped because the default beep is not stored; applyAudioSwitch derives it
        // from the other five values.
        return AudioSwitch(
            items[0].selected,
            items[1].selected,
            items[2].selected,
            items[3].selected,
            items[5].selected
        )
    }

    override fun applyAudioSwitch(items: List<PressForIdItem>, switch: AudioSwitch) {
        items[0].selected = switch.isPetName()
        items[1].selected = switch.isUserName()
        items[2].selected = switch.isContact()
        items[3].selected = switch.isAddress()
        // Default beep is selected exactly when all five stored switches are off, so turning any
        // one on clears it.
        items[4].selected = switch.isPetName().not()
            && switch.isUserName().not()
            && switch.isContact().not()
            && switch.isAddress().not()
            && switch.isSilence().not()
        items[5].selected = switch.isSilence()
    }

    override val phoneFormat: String get() {
        // The phone format is the fixed code "CN", independent of locale.
        return countryCode
    }
}
