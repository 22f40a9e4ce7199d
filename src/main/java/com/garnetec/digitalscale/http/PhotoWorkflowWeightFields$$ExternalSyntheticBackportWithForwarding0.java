/*
 * Declares an empty final class with no fields or methods.
 */
package com.garnetec.digitalscale.http;

public final class PhotoWorkflowWeightFields$$ExternalSyntheticBackportWithForwarding0 {
}
