/*
 * Supplies the Spanish-language strings and settings for one language option built on
 * InternationalLang. Most of its work is in bindText, which picks a message by a type key and
 * casts the vararg arguments to the lists, records, numbers, views or callbacks that key expects.
 * It then builds either a plain String with String.format or a styled CharSequence with
 * TextStyleBuilder, and keys it does not match go to the parent class. loadBreedMap fetches the
 * breed map from the app's repository, caches it in breedMap and delivers it to the caller on the
 * main thread. The remaining members expose the codes "es" and "ES", a language-only Locale, a
 * lazily loaded display name and a fixed letter set used by isValidChar.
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

class SpanishLanguage : InternationalLang() {

    /**
     * Only a successful loadBreedMap call sets this, so it stays null until then, and a failed
     * load does not clear an earlier value.
     */
    private var breedMap: Map<String, String>? = null

    private val tempLang by lazy {
        EnglishLanguage()
    }

    /**
     * Kept as a Lazy object rather than a delegated property, so the name getter reads
     * nameLazy.value; the string resource is looked up on first access, not during construction.
     */
    private val nameLazy = lazy {
        getString2(R.string.lang_es)
    }

    /**
     * The callback runs on the main thread. On success the map is cached in breedMap and passed
     * on. On error the callback gets an empty map and breedMap is left unchanged, so the argument
     * alone does not tell a failure apart from an empty result.
     */
    override fun loadBreedMap(callback: (Map<String, String>) -> Unit) {
        App.instance.petBreedRepository.getBreedMap().observeOnMainThread()
            .subscribe(
                {
                    breedMap = it
                    callback(it)
                },
                {
                    callback(emptyMap())
                })
    }

    /**
     * Accepts only the 54 characters in alpha: plain a to z, A to Z, Ñ and ñ. For example, 'ñ'
     * returns true, while accented vowels such as 'á' and digits return false.
     */
    override fun isValidChar(text: Char): Boolean {
        return alpha.contains(text)
    }

    /**
     * Each key reads its arguments by position with unchecked casts, so the caller must pass the
     * types and count that key expects. A wrong type throws ClassCastException and a missing
     * argument throws IndexOutOfBoundsException, except where a safe cast (as?) turns a wrong type
     * into null. Keys not matched here go to the parent with the same arguments spread back out.
     */
    override fun bindText(type: String, vararg any: Any?): CharSequence {
        return when (type) {
            "TITLE_DEVICE_UPDATE" -> {
                // Expects a list of PetRecord, and both branches read devices[0], so the list must
                // hold at least one record.
                val devices = any[0] as List<PetRecord>
                if (devices.size == 1) {
                    TextStyleBuilder()
                        .append("Hay una nueva versión de firmware disponible para el dispositivo de ")
                        .append(devices[0].name).fontFamily(FontConstant.fontMedium)
                        .append(". Le recomendamos encarecidamente que lo descargue e instale ahora para obtener las últimas funciones y correcciones de errores.")
                        .build()
                } else {
                    // With two or more devices, the names are listed on their own line in medium
                    // font, and the closing sentence names the first pet again.
                    val builder = TextStyleBuilder()
                        .append("Hay una nueva versión de firmware disponible para los dispositivos de las siguientes mascotas: ")
                        .append("\n")
                    // Names are separated by ", ". For [A, B, C] this gives "A, B, C".
                    devices.forEachIndexed { index, s ->
                        if (index > 0) {
                            builder.append(", ")
                        }
                        builder.append(s.name).fontFamily(FontConstant.fontMedium)
                    }
                    builder.append("\n")
                        .append("Le recomendamos encarecidamente que lo descargue e instale a partir de ")
                        .append(devices[0].name).fontFamily(FontConstant.fontMedium)
                        .append(" ahora para obtener las últimas funciones y correcciones de errores.")
                        .build()
                }
            }
            "FORMAT_PET_AGE" -> {
                // Declared without values so that each branch below assigns both exactly once.
                val months: Int
                val years: Int
                // Accepts either a pet record, whose age is worked out from its birthday, or two
                // Int arguments given as years and then months.
                if (any[0] is BasePetRecord) {
                    val pet = any[0] as BasePetRecord
                    // The pair's first value is used as years and its second value as months.
                    val age = AgeConverter.birthdayToAge(pet.birthday)
                    years = age.first
                    months = age.second
                } else {
                    years = any[0] as Int
                    months = any[1] as Int
                }

                val str = StringBuilder()
                // The year part appears only when years is non-zero. The plural word is used only
                // above 1, and the comma is added only when a month part follows. For years=2,
                // months=3 the result is "2 " plus the years string, ", 3 " and the months string.
                // For years=1, months=0 it is just "1 " plus the year string.
                if (years != 0) {
                    str.append(years)
                    str.append(' ')
                    if (years > 1) {
                        str.append(getString2(R.string.years))
                    } else {
                        str.append(getString2(R.string.year))
                    }
                    if (months != 0) {
                        str.append(", ")
                    }
                }
                // Months are shown when there are no years or when months is non-zero. An age of 0
                // years and 0 months therefore gives "0 " plus the singular month string rather
                // than an empty result. Years=0, months=5 gives "5 " plus the months string.
                if (years == 0 || months != 0) {
                    str.append(months)
                    str.append(' ')
                    if (months > 1) {
                        str.append(getString2(R.string.months))
                    } else {
                        str.append(getString2(R.string.month))
                    }
                }
                str.toString()
            }
            "FIRST_BIND_CONTENT" -> {
                // Takes no arguments, and only the middle phrase gets the primary dark color.
                TextStyleBuilder().append("Confirme de nuevo que la ")
                    .append("ranura de la tarjeta SIM")
                    .color(getColor2(R.color.colorPrimaryDark))
                    .append(" se ha sustituido de forma segura.").build()
            }
            "TIP_P3_AUTO_TO_SAVE_MODE" -> {
                // Elements are typed as Any and cast to BasePetRecord one at a time as their names
                // are read. The %% in both format strings yields one literal percent sign, and an
                // empty list gives an empty string.
                val pets = any[0] as List<*>
                if (pets.size == 1) {
                    String.format(
                        "El rastreador de %1\$s tiene menos de 10%% de batería. El rastreador ha entrado en modo de ahroro de energía. ",
                        (pets[0] as BasePetRecord).name
                    )
                } else if (pets.size > 1) {
                    val petsString = StringBuilder()
                    // All names but the last are joined with ", ", and the last is joined with " y
                    // ". For [A, B, C] this gives "A, B y C".
                    for (i in 0 until pets.size - 1) {
                        petsString.append((pets[i] as BasePetRecord).name)

                        if (i < pets.size - 2) {
                            petsString.append(", ")
                        }
                    }
                    // With two pets the loop adds only the first name and no comma, so [A, B]
                    // gives "A y B".
                    petsString.append(" y ")
                        .append((pets.last() as BasePetRecord).name)
                    String.format(
                        "La batería de %1\$s se encuentra por debajo del 10%%. Estos rastreadores entrarán ahora en modo de ahorro de energía.",
                        petsString.toString()
                    )
                } else {
                    ""
                }
            }
            "TITLE_PRIVACY_POLICY" -> {
                // Both callbacks are read with safe casts, so a null or non-function argument
                // leaves that link doing nothing when tapped. Two arguments must still be present.
                val termsOfUseCallback = any[0] as? () -> Unit
                val privacyPolicyCallback = any[1] as? () -> Unit
                TextStyleBuilder().append("Lea atentamente nuestros ")
                    .append(getString2(R.string.content_dialog_privacy_policy_terms_of_use))
                    .color(getColor2(R.color.colorPrimaryDark)).underline()
                    .clickable {
                        termsOfUseCallback?.invoke()
                    }.append(" y ")
                    .append(getString2(R.string.content_dialog_privacy_policy_privacy_policy))
                    .color(getColor2(R.color.colorPrimaryDark)).underline()
                    .clickable {
                        privacyPolicyCallback?.invoke()
                    }
                    .append(" y toque 'Aceptar' para confirmar su aceptación y continuar. Si no está de acuerdo con nuestros Términos de uso y Política de privacidad, toque 'Rechazar' y no podrá continuar iniciando sesión en la aplicación.")
                    .build()
            }
            "TIP_UPDATE_TRACKER_WIFI_RETRY" -> {
                // These names are joined with ", " only, with no " y " before the last, so [A, B]
                // gives "A, B". An empty list gives an empty string.
                val list = any[0] as List<BasePetRecord>
                if (list.isNotEmpty()) {
                    String.format(
                        "No se pudo actualizar la contraseña de WiFi para el rastreador de %1\$s. Asegúrese de que sus rastreadores estén encendidos antes de volver a intentarlo.",
                        list.joinToString(", ") { it.name }
                    )
                } else {
                    ""
                }
            }
            "TIP_UPDATE_TRACKER_WIFI" -> {
                // Takes the same argument and uses the same join as TIP_UPDATE_TRACKER_WIFI_RETRY;
                // only the sentence differs.
                val list = any[0] as List<BasePetRecord>
                if (list.isNotEmpty()) {
                    String.format(
                        "Haga clic en Actualizar para actualizar la contraseña de WiFi para el rastreador de %1\$s.",
                        list.joinToString(", ") { it.name }
                    )
                } else {
                    ""
                }
            }
            "LIVE_SHARE_EXIT_TIP" -> {
                // The single-pet sentence says "la caminata" and the several-pet sentence says "el
                // paseo"; the rest of the text is the same.
                val pets = any[0] as List<IWalkPet>
                if (pets.size == 1) {
                    String.format(
                        "Continúe viendo la caminata de %1\$s EN VIVO tocando el mensaje correspondiente en el cuadro de mensaje.",
                        pets[0].name
                    )
                } else if (pets.size > 1) {
                    val petsString = StringBuilder()
                    // Same join as above: [A, B, C] gives "A, B y C". A single pet
                    // uses its own sentence, and an empty list gives "".
                    for (i in 0 until pets.size - 1) {
                        petsString.append(pets[i].name)
                        if (i < pets.size - 2) {
                            petsString.append(", ")
                        }
                    }
                    petsString.append(" y ").append(pets.last().name)
                    String.format(
                        "Continúe viendo el paseo de %1\$s EN VIVO tocando el mensaje correspondiente en el cuadro de mensaje.",
                        petsString.toString()
                    )
                } else {
                    ""
                }
            }
            "WALK_PET_DEVICE_OFFLINE_TEN_MINUTE" -> {
                // Both branches use the same format string, so one pet and several pets differ
                // only in how the names are joined.
                val pets = any[0] as List<IWalkPet>
                if (pets.size == 1) {
                    String.format(
                        "No se ha actualizado la ubicación del dispositivo de %1\$s desde hace 10 minutos. Verifique el estado de la red tanto del dispositivo como de su teléfono. Ignore este mensaje si su mascota no se movió mucho.",
                        pets[0].name
                    )
                } else if (pets.size > 1) {
                    val petsString = StringBuilder()
                    for (i in 0 until pets.size - 1) {
                        petsString.append(pets[i].name)
                        if (i < pets.size - 2) {
                            petsString.append(", ")
                        }
                    }
                    petsString.append(" y ").append(pets.last().name)
                    String.format(
                        "No se ha actualizado la ubicación del dispositivo de %1\$s desde hace 10 minutos. Verifique el estado de la red tanto del dispositivo como de su teléfono. Ignore este mensaje si su mascota no se movió mucho.",
                        petsString.toString()
                    )
                } else {
                    ""
                }
            }
            "TIP_WALK_TRACKER_OFFLINE" -> {
                // One pet and several pets get separate sentences, the second with the plural verb
                // "están".
                val pets = any[0] as List<IWalkPet>
                if (pets.size == 1) {
                    String.format(
                        "El rastreador de %1\$s está desconectado, ¿está seguro de continuar con este paseo?",
                        pets[0].name
                    )
                } else if (pets.size > 1) {
                    val petsString = StringBuilder()
                    for (i in 0 until pets.size - 1) {
                        petsString.append(pets[i].name)
                        if (i < pets.size - 2) {
                            // Separates with ", ", so [A, B, C] gives "A, B y C".
                            petsString.append(", ")
                        }
                    }
                    petsString.append(" y ")
                        .append(pets.last().name)
                    String.format(
                        "El rastreador de %1\$s están desconectados, ¿está seguro de continuar esta caminata?",
                        petsString.toString()
                    )
                } else {
                    ""
                }
            }
            "WALK_PET_DEVICE_OFFLINE_NAME" -> {
                // As with the ten-minute message, both branches share one format string.
                val pets = any[0] as List<IWalkPet>
                if (pets.size == 1) {
                    String.format(
                        "Algo no está bien. No se recibe la actualización de ubicación del dispositivo de %1\$s. Verifique el estado del dispositivo, asegúrese de que esté encendido y permanezca en línea. Reinicie la caminata si es necesario.",
                        pets[0].name
                    )
                } else if (pets.size > 1) {
                    val petsString = StringBuilder()
                    for (i in 0 until pets.size - 1) {
                        petsString.append(pets[i].name)
                        if (i < pets.size - 2) {
                            petsString.append(", ")
                        }
                    }
                    petsString.append(" y ").append(pets.last().name)
                    String.format(
                        "Algo no está bien. No se recibe la actualización de ubicación del dispositivo de %1\$s. Verifique el estado del dispositivo, asegúrese de que esté encendido y permanezca en línea. Reinicie la caminata si es necesario.",
                        petsString.toString()
                    )
                } else {
                    // Returns from bindText directly instead of yielding a value from the when
                    // branch; the caller gets the same empty string either way.
                    return ""
                }
            }
            "TITLE_ACCPET_SERVICE" -> {
                // The TextView argument is handed to enableLinks before clickable is set. The
                // listener is read with a safe cast, so a null or non-function value makes the
                // link do nothing.
                val tv = any[0] as TextView
                val listener = any[1] as? () -> Unit
                // The leading words take the theme's primary text color from darkUtils, and the
                // link phrase takes the primary dark color.
                TextStyleBuilder()
                    .append("Acepto el ").color(darkUtils.getTextPrimaryColor())
                    .append("contrato de servicios de Tailwise")
                    .color(getColor2(R.color.colorPrimaryDark))
                    .enableLinks(tv).clickable {
                        listener?.invoke()
                    }.underline().append(".").build()
            }
            "TYPE_EXPORT_CSV" -> TextStyleBuilder().append("Exporte todas las ubicaciones históricas de sus mascotas a archivos CSV en ")
                .append(StoreConstant.csvDirPath()).color(Color.parseColor("#818896")).append(".")
                .build()
            else -> super.bindText(type, *any)
        }
    }

    /**
     * Read through nameLazy, so the first read looks up the string resource and later reads reuse
     * that result.
     */
    override val name: String
        get() = nameLazy.value

    override val overrideName: String
        get() = languageCode

    /**
     * Returns the class's simple name rather than translated text.
     */
    override val displayLanguage: String
        get() = className

    /**
     * Returns the shared companion locale, which has a language but an empty country.
     */
    override val locale: Locale get() {
        return spanishLocale
    }

    override val languageTag: String get() {
        return language
    }

    /**
     * Returns the country code "ES", whereas languageTag and overrideName return the lowercase
     * "es".
     */
    override val phoneFormat: String get() {
        return country
    }

    companion object {
        /**
         * Created once for the class. Because it has no country part, it stands for Spanish
         * without a region.
         */
        @JvmStatic
        val spanishLocale = Locale("es", "")

        /**
         * Built on first use from 26 lowercase letters, 26 uppercase letters, Ñ and ñ, giving 54
         * characters. Keeping them in a Set makes the membership check in isValidChar a lookup
         * rather than a scan.
         */
        @JvmStatic
        val alpha: Set<Char> by lazy {
            (('a'..'z').joinToString("") + ('A'..'Z').joinToString("") + "Ññ").toSet()
        }
    }

    /**
     * These fields are declared after the getters that read them. Kotlin runs property
     * initializers in declaration order during construction, so the values are set by the time the
     * finished object's getters are called.
     */
    private val languageCode = "es"

    private val language = "es"

    private val country = "ES"

    /**
     * Holds the simple name of this class, which displayLanguage returns as-is.
     */
    private val className = SpanishLanguage::class.java.simpleName

}
