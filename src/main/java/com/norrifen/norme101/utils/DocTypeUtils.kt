package com.norrifen.norme101.utils

import android.annotation.SuppressLint
import com.norrifen.norme101.model.DataID
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * Decodes Norme 101 date fields, choosing the format by text length; any other length throws.
 */
object DocTypeUtils {
    /**
     * Décodage d'une date issue d'un fichier Norme 101
     *
     * @param dateText Date encodée
     * @param yearFirst true = format YYYYMMDD, false = format DDMMYYYY
     * @return Date au format 'réel'
     */
    @Throws(IllegalArgumentException::class)
    fun decodeDate(dateText: String, yearFirst: Boolean = false): String {
        // Lengths 4, 8 and 12 are the only accepted ones; 8 is also the only one where yearFirst
        // matters.
        return when (dateText.length) {
            4 -> decodeDate4(dateText)
            8 -> decodeDate8(dateText, yearFirst)
            12 -> decodeDate12(dateText)
            else -> throw IllegalArgumentException("Format de date non reconnu")
        }
    }

    /**
     * Décodage d'une date de longueur 4 (compteur en jours depuis une date de référence)
     */
    @Throws(IllegalArgumentException::class)
    private fun decodeDate4(dateText: String): String {
        val date = decodeDateLong(dateText)
        // The FFFF marker gives 0, which is shown as "Non définie" rather than 01/01/1970.
        return if (date == 0L)
            "Non définie"
        else
            formatDate(date)
    }

    /**
     * @param dateText Date à décoder, compteur hexadécimal de jours sur 4 caractères
     * @return Le long de la date (0 si non définie)
     */
    @Throws(IllegalArgumentException::class)
    fun decodeDateLong(dateText: String): Long {
        // Cas date codée en texte 4 chiffres
        if (dateText.length != 4) {
            throw IllegalArgumentException("Format de date non valide: " + dateText)
        }
        // The all-F counter means "no date", so the largest real counter is 0xFFFE, or 65534 days.
        if ("FFFF".equals(dateText)) {
            return 0L
        }
        // Hex day count from 1 Jan 2000 UTC: "0001" gives 2 Jan 2000 and "016D" (365) gives 31 Dec
        // 2000.
        val cpt = dateText.toInt(16)
        val date0 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        date0.set(Calendar.YEAR, 2000);
        date0.set(Calendar.DAY_OF_YEAR, 1);
        date0.set(Calendar.HOUR_OF_DAY, 0);
        date0.set(Calendar.MINUTE, 0);
        date0.set(Calendar.SECOND, 0);
        date0.set(Calendar.MILLISECOND, 0);
        date0.add(Calendar.DAY_OF_MONTH, cpt)
        return date0.getTime().getTime()
    }

    /**
     * @param data Date (au long) à afficher, minuit UTC du jour
     * @return Date au format dd/mm/yyyy
     */
    @SuppressLint("SimpleDateFormat")
    fun formatDate(data: Long): String {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe. The
        // day is read in UTC, where the decoded dates are set at midnight.
        return SimpleDateFormat("dd/MM/yyyy").apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(data))
    }

    /**
     * Décodage d'une date de longueur 8
     */
    private fun decodeDate8(data: String, yearFirst: Boolean): String {
        return if (yearFirst) {
            // Only rearranges characters and checks nothing: "20230125" gives "25/01/2023".
            data.substring(6, 8) + "/" + data.substring(4, 6) + "/" + data.substring(0, 4)
        } else {
            data.substring(0, 2) + "/" + data.substring(2, 4) + "/" + data.substring(4, 8)
        }
    }

    /**
     * Décodage d'une date et heure de longueur 12
     */
    private fun decodeDate12(data: String): String {
        // The layout is DDMMYYYYHHmm, so "250120231430" gives "25/01/2023 14:30".
        return data.substring(0, 2) + "/" + data.substring(2, 4) + "/" + data.substring(4, 8) + " " +
                data.substring(8, 10) + ":" + data.substring(10, 12)
    }

    /**
     * @param hourText Heure à décoder encodée en texte
     * @return Heure décodée (format HH:mm, ou HH:mm:ss pour 6 caractères)
     */
    fun decodeHour(hourText: String): String {
        if (hourText.length != 4 && hourText.length != 6) {
            // Cas d'erreur : ne devrait pas arriver si rex OK
            throw IllegalArgumentException("BUG: Format heure non valide")
        }
        return hourText.chunked(2).joinToString(":")
    }

    @Throws(NumberFormatException::class)
    fun decodeNumber(numberText: String): String {
        // The comma decimal is kept on both sides: "3,5" gives "3,5", and "3" gives "3,0".
        return java.lang.String.valueOf(
            numberText.replace(",", ".").toDouble()
        ).replace(".", ",")
    }

    /**
     * @param numberText Entier à décoder
     * @return La valeur de l'entier
     */
    @Throws(NumberFormatException::class)
    fun decodeNumberInt(numberText: String): String {
        // Drops leading zeros ("007" gives "7") and throws NumberFormatException beyond the Int
        // range.
        return Integer.valueOf(numberText).toString()
    }

    /**
     * @param dataCode  Identifiant des données
     * @param enumValue Valeur de la donnée (à décoder si nécessaire)
     * @return Libellé de la valeur
     */
    fun decodeEnum(dataCode: String, enumValue: String): String {
        if (dataCode.length != 2) {
            throw IllegalArgumentException("BUG: Bad data code ($dataCode)")
        }
        // Cas d'erreur : ne devrait pas arriver !
        val valtable = DataID.dataEnum[dataCode]
            ?: throw IllegalArgumentException("BUG: Unknown Enum data code ($dataCode)")
        val label = valtable[enumValue]
        // An unknown value is returned with a marker instead of throwing; only an unknown data
        // code throws.
        return if (label != null) {
            label + " (" + enumValue + ")"
        } else enumValue + " (Libellé non trouvé)"
    }

    /**
     * Lecture date au format tableau 3 octets (entête fichier)
     */
    @Throws(IllegalArgumentException::class)
    fun decodeBinHeaderDate(dateBytes: ByteArray): Long {
        if (dateBytes.size != 3) {
            throw IllegalArgumentException("BUG: Illegal byte array size")
        }
        // Three big-endian bytes hold the decimal MMDDYYYY. For example, 0x13 0x1A 0xB7 gives
        // 1252023, which is 25/01/2023.
        val date = ((dateBytes[0].toInt() and 0xFF) shl 16) or
                ((dateBytes[1].toInt() and 0xFF) shl 8) or
                (dateBytes[2].toInt() and 0xFF)
        if (date == 0xFFFFFF) {
            return 0
        }

        // Correction en cas de format de la date court
        var data = date.toString()
        // Months 01 to 09 lose their leading zero as an integer, so it is added back.
        if (data.length == 7) {
            data = "0$data"
        }
        if (data.length != 8) {
            throw IllegalArgumentException("Illegal date in binary header: $data")
        }
        return try {
            val month = data.substring(0, 2).toInt()
            if (!(month in 1..12)) {
                throw IllegalArgumentException("Illegal month: $month")
            }
            val day = data.substring(2, 4).toInt()
            if (!(day in 1..31)) {
                throw IllegalArgumentException("Illegal day: $day")
            }
            val year = data.substring(4).toInt()
            if (year < 1900) {
                throw IllegalArgumentException("Illegal day: $day")
            }
            val cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            cal[Calendar.YEAR] = year
            cal.set(Calendar.MONTH, month - 1)
            cal[Calendar.DATE] = day
            cal[Calendar.HOUR_OF_DAY] = 0
            cal[Calendar.MINUTE] = 0
            cal[Calendar.SECOND] = 0
            cal[Calendar.MILLISECOND] = 0
            cal.time.time
        } catch (e: Exception) {
            throw IllegalArgumentException("Illegal value in date: $data")
        }
    }
}
