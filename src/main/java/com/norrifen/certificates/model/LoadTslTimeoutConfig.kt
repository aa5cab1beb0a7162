package com.norrifen.certificates.model

import io.ktor.client.features.HttpTimeout

// 2 s of timeout to answer Load TSL
internal object LoadTslTimeoutConfig:
	Function1<HttpTimeout.HttpTimeoutCapabilityConfiguration, Unit> {
	override fun invoke(timeout: HttpTimeout.HttpTimeoutCapabilityConfiguration) {
		// Whole-request limit of 2000 ms, not just the connect phase.
		timeout.requestTimeoutMillis = 2000
	}
}
