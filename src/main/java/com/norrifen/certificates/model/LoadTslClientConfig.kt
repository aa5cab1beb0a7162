/*
 * Configures a CIO-engine Ktor client by installing HttpTimeout with LoadTslTimeoutConfig, which
 * limits each request to 2000 ms.
 */
package com.norrifen.certificates.model

import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.cio.CIOEngineConfig
import io.ktor.client.features.HttpTimeout

internal object LoadTslClientConfig:
	Function1<HttpClientConfig<CIOEngineConfig>, Unit> {
	override fun invoke(httpClient: HttpClientConfig<CIOEngineConfig>) {
		httpClient.install(HttpTimeout.Feature, LoadTslTimeoutConfig)
	}
}
