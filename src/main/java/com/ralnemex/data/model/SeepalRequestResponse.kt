/*
 * Maps a payment-request JSON reply onto Kotlin properties through Gson SerializedName keys,
 * binding snake_case names to camelCase. Only status is non-null; the gateway, payment link,
 * transaction, plan and fallback-dialog details may be absent.
 */
package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName

/**
 * The amount comes twice, in tomans as Int and in rials as Long. Safety-net title, description and
 * button text accompany safetyNetEnabled, whose constructor default is true.
 */
data class SeepalRequestResponse(
    @SerializedName("status") val status: String,
    @SerializedName("message") val message: String? = null,
    
    @SerializedName("gateway") val gateway: String? = null,
    @SerializedName("payment_url") val paymentUrl: String? = null,
    
    @SerializedName("online_open_mode") val onlineOpenMode: String? = null,
    
    @SerializedName("payment_number") val paymentNumber: String? = null,

    @SerializedName("transaction_id") val transactionId: Int? = null,
    @SerializedName("amount_tomans") val amountTomans: Int? = null,
    @SerializedName("amount_rials") val amountRials: Long? = null,
    @SerializedName("plan_title") val planTitle: String? = null,
    
    @SerializedName("is_sandbox") val isSandbox: Boolean = false,
    @SerializedName("free_activated") val freeActivated: Boolean = false,
    
    // Safety Net configs
    @SerializedName("safety_net_enabled") val safetyNetEnabled: Boolean = true,
    @SerializedName("safety_net_title") val safetyNetTitle: String? = null,
    @SerializedName("safety_net_desc") val safetyNetDesc: String? = null,
    @SerializedName("safety_net_btn_text") val safetyNetBtnText: String? = null
)
