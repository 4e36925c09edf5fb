/*
 * Fabric entry point that creates the named logger the other classes write to and logs a single
 * message when the mod initializes.
 */
package com.aldelin;

import com.aldelin.obf.StringDecoder;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AldeLin implements ModInitializer {

	public static final String prefix = "";

	public static final Logger LOGGER = LoggerFactory.getLogger(StringDecoder.decode("", 48));


	@Override
	public void onInitialize() {
		LOGGER.info(StringDecoder.decode("", 51));
	}
}
