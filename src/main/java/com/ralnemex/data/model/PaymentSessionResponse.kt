package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName

/**
 * Payment session details returned by the server.
 *
 * @property status API response status
 * @property message Optional server message
 * @property sessionId Payment session identifier
 * @property planId Associated plan ID
 * @property planTitle Plan title
 * @property baseAmount Base plan amount
 * @property uniqueAmount Amount the user has to pay for this session
 * @property paymentIdentifier Payment identifier
 * @property currency Currency of the amounts
 * @property cardNumber Bank card number for the transfer
 * @property cardHolder Name on the bank card
 * @property bankName Bank name
 * @property durationMinutes Payment session validity duration
 * @property remainingSeconds Seconds remaining in the payment session
 * @property expiresAtEpoch Session expiration time as epoch value
 * @property instructions Payment instructions
 * @property approvalMode Payment approval mode
 * @property finalPrice Plan price for this session
 */
data class PaymentSessionResponse(
    @SerializedName("status")
    val status: String,
    @SerializedName("message")
    val message: String? = null,
    @SerializedName("session_id")
    val sessionId: Int = 0,
    @SerializedName("plan_id")
    val planId: Int = 0,
    @SerializedName("plan_title")
    val planTitle: String = "",
    @SerializedName("base_amount")
    val baseAmount: Long = 0,
    @SerializedName("unique_amount")
    val uniqueAmount: Long = 0,
    @SerializedName("payment_identifier")
    val paymentIdentifier: Int = 0,
    @SerializedName("currency")
    val currency: String? = "ریال",
    @SerializedName("card_number")
    val cardNumber: String = "",
    @SerializedName("card_holder")
    val cardHolder: String = "",
    @SerializedName("bank_name")
    val bankName: String = "",
    @SerializedName("duration_minutes")
    val durationMinutes: Int = 15,
    @SerializedName("remaining_seconds")
    val remainingSeconds: Int = 0,
    @SerializedName("expires_at_epoch")
    val expiresAtEpoch: Long = 0,
    @SerializedName("instructions")
    val instructions: String = "",
    @SerializedName("approval_mode")
    val approvalMode: String? = null,
    @SerializedName("final_price")
    val finalPrice: Long = 0
)
