/*
 * Wraps the Play Billing client in suspend functions that share one reference-counted connection.
 * Each public call connects, queries or starts a flow, then disconnects in a finally block, and
 * only the caller that brings the count back to zero ends the client. Construction registers
 * activity tracking and starts a coroutine that connects once, records product and subscription
 * support, and quietly acknowledges unacknowledged purchases. It then sets an init flag that the
 * support, ownership and details calls wait on by yielding. A purchase stores its SkuDetails and
 * key in fields, launches the flow and polls a status field until onPurchasesUpdated writes the
 * outcome.
 */
package com.norrifen.billing

import android.app.Application
import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.norrifen.billing.model.ActivityCallback
import com.norrifen.billing.model.Security
import com.norrifen.singleton.SingletonHolder1
import com.norrifen.smartalert.SmartAlertDialogType
import com.norrifen.threads.applicationScope
import com.norrifen.threads.checkIsMainThread
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * A singleton class that manages In App Billing for PurchasesUpdatedListener and ActivityCallback
 *
 * @param application The base application class
 */
internal class BillingManager private constructor(private val application: Application)
	: PurchasesUpdatedListener {
	
	//-----------------------------------------
	// - Private Attributes Unsynchronized
	//"name U" (U = Unsynchronized
	//-----------------------------------------
	private var billingInitializedU: Boolean = false
	/**
	 * Number of callers sharing the connection; connectClientU increments it, disconnectClientU
	 * decrements it.
	 */
	private var connectedClientsU: Int = 0
	/**
	 * True while the first caller waits for setup, so later callers yield instead of taking a
	 * half-connected client.
	 */
	private var isConnectingU: Boolean = false
	// 3 = idle, -3 = waiting for onPurchasesUpdated(), otherwise the purchase result
	private var purchaseStatusU: Int = 3
	/**
	 * Non-null while a flow is pending; purchaseItemU then refuses a second purchase, and
	 * onPurchasesUpdated matches purchases against its sku.
	 */
	private var purchaseSkuDetailsU: SkuDetails? = null
	/**
	 * Key handed to Security.verifyPurchase; cleared together with the pending sku details.
	 */
	private var purchasePublicKeyU: String? = null
	/**
	 * Set only when setup reports OK, and cleared when the connection count reaches zero.
	 */
	private var billingClient: BillingClient? = null
	
	
	//-----------------------------------------
	// - Private Attributes to be Synchronized
	//-----------------------------------------
	@Volatile
	internal var isProductBillingSupportedUv: Boolean = false
		private set
	@Volatile
	private var isSubscriptionBillingSupportedUv: Boolean = false
	
	
	//-----------------------------------------------
	// - Public Attributes Synchronized for reading
	//-----------------------------------------------
	internal val activityCallback = ActivityCallback()
	/**
	 * Activity that hosts the billing flow; when it is null, purchaseItemU returns -1 before
	 * launching anything.
	 */
	val foregroundActivity: AppCompatActivity?
		get() = activityCallback.foregroundActivityUv
	
	
	//-----------------------------------------------
	// - C O M P A N I O N - Manager's Singleton
	//-----------------------------------------------
	companion object : SingletonHolder1<BillingManager, Application>(::BillingManager) {
		
		/**
		 * Resumes with the first purchase of the type whose skus contain productId, or null when
		 * none matches or the query is not OK, so a failed query reads as not owned.
		 */
		private suspend fun getPurchasedU(client: BillingClient, productId: String, type: PurchaseType)
				: Purchase? = suspendCoroutine { cont ->
			client.queryPurchasesAsync(type.skuType) { billingResult, purchases ->
				if(billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
					val foundedPurchase = purchases.firstOrNull { purchase
						-> purchase.skus.contains(productId)
					}
					cont.resume(foundedPurchase)
				}
				else cont.resume(null)
			}
		}
	} // End Companion
	
	//-----------------------------------------------
	// - I N I T
	//-----------------------------------------------
	init {
		checkIsMainThread()
		// Registered before the coroutine starts, so a foreground activity is tracked from
		// construction.
		application.registerActivityLifecycleCallbacks(activityCallback)
		applicationScope.launch {
			val readyClient = connectClientU()
			// The flag is set even when connecting fails, so waiting callers continue and find
			// both support flags false.
			if(readyClient == null) { billingInitializedU = true; return@launch }
			try {
				// Product support comes from the client being ready, and subscription support from
				// the feature check answering OK.
				isProductBillingSupportedUv = readyClient.isReady
				isSubscriptionBillingSupportedUv = if(readyClient
					.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).responseCode
					== BillingClient.BillingResponseCode.OK) true else false
				if(isProductBillingSupportedUv || isSubscriptionBillingSupportedUv) {
					// Both types are checked once support is known; acknowledgements here pass
					// complain false, so startup shows no dialogs.
					checkAllAcknowledgedU(readyClient, PurchaseType.PRODUCT)
					checkAllAcknowledgedU(readyClient, PurchaseType.SUBSCRIPTION)
				}
			}catch(e: Exception) {
			}finally {
				// Set in finally so an exception from the queries still releases waiters; the
				// disconnect returns the count taken by connectClientU.
				billingInitializedU = true
				disconnectClientU()
			}
		}
	} //init
	
	
	/**
	 * Spins with yield until the init coroutine sets the flag; purchaseItemU does not wait here.
	 */
	private suspend fun waitForInitU() { while(!billingInitializedU) yield() }
	
	private suspend fun checkAllAcknowledgedU(client: BillingClient, type: PurchaseType) {
		// Resumes as soon as the query callback has started the acknowledgements, without waiting
		// for them to finish.
		suspendCoroutine<Boolean> { cont ->
			client.queryPurchasesAsync(type.skuType) { billingResult, purchases ->
				if(billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
					for(purchase in purchases) {
						if(!purchase.isAcknowledged)
							acknowledgePurchaseU(client, purchase, complain = false)
					}
				}
				cont.resume(true)
			}
		}
	}
	
	private suspend fun connectClientU(): BillingClient? {
		// Pre-increment: the caller that raises the count from 0 to 1 builds and connects a
		// client, while a caller raising it from 1 to 2 only waits and reuses billingClient.
		if(++connectedClientsU <= 1) {
			isConnectingU = true
			val client = BillingClient.newBuilder(application).setListener(this).enablePendingPurchases().build()
			return suspendCoroutine { cont ->
				var continuationCalled = false
				// continuationCalled allows only one resume even if a disconnect notice follows
				// setup, since resuming a continuation twice throws.
				client.startConnection(object : BillingClientStateListener {
					override fun onBillingSetupFinished(billingResult: BillingResult) {
						if(billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
							billingClient = client
							isConnectingU = false
							if(!continuationCalled){
								continuationCalled = true
								cont.resume(client)
							}
						}
						else {
							isConnectingU = false
							// A failed setup returns its own count here, so callers that receive
							// null skip disconnectClientU.
							disconnectClientU()
							if(!continuationCalled){
								continuationCalled = true
								cont.resume(null)
							}
						}
					}
					
					override fun onBillingServiceDisconnected() {
						isConnectingU = false
						disconnectClientU()
						if(!continuationCalled){
							continuationCalled = true
							cont.resume(null)
						}
					}
				})
			}
		}
		else {
			// Later callers return whatever the first setup left, which is null if it failed.
			while(isConnectingU) { yield() }
			return billingClient
		}
	}
	
	/**
	 * Callback onPurchasesUpdated: Implementation of PurchasesUpdatedListener Interface
	 */
	override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
		// Updates that arrive with no pending purchaseItemU flow are ignored; both fields are
		// cleared first so a new purchase can start.
		val thisClient = billingClient ?: return
		val skuDetails = purchaseSkuDetailsU ?: return
		purchaseSkuDetailsU = null
		val purchasePublicKey = purchasePublicKeyU
		purchasePublicKeyU = null
		// Result codes: 1 means success or already owned, 2 means no matching purchase or a failed
		// signature, and -1 means cancelled or another error.
		var purchaseResult = -1
		if(billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
			var purchase: Purchase? = null
			for(purchaseAux in purchases) {
				if(purchaseAux.skus.contains(skuDetails.sku)) {
					purchase = purchaseAux
					break
				}
			}
			var securityResult: Boolean
			if(purchase != null) {
				// With no key the signature check is skipped. For example, a matched purchase with
				// a null key is acknowledged and yields 1.
				if(purchasePublicKey != null) {
					securityResult = Security.verifyPurchase(purchasePublicKey,
						purchase.originalJson, purchase.signature)
					if(!securityResult) purchaseResult = 2
				}
			}
			else {
				purchaseResult = 2
			}
			// Only purchases that were not rejected are acknowledged, with complain true so a
			// failed acknowledgement shows a dialog.
			if(purchase != null && purchaseResult != 2) acknowledgePurchaseU(thisClient, purchase, true)
			if(purchaseResult == -1) purchaseResult = 1
		}
		else if(billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
			activityCallback.complainU(R.string.ErrorCancelledTitle,
				R.string.ErrorCancelledMessage, SmartAlertDialogType.Warning)
		}
		else if(billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
			activityCallback.complainU(R.string.ErrorTitleHoops,
				R.string.ErrorAlreadyBroughtMessage, SmartAlertDialogType.Warning)
			// An already owned item counts as success after the warning.
			purchaseResult = 1
		}
		else {
			activityCallback.complainU(R.string.ErrorCancelledTitle,
				R.string.ErrorInterruptedMessage, SmartAlertDialogType.Error)
		}
		// Writing the status releases the polling loop in purchaseItemU.
		purchaseStatusU = purchaseResult
	}
	
	private fun disconnectClientU() {
		if(connectedClientsU > 0)
			// Post-decrement compares the old value, so only the caller taking the count from 1 to
			// 0 ends the connection.
			if(connectedClientsU-- == 1) {
				val thisClient = billingClient ?: return
				if(thisClient.isReady) thisClient.endConnection()
				billingClient = null
			}
	}
	
	
	//-----------------------------------------------
	// I N T E R F A C E   F U N C T I O N S
	//-----------------------------------------------
	suspend fun isBillingSupportedForU(type: PurchaseType): Boolean {
		waitForInitU()
		return when(type) {
			PurchaseType.PRODUCT -> isProductBillingSupportedUv
			PurchaseType.SUBSCRIPTION -> isSubscriptionBillingSupportedUv
		}
	}
	
	suspend fun isProductOwnedU(productId: String, type: PurchaseType): Boolean {
		if(isBillingSupportedForU(type)) {
			// The connection is opened only after support is confirmed, and it is released in
			// finally.
			val client = connectClientU() ?: return false
			try {
				return getPurchasedU(client, productId, type) != null
			}catch(e: Exception) {
				return false
			}finally {
				disconnectClientU()
			}
		}
		else return false
	}
	
	/**
	 * detailsMeth decides whether failures and unsupported billing show dialogs.
	 */
	suspend fun getSkuDetailsU(productIDs: List<String>,
	                           type: PurchaseType, detailsMeth: Boolean): List<SkuDetails> {
		var result = emptyList<SkuDetails>()
		if(isBillingSupportedForU(type)){
			val client = connectClientU() ?: return result
			try {
				val params = SkuDetailsParams.newBuilder().setSkusList(productIDs).setType(type.skuType).build()
				result = suspendCoroutine { cont ->
					client.querySkuDetailsAsync(params) { billingResult, skuDetailsMutableList ->
						val skuDetailsList = ArrayList<SkuDetails>()
						if(billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
							// Keeps only details whose sku was requested; a non-OK response
							// resumes with an empty list.
							for(skuDetails in skuDetailsMutableList!!) {
								if(productIDs.contains(skuDetails.sku))
									skuDetailsList.add(skuDetails)
							}
						}
						else {
							if(detailsMeth)activityCallback.complainU(R.string.ErrorTitleSorry,
								R.string.ErrorNotAvailableMessage, SmartAlertDialogType.Warning)
						}
						cont.resume(skuDetailsList)
					}
				}
			}
			catch(e: Exception) {
				result = emptyList()
			}
			finally {
				disconnectClientU()
			}
		}
		else {
			if(detailsMeth) activityCallback.complainU(R.string.ErrorTitleSorry,
				R.string.ErrorBillNotSupportedMessage, SmartAlertDialogType.Error)
		}
		return result
	}
	
	/**
	 * Returns -1 when there is no connection, no foreground activity or another pending purchase,
	 * and otherwise returns the code that onPurchasesUpdated stores.
	 */
	suspend fun purchaseItemU(skuDetails: SkuDetails, publicKey: String): Int {
		//Connection
		val client = connectClientU() ?: return -1
		//foregroundActivity
		val thisActivity = foregroundActivity ?: return -1
		//Start Purchase
		try {
			if(purchaseSkuDetailsU == null) {
				purchaseSkuDetailsU = skuDetails
				// -3 is stored before the flow launches, so the loop below cannot read a previous
				// result.
				purchaseStatusU = -3
				//Pending purchase flag and public key
				purchasePublicKeyU = publicKey
				val purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
				client.launchBillingFlow(thisActivity, purchaseParams)
			}
			else {
				activityCallback.complainU(R.string.ErrorTitleSorry,
					R.string.ErrorAPurchaseIsGoingOn, SmartAlertDialogType.Warning)
				return -1
			}
			//onPurchasesUpdated() sets the result to -1, 1 or 2. Wait for result.
			var result: Int
			// Yields until onPurchasesUpdated replaces -3; the connection count is held until
			// finally.
			while(true) {
				result = purchaseStatusU
				if(result == -3) yield() else break
			}
			//result is != -3
			purchaseStatusU = 3     //Get ready for new purchases
			return result
		}
		catch(e: Exception) {
			return -1
		}
		finally {
			disconnectClientU()
		}
	}
	
	/**
	 * Starts the acknowledgement without waiting; complain decides whether a non-OK result shows
	 * an error dialog.
	 */
	internal fun acknowledgePurchaseU(client: BillingClient, purchase: Purchase, complain: Boolean) {
		val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
		client.acknowledgePurchase(params) { billingResult ->
			if(billingResult.responseCode != BillingClient.BillingResponseCode.OK && complain) {
				activityCallback.complainU(R.string.ErrorTitleSorry,
					R.string.ErrorAcknowledgeMessage, SmartAlertDialogType.Error)
			}
		}
	} //acknowledgePurchase
	
	
} //BillingManager class END
