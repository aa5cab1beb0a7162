/*
 * Reads and writes the authorities and certificates tables of the certificate database. Each
 * method opens the database with getCertDatabase().use, runs its queries inside that block and
 * returns what the block yields. The add methods count matching codes first, then update or
 * insert, and they hold a per-table lock so that no other add call on this manager runs between
 * the count and the write. setCertRevoked takes the same certificate lock. Instances come only
 * through the companion's getInstance, because the constructor is private.
 */
package com.norrifen.certificates.model.certbdd

import android.content.Context
import com.norrifen.anko.db.insert
import com.norrifen.anko.db.select
import com.norrifen.anko.db.update
import com.norrifen.singleton.SingletonHolder1
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/** Internal model: METHODS TO ACCESS BASE OF CERTIFICATES  */
/** Please use extensions **getCertBDDManager** or **getCertAppBDDManager** for access!  */
class CertBDDManager private constructor(val context: Context)
{

  /**
   * Held by addAuthority across its count-then-write pair, so two calls on this manager cannot
   * both see "absent" and insert the same code twice.
   */
  private val AUTH_LOCK: Lock = ReentrantLock()
  /**
   * Shared by addCertificate and setCertRevoked, so a revoke cannot land between addCertificate's
   * count and its write.
   */
  private val CERT_LOCK: Lock = ReentrantLock()

  //---------------------------------------------------------------------------
  fun authorityExists(code : String) : Boolean
  {
    var exists = false
    context.getCertDatabase().use {
      select("authorities", "count(*)")
        .whereArgs("code = {authCode}", "authCode" to code)
        .exec {
          // count(*) yields exactly one row even when nothing matches, so moveToFirst always
          // reaches a row: 0 means absent, and any positive count means present.
          moveToFirst()
          exists = getInt(0) != 0
        }
    }
    return exists
  }
  //---------------------------------------------------------------------------
  fun authorityDescription(code : String) : String
  {
    // Returned unchanged when no row has this code.
    var description = "Autorité inconnue."
    context.getCertDatabase().use {
      select("authorities", "name")
        .whereArgs("code = {authCode}", "authCode" to code)
        .exec {
          // A name select, unlike a count, can return zero rows, so the cursor is read only when a
          // row exists.
          if ( count > 0 )
          {
            // If several rows share the code, the first row the cursor returns supplies the name.
            moveToFirst()
            description = getString(0)
          }
        }
    }
    return description
  }
  //---------------------------------------------------------------------------
  fun addAuthority(code : String, name: String)
  {
    AUTH_LOCK.withLock()
    {
      context.getCertDatabase().use()
      {
        var foundId: Boolean = false
        select("authorities", "count(*)")
          .whereArgs("code = {authCode}", "authCode" to code)
          .exec {
            moveToFirst()
            foundId = (getInt(0) != 0)
          }

        // Upsert: an existing code keeps its row and only its name is replaced, and an unknown
        // code gets a new row.
        if (foundId)
        {
          update("authorities", "name" to name)
            .whereArgs("code = {authCode}", "authCode" to code)
            .exec()
        } else
        {
          insert("authorities", "code" to code,
                                 "name" to name)
        }
      }
    }
  }
  //---------------------------------------------------------------------------
  fun getCertificateList() : Array<String> =
    context.getCertDatabase().use()
    {
      // The exec block's last value, the array, becomes the result of use and so the function's
      // return value.
      select("certificates", "code")
        .orderBy("code")
        .exec()
        {
          val cursor = this
          // The array is sized from the cursor's row count and filled with placeholders that the
          // loop overwrites; an empty table gives an empty array.
          val list: Array<String> = Array(count) { _ ->
            ""
          }
          for (row_i in 0..list.size-1)
          {
            // A new cursor sits before the first row, so advancing before each read visits rows 0,
            // 1, 2 in code order.
            cursor.moveToNext()
            list[row_i] = cursor.getString(0)
          }
          list
        }
    }
  //---------------------------------------------------------------------------
  fun getCertificate(code: String) : CertBean?
  {
    //return null or CertBean class

    var theCertificate: CertBean? = null

    context.getCertDatabase().use {
      // This column order fixes the indexes 0 to 9 that are read below.
      select("certificates",
             "code",
             "description",
             "digest",
             "algorithm",
             "validFrom",
             "validTo",
             "revoke",
             "curve",
             "VxPubKey",
             "VyPubKey")
        .whereArgs("code = {certCode}", "certCode" to code)
        .exec {
          val cursor = this
          if ( cursor.count > 0)
          {
            cursor.moveToFirst()
            val certCode = cursor.getString(0)
            val description = cursor.getString(1)
            // The digest column is passed as the hash algorithm and the algorithm column as the
            // signature algorithm.
            val hashAlgorithm = cursor.getString(2)
            val signatureAlgorithm = cursor.getString(3)
            val validityFrom = cursor.getInt(4)
            val validityTo = cursor.getInt(5)
            // Any nonzero stored flag counts as revoked.
            val isRevoked = (cursor.getInt(6) != 0)
            val curve = cursor.getString(7)
            val vxPublicKey = cursor.getString(8)
            val vyPublicKey = cursor.getString(9)

            theCertificate = CertBean(certCode, description, hashAlgorithm, signatureAlgorithm, validityFrom, validityTo, isRevoked, curve, vxPublicKey, vyPublicKey)
          }
        }
    }
    // Stays null when no certificate has this code.
    return theCertificate
  }
  //---------------------------------------------------------------------------
  fun addCertificate(   code: String,
                        description: String,
                        digest: String,
                        algorithm: String,
                        validityFrom: Int,
                        validityTo: Int,
                        isRevoked: Boolean,
                        curve: String?,
                        vxPublicKey: String?,
                        vyPublicKey: String? )
  {
    CERT_LOCK.withLock {
      context.getCertDatabase().use()
      {
        var foundId: Boolean = false

        select("certificates", "count(*)")
          .whereArgs("code = {certCode}", "certCode" to code)
          .exec {
            moveToFirst()
            foundId = (getInt(0) != 0)
          }
        // The Boolean is stored as 1 or 0.
        val isRevokedValue = if (isRevoked) 1 else 0

        if (foundId)
        {
          // For an existing certificate, every other field is left as stored, and revocation can
          // only be set, never cleared: re-adding with isRevoked false changes nothing.
          if ( isRevoked )
          {
            update("certificates", "revoke" to 1 )
              .whereArgs("code = {certCode}", "certCode" to code)
              .exec()
          }
        }
        else
        {
          insert("certificates",
                  "code" to code,
                  "description" to description,
                  "digest" to digest,
                  "algorithm" to algorithm,
                  "validFrom" to validityFrom,
                  "validTo" to validityTo,
                  "revoke" to isRevokedValue,
                  "curve" to curve,
                  "VxPubKey" to vxPublicKey,
                  "VyPubKey" to vyPublicKey)
        }
      }
    }
  }
  //---------------------------------------------------------------------------
  fun setCertRevoked( code: String )
  {
    CERT_LOCK.withLock {
      context.getCertDatabase().use()
      {
        // There is no existence check, so an unknown code matches no row and nothing changes.
        update( "certificates", "revoke" to 1)
          .whereArgs("code = {certCode}", "certCode" to code)
          .exec()

      }

    }
  }
  //---------------------------------------------------------------------------
  //---------------------------------------------------------------------------
  //---------------------------------------------------------------------------
  companion object : SingletonHolder1<CertBDDManager, Context>(::CertBDDManager)
  {
    //--------------------------------------------------------------------------
    fun certKey( certAuthority: String, certId: String ) : String
    {
      if ( certAuthority.length != 4)
      {
        throw IllegalArgumentException("BUG: Bad certAuthority length (${certAuthority})")
      }
      // certId must have 4 or 5 characters: "1234" and "12345" pass, while "123" and "123456"
      // throw.
      if (( certId.length < 4) || (certId.length >= 6 ))
      {
        throw IllegalArgumentException("BUG: Bad certId length (${certId})")
      }
      // For example, "ABCD" and "1234" give "ABCD-1234".
      return "${certAuthority}-${certId}"
    }
  }
}
