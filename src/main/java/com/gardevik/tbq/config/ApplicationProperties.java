package com.gardevik.tbq.config;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Properties specific to TBQ.
 */
@ConfigurationProperties(prefix = "application", ignoreUnknownFields = false)
public class ApplicationProperties {
}
