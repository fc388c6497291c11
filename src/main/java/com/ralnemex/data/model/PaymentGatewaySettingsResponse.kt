/*
 * Carries payment settings parsed from JSON: the active gateway and how its online page opens,
 * which methods are enabled, and card-to-card details with an expiry in minutes and an approval
 * mode. It also carries the safety-net title, description and button text.
 */
package com.ralnemex.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only status lacks a default, so code that builds an instance directly gets card_to_card,
 * external_browser, 15 minutes and provisional unless it passes other values.
 */
data class PaymentGatewaySettingsResponse(
    @SerializedName("status") val status: String,
    @SerializedName("active_gateway") val activeGateway: String? = "card_to_card",
    @SerializedName("online_open_mode") val onlineOpenMode: String? = "external_browser",
    @SerializedName("card_to_card_enabled") val cardToCardEnabled: Boolean = true,
    @SerializedName("seepal_enabled") val seepalEnabled: Boolean = true,
    @SerializedName("seepal_sandbox") val seepalSandbox: Boolean = false,
    @SerializedName("enabled") val enabled: Boolean = true,
    @SerializedName("card_number") val cardNumber: String = "",
    @SerializedName("card_holder") val cardHolder: String = "",
    @SerializedName("bank_name") val bankName: String = "",
    @SerializedName("expiry_minutes") val expiryMinutes: Int = 15,
    @SerializedName("approval_mode") val approvalMode: String = "provisional",
    @SerializedName("instructions") val instructions: String = "",
    @SerializedName("safety_net_enabled") val safetyNetEnabled: Boolean = true,
    @SerializedName("safety_net_title") val safetyNetTitle: String? = null,
    @SerializedName("safety_net_desc") val safetyNetDesc: String? = null,
    @SerializedName("safety_net_btn_text") val safetyNetBtnText: String? = null
)
