/*
 * Abstract base for a scanned document decoded from its raw code bytes. parseT drives the subclass
 * decode steps over one shared iterator, in the order header, message, signature, annexe, then
 * conformity and signature verification. Decode failures accumulate as error text. The decoded
 * properties are read through locking getters that throw until parseT has run, and docState folds
 * the error and signature status into a single code.
 */
package com.norrifen.documents.model

import com.norrifen.common.R
import com.norrifen.documents.utils.ByteArrayIterator
import com.norrifen.singleton.globalApplicationContext
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/*

Class representing a scanned document
 */


abstract class DocBean(val codeBytes: ByteArray, docNorme: DocNorme) {
        enum class DocNorme{ N101, N105 }

     // basic document info

        //set when decoded
        var isParsed: Boolean = false
            private set
        /**
         * Guards the decoded fields. parseT holds it for the whole decode, and each getter takes
         * it too, so a getter called during parsing waits. The lock is reentrant, so addDocError
         * can read error inside parseT.
         */
        protected val lock : ReentrantLock = ReentrantLock()

        /**
         * Null means no problem has been recorded; addDocError appends each new message on its own
         * line.
         */
        var error:String? = null
            get () {
                lock.withLock {
                    checkParsed()
                    return field
                }
            }
            protected set

        /**
         * Like the other decoded fields, reading this before parseT throws through checkParsed.
         */
        var version: Int = 0
            get () {
                lock.withLock {
                    checkParsed()
                    return field
                }
            }
            protected set

        var docType : String = ""
            get () {
                lock.withLock {
                    checkParsed()
                    return field
                }
            }

    protected set
        var certAuthority: String = ""
                get () {
                    lock.withLock {
                        checkParsed()
                        return field
                    }
                }
        protected set

        var certID : String = ""
                get () {
                    lock.withLock {
                        checkParsed()
                        return field
                    }
                }
        protected set

        var signDate : Long = -1
                get () {
                    lock.withLock {
                        checkParsed()
                        return field
                    }
                }
            protected set

        // detail
        abstract fun getMessages() : Iterator<Map.Entry<String, String>>
        /**
         * Unlike the decoded fields, this is neither locked nor checked, so it can be read before
         * parsing.
         */
        var isRevoked: Boolean = false
            protected set


        /**
         * Reads certAuthority through its checked getter, so it throws if the document is
         * unparsed; an empty authority or one like "XY00" counts as a test document.
         */
        val isTestDoc : Boolean
            get() {
                return certAuthority=="" || certAuthority.endsWith("00")
            }

    //Read Only
    val docState : Int
                get () {
                    lock.withLock {
                        checkParsed()
                        val noErrorsOverall = error==null
                        // 1: signature valid, -1: signature not checked
                        val isSignatureValid = signatureState == 1
                        val isSignatureNoCheck = signatureState == -1
                        return when {
                            noErrorsOverall && isSignatureValid -> 3
                            isSignatureValid -> 2
                            noErrorsOverall && isSignatureNoCheck -> 1
                            noErrorsOverall -> 5
                            else -> 8
                        }
                    }
                }

    // Parsed data
    protected var signature = byteArrayOf()
    /**
     * 1 means valid and -1 means not checked; any other value sends docState to the 5 or 8 branch.
     */
    protected var signatureState: Int = -1
    //signature should appear after the message
    protected var signatureIndex = 0
    /**
     * Each decoder consumes the shared iterator from where the previous one stopped; in full mode
     * a false return ends the chain.
     */
    protected abstract fun decodeHeader(bytes: ByteArrayIterator): Boolean
    protected abstract fun decodeMessage(iterator: ByteArrayIterator): Boolean
    protected abstract fun decodeSignature(iterator: ByteArrayIterator): Boolean
    protected abstract fun decodeAnnexe(iterator: ByteArrayIterator): Boolean
    protected abstract fun checkMessageConformity(): Boolean
    protected abstract fun verifyMessageSignature(): Boolean


    /**
     * Returns codeBytes from index 0 up to signatureIndex (exclusive), which is empty while the
     * index is 0; copyOfRange throws if the index exceeds codeBytes.size.
     */
    protected fun getSignedMessage(): ByteArray {
        return codeBytes.copyOfRange(0, signatureIndex)
    }

        protected fun checkParsed() {
            if (!isParsed) {
                throw IllegalArgumentException("BUG: Doc not parsed")
            }
        }
        /**
         * With messageOnly, only the header and message are decoded, and decodeMessage's result is
         * ignored. Otherwise && short-circuits, so parsedOK is true only if all four decoders
         * return true, and only then does verification run after conformity passes. Decoder
         * exceptions become the truncatedDoc error, but the two checks run outside the try.
         */
        fun parseT(messageOnly: Boolean) {
            if (isParsed)
            //nothing to do
                return
            // Set before taking the lock, so any later call returns at once, and addDocError's
            // read of error passes checkParsed.
            isParsed = true
            lock.withLock {
                val iterator = ByteArrayIterator(codeBytes)
                //trap all errors
                if (messageOnly) {
                    try {
                        if (decodeHeader(iterator)) {
                            decodeMessage(iterator)
                        }
                     } catch (e: Exception) {
                        //early stop on any error
                        val errMsg = globalApplicationContext.getString(R.string.truncatedDoc)
                        addDocError(errMsg)
                    }
                } else {
                    var parsedOK = false
                    try {
                        parsedOK =
                            decodeHeader(iterator) && decodeMessage(iterator) && decodeSignature(iterator) && decodeAnnexe(
                                iterator
                            )
                    } catch (e: Exception) {
                        //early stop on any error
                        val errMsg = globalApplicationContext.getString(R.string.truncatedDoc)
                        addDocError(errMsg)
                    }
                    if (parsedOK)
                        if (checkMessageConformity()) {
                            verifyMessageSignature()
                        }
                }
            }
        }
    /**
     * The first message is stored as is and later ones follow a newline: "A" then "B" gives
     * "A\nB". Reading error goes through the checked getter, so this throws before parseT.
     */
    internal fun addDocError(errMsg: String) {
        error = if(error == null)
            errMsg
        else
            error + "\n" + errMsg
    }

    /**
     * An empty companion still lets extension functions be declared on DocBean.Companion.
     */
    companion object
}
