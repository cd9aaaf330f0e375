/*
 * Re-exports the utils Base64Util under the common package without adding members.
 */
package com.valritia.productions.gardenworld.maa.common;

public class Base64Util extends com.valritia.productions.gardenworld.maa.utils.Base64Util {}
