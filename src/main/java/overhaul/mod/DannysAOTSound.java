/*
 * Mod entry point whose initialization registers the Pure Titan heavy-punch ragdoll tick handler
 * once, then logs that startup finished.
 */
package overhaul.mod;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DannysAOTSound implements ModInitializer {
	public static final String MOD_ID = "attack-titan-heavy-punch";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitialize() {
		HeavyPunchPureTitanRagdoll.initialize();
		LOGGER.info("Attack Titan Heavy Punch initialized.");
	}
}
