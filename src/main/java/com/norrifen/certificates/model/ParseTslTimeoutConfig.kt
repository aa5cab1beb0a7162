package com.norrifen.certificates.model

import io.ktor.client.features.HttpTimeout

// 5 s of timeout to answer Download TSL
internal object ParseTslTimeoutConfig:
	Function1<HttpTimeout.HttpTimeoutCapabilityConfiguration, Unit> {
	override fun invoke(timeout: HttpTimeout.HttpTimeoutCapabilityConfiguration) {
		// Whole-request limit of 5000 ms, not just the connect phase.
		timeout.requestTimeoutMillis = 5000
	}
}
