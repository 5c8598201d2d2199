/*
 * Supplies the Italian locale for the app's language system: fixed identifiers, the set of letters
 * accepted as Italian input, a pet-breed map loaded from the repository, and Italian message text
 * chosen by a string key in bindText. Keys this class does not handle are passed to the base
 * InternationalLang implementation. Most list messages are built the same way: an empty list gives
 * an empty string, one pet uses a singular sentence, and several pets are joined into one name
 * string that is placed into a plural sentence with String.format.
 */
package com.rallavex.pawfit.mvp.ui.translate

import android.graphics.Color
import android.widget.TextView
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.util.AgeConverter
import com.rallavex.pawfit.common.util.TextStyleBuilder
import com.rallavex.pawfit.constant.StoreConstant
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.model.FontConstant
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import java.util.Locale

class ItalianoLanguage : InternationalLang() {

    /**
     * Stays null until the first successful load in loadBreedMap; the error path leaves it
     * unchanged.
     */
    private var breedMap:Map<String,String>? = null
    private val tempLang by lazy {
        EnglishLanguage()
    }

    /**
     * Read from string resources the first time name is accessed, then cached for the life of this
     * instance.
     */
    private val langName by lazy {
        getString2(R.string.lang_it)
    }

    /**
     * The same value is exposed again through languageTag2.
     */
    override val languageTag: String = "it"

    @Override
    override fun loadBreedMap(callback: (Map<String, String>) -> Unit) {
        // Results are observed on the main thread. A success caches the map and passes it on, and
        // a failure passes an empty map, so the caller gets a map in both cases instead of an
        // error.
        App.instance.petBreedRepository.getBreedMap().observeOnMainThread().subscribe({
            this.breedMap = it
            callback(it)
        },{
            callback(mapOf())
        })
    }

    val languageTag2: String
        get() = languageTag

    override val name: String
        get() = langName

    /**
     * Returned as overrideName.
     */
    private val langCode: String = "it"
    override val overrideName: String
        get() = langCode

    /**
     * Returned as phoneFormat, so that property holds a country code rather than a format pattern.
     */
    private val countryCode: String = "IT"
    override val phoneFormat: String
        get() = countryCode

    /**
     * Always the class's simple name, "ItalianoLanguage", which displayLanguage returns.
     */
    private val simpleName: String =  ItalianoLanguage::class.java.simpleName
    override val displayLanguage: String
        get() = simpleName

    /**
     * A language-only locale with no country part.
     */
    override val locale: Locale
        get() = Locale.ITALIAN

    /**
     * [isValidChar]用于判断是否有效字符
     */
    override fun isValidChar(text: Char): Boolean {
        // Checks membership in the companion set, so digits, spaces and punctuation return false.
        return ItalianoLanguage.alpha.contains(text)
    }

    @Override
    override fun bindText(type: String, vararg any: Any?): CharSequence {
        // Each matched key returns from inside its branch. Only keys not listed here reach the
        // super call at the end. Every branch expects its arguments at fixed positions in the
        // vararg.
        when (type) {
            "WALK_PET_DEVICE_OFFLINE_NAME" -> {
                // An unchecked cast: any[0] must be a list of IWalkPet, and an empty vararg throws
                // before the cast.
                val list = any[0] as List<IWalkPet>
                return when {
                    list.isEmpty() -> ""
                    // The single pet's name replaces %1$s.
                    list.size == 1 -> String.format(
                        "C'è qualcosa che non va. Non si riceve l'aggiornamento dell'ubicazione dal dispositivo di %1\$s. Si prega di controllare lo stato del dispositivo, accertarsi che sia acceso e rimanga online. Se necessario, riavviare la passeggiata.",
                        list.single().name
                    )
                    list.size > 1 -> {
                        val sb = StringBuilder()
                        // Appends every name except the last, with ", " between them, then adds "
                        // e " and the last name. For [A, B, C], index 0 appends "A, ", index 1
                        // appends "B", and the result is "A, B e C".
                        for (index in 0 until list.size - 1) {
                            sb.append(list[index].name)
                            if (index < list.size - 2) {
                                sb.append(", ")
                            }
                        }
                        sb.append(" e ").append(list.last().name)
                        String.format("C'è qualcosa che non va. Non si riceve l'aggiornamento dell'ubicazione dai dispositivi %1\$s. Si prega di controllare lo stato dei dispositivi, accertarsi che siano accesi e rimangano online. Se necessario, riavviare la passeggiata.", sb.toString())
                    }
                    else -> ""
                }
            }
            "WALK_PET_DEVICE_OFFLINE_TEN_MINUTE" -> {
                // Same argument shape as the device-offline message, with a different pair of
                // texts.
                val list = any[0] as List<IWalkPet>
                return when {
                    list.isEmpty() -> ""
                    list.size == 1 -> String.format(
                        "Da 10 minuti non si riceve un aggiornamento della posizione dal dispositivo di %1\$s. Controllare lo stato della rete sia del dispositivo che del telefono. Ignora questo messaggio se il tuo animale domestico non si muoveva molto.",
                        list.single().name
                    )
                    list.size > 1 -> {
                        val sb = StringBuilder()
                        // Uses the same join as above, so [A, B] gives "A e B".
                        for (index in 0 until list.size - 1) {
                            sb.append(list[index].name)
                            if (index < list.size - 2) {
                                sb.append(", ")
                            }
                        }
                        sb.append(" e ").append(list.last().name)
                        String.format("Nessun aggiornamento della posizione dal dispositivo %1\$s da 10 minuti fa. Controllare lo stato della rete sia del dispositivo sia del telefono. Ignora questo messaggio se il tuo animale domestico non si stesse spostando di molto.", sb.toString())
                    }
                    else -> ""
                }
            }
            "TIP_P3_AUTO_TO_SAVE_MODE" -> {
                // Takes pet records rather than walk pets, since only each item's name is read.
                val list = any[0] as List<BasePetRecord>
                return when {
                    list.isEmpty() -> ""
                    // In the format string "%%" prints a literal percent sign, so the text shows
                    // "10%".
                    list.size == 1 -> String.format(
                        "Il livello della batteria del tracker di %1\$s è inferiore al 10%%. Adesso il tracker è in modalità di risparmio energetico.",
                        list.single().name
                    )
                    list.size > 1 -> {
                        val sb = StringBuilder()
                        for (index in 0 until list.size - 1) {
                            // [A, B] gives "A e B".
                            sb.append(list[index].name)
                            if (index < list.size - 2) {
                                sb.append(", ")
                            }
                        }
                        sb.append(" e ").append(list.last().name)
                        String.format("La batteria di %1\$s è inferiore al 10%%. Questi tracker ora entrano in modalità di risparmio energetico.", sb.toString())
                    }
                    else -> ""
                }
            }
            "LIVE_SHARE_EXIT_TIP" -> {
                // Unlike the other list branches, this one puts " e " between every pair of names.
                val list = any[0] as List<IWalkPet>
                return when {
                    list.isEmpty() -> ""
                    list.size == 1 -> String.format(
                        "Si prega di continuare a guardare la passeggiata LIVE di %1\$s toccando il messaggio corrispondente nella finestra di messaggio.",
                        list.single().name
                    )
                    list.size > 1 -> {
                        val sb = StringBuilder()
                        for (index in 0 until list.size - 1) {
                            sb.append(list[index].name)
                            if (index < list.size - 2) {
                                // For [A, B, C] this gives "A e B e C".
                                sb.append(" e ")
                            }
                        }
                        sb.append(" e ").append(list.last().name)
                        String.format("Si prega di continuare a guardare la passeggiata LIVE di %1\$s toccando il messaggio corrispondente nella finestra di messaggio.", sb.toString())
                    }
                    else -> ""
                }
            }
            "TIP_WALK_TRACKER_OFFLINE" -> {
                // Only the singular and plural sentences differ from the other list branches; the
                // join is the same.
                val list = any[0] as List<IWalkPet>
                return when {
                    list.isEmpty() -> ""
                    list.size == 1 -> String.format(
                        "Il tracker di %1\$s è offline, sei sicuro di voler continuare questa passeggiata?",
                        list.single().name
                    )
                    list.size > 1 -> {
                        val sb = StringBuilder()
                        for (index in 0 until list.size - 1) {
                            sb.append(list[index].name)
                            if (index < list.size - 2) {
                                sb.append(", ")
                            }
                        }
                        sb.append(" e ").append(list.last().name)
                        String.format("Il tracker di %1\$s sono offline. Sei sicuro di voler continuare questa passeggiata?", sb.toString())
                    }
                    else -> ""
                }
            }
            "FORMAT_PET_AGE" -> {
                // The age comes either from a record's birthday, converted by AgeConverter into a
                // (years, months) pair, or from two Ints passed as any[0] and any[1].
                val left =  if (any[0] is BasePetRecord){
                    AgeConverter.birthdayToAge((any[0] as BasePetRecord).birthday)
                }else{
                    any[0] as Int to any[1] as Int
                }
                val sb = StringBuilder()
                val ageYear = left.first
                val ageMonth = left.second
                // The year part is left out when years is zero.
                if (ageYear != 0) {
                    sb.append(ageYear.toString())
                    sb.append(' ')
                    // The plural resource is chosen only for counts above one.
                    if (ageYear > 1) {
                        sb.append(getString2(R.string.years))
                    } else {
                        sb.append(getString2(R.string.year))
                    }
                    // A comma separates years from months only when a month part follows.
                    if (ageMonth != 0) {
                        sb.append(", ")
                    }
                }
                // Months are written when there are no full years or when they are non-zero.
                // Examples: (2, 3) gives "2 <years>, 3 <months>"; (1, 0) gives "1 <year>"; (0, 0)
                // gives "0 <month>", singular because 0 is not above one.
                if (ageYear == 0 || ageMonth != 0) {
                    sb.append(ageMonth.toString())
                    sb.append(' ')
                    if (ageMonth > 1) {
                        sb.append(getString2(R.string.months))
                    } else {
                        sb.append(getString2(R.string.month))
                    }
                }
                return sb.toString()

            }
            "TIP_UPDATE_TRACKER_WIFI" -> {
                // Names are joined with " e " between each pair, so [A, B, C] gives "A e B e C".
                val list = any[0] as List<BasePetRecord>
                return when {
                    list.isEmpty() -> ""
                    else -> StringBuilder()
                        .append("Fare clic su Aggiorna per aggiornare la password Wi-Fi per il localizzatore di ")
                        .append(list.joinToString(" e ") {
                            it.name
                        }).toString()
                }

            }
            "FIRST_BIND_CONTENT" -> {
                // Returns styled text from TextStyleBuilder instead of a plain String and reads no
                // arguments.
                return TextStyleBuilder()
                    .append("Conferma ancora una volta che lo ")
                    .append("slot della Sim card")
                    .color(getColor2(R.color.colorPrimaryDark))
                    .append(" sia stato riposizionato in modo sicuro.")
                    .build()
            }
            "TIP_UPDATE_TRACKER_WIFI_RETRY" -> {
                // The branch is chosen by list equality, so any empty list matches the first case,
                // not just the one emptyList instance.
                return when (val list = any[0] as List<BasePetRecord>){
                    emptyList<BasePetRecord>() -> {
                        ""
                    }
                    else -> {
                        // Names are joined only with ", " and no final " e ", so [A, B] gives "A,
                        // B".
                        val petName = list.joinToString(", ") {
                            it.name
                        }
                        String.format(
                            "Impossibile aggiornare la password Wi-Fi per il localizzatore di %1\$s. Assicurarsi che i loro tracker siano accesi prima di riprovare.",
                            petName
                        )
                    }
                }
            }
            "TYPE_EXPORT_CSV" -> {
                // The CSV folder path is read from StoreConstant when the text is built. The
                // colour is parsed from a hex string each call.
                return TextStyleBuilder()
                    .append("Esporti tutte le posizioni storiche dei tuoi animali domestici in un file CSV su ")
                    .append(StoreConstant.csvDirPath())
                    .color(Color.parseColor("#818896"))
                    .append(".")
                    .build()
            }
            "TITLE_DEVICE_UPDATE" -> {
                // Needs a PetRecord list; the number of pets picks between a singular and a
                // multi-pet message.
                val list = any[0] as List<PetRecord>
                // Only a size of exactly one takes the singular text; every other size, zero
                // included, takes the else branch.
                when (list.size){
                    1 -> {
                        return TextStyleBuilder()
                            .append("Una nuova versione del firmware è disponibile per il dispositivo ")
                            .append(list[0].name).fontFamily(FontConstant.fontBold)
                            .append(". \nSi consiglia vivamente di scaricarlo e installarlo adesso per ottenere le funzionalità più recenti e la correzione dei bug.")
                            .build()
                    }
                    else -> {
                        val builder = TextStyleBuilder()
                            .append("È disponibile una nuova versione del firmware per i dispositivi dei seguenti animali domestici:")
                            .append("\n")
                        // Names are separated by ", ". For [A, B, C] the names read "A, B, C".
                        list.forEachIndexed { index, record ->
                            if (index > 0) {
                                builder.append(", ")
                            }
                            // Each name gets the bold font family.
                            builder.append(record.name).fontFamily(FontConstant.fontBold)
                        }
                        // The closing sentence names only the first record, again in bold.
                        return builder.append("\n")
                            .append("Si consiglia vivamente di scaricarlo e installarlo a partire da ora per ")
                            .append(list[0].name).fontFamily(FontConstant.fontBold)
                            .append(" così da ottenere le ultime funzionalità e la correzione dei bug.")
                            .build()
                    }
                }
            }
            "TITLE_PRIVACY_POLICY" -> {
                // Safe casts: if any[0] or any[1] is not a no-argument function, the value becomes
                // null and tapping that link does nothing. The vararg must still have at least two
                // entries.
                val left = any[0] as? (() -> Unit)
                val right = any[1] as? (() -> Unit)
                return TextStyleBuilder()
                    .append("Si prega di leggere attentamente le nostre ")
                    .append("Condizioni d'uso")
                    .color(getColor2(R.color.colorPrimaryDark)).underline()
                    .clickable { left?.invoke() }
                    .append(" e ")
                    .append("Informativa sulla privacy")
                    .color(getColor2(R.color.colorPrimaryDark)).underline()
                    .clickable { right?.invoke() }
                    .append(" e toccare \"Accetta\" per confermare l'accettazione e continuare. Se non accetti i nostri Termini di utilizzo e Informativa sulla privacy, tocca \"Rifiuta\" e non potrai continuare ad accedere all'app.")
                    .build()
            }
            "TITLE_ACCPET_SERVICE" -> {
                // any[0] must be a TextView, as the cast is not safe. It is passed to enableLinks;
                // the click handler in any[1] is optional, as above.
                val view = any[0] as TextView
                val click = any[1] as? (() -> Unit)
                return TextStyleBuilder()
                    .append("Accetto il ").color(darkUtils.getTextPrimaryColor())
                    .append("Contratto di Servizio Tailmate")
                    .color(getColor2(R.color.colorPrimaryDark)).enableLinks(view)
                    .clickable { click?.invoke() }.underline()
                    .append(".")
                    .build()
            }
        }
        // Types not matched above are passed on with the same arguments spread back into the
        // vararg.
        return super.bindText(type, *any)
    }

    /**
     * alpha is built once, on first access, and shared by all instances through the static
     * accessor.
     */
    companion object {
        /**
         * 意大利语可用的字母
         */
        @JvmStatic
        val alpha by lazy { ("Aa" +
                "ÀàB" +
                "bCcDdEeÈèÉé" +
                "FfG" +
                "gHhIiÌìÍíÎî" +
                "JjKkLlMmNn" +
                "OoÒòÓó" +
                "PpQqRrSsTtUuÙù" +
                "Úú" +
                "VvWwXxYyZz").toSet() }
    }

}
