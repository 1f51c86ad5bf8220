/*
 * Adds no members; all behaviour comes from MAPInformationProvider.
 */
package com.lanronex.amazonfresh.MAP;

import com.amazon.identity.auth.device.api.MAPInformationProvider;

public class AmazonFreshMAPProvider extends MAPInformationProvider {
}
