/*
 * Holds one IPConfig in memory and mirrors it to a pretty-printed JSON file at a fixed path.
 * load() reads the file and falls back to defaults if the file is missing or empty. Unless reading
 * failed, it writes the file back so new fields appear. save() writes and then calls
 * onConfigChanged. setConfig replaces the held object but does not write it.
 */
package velretix.imm_ptl.core.platform_specific;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import velretix.q_misc_util.Helper;

/**
 * Loads and saves the {@link IPConfig} as a JSON file.
 */
public class IPConfigHolder {
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	private final Path path;
	private IPConfig config = new IPConfig();

	public IPConfigHolder(Path path) {
		this.path = path;
	}

	/**
	 * Load the configuration from the file, create the file with default values if it does not exist.
	 */
	public void load() {
		if (Files.exists(path)) {
			try {
				IPConfig loaded =
					GSON.fromJson(Files.readString(path, StandardCharsets.UTF_8), IPConfig.class);
				// Gson returns null for empty input, so an empty file also gives the defaults.
				this.config = loaded != null ? loaded : new IPConfig();
			}
			catch (IOException | JsonParseException e) {
				Helper.LOGGER.error("Failed to read config file {}, using the default config", path, e);
				this.config = new IPConfig();
				// Returning here skips write(), so a file that could not be read or parsed is not
				// overwritten by the defaults.
				return;
			}
		}
		else {
			this.config = new IPConfig();
		}
		// Write back along with the newly added default entries
		write();
	}

	public IPConfig getConfig() {
		return config;
	}

	public void setConfig(IPConfig config) {
		this.config = config;
	}

	/**
	 * Save the configuration to a file and notify the game that the configuration has changed.
	 */
	public void save() {
		write();
		config.onConfigChanged();
	}

	private void write() {
		try {
			// Both steps can fail; an IOException is logged rather than thrown, so callers carry
			// on with the in-memory config.
			Files.createDirectories(this.path.getParent());
			Files.writeString(this.path, GSON.toJson(config), StandardCharsets.UTF_8);
		}
		catch (IOException e) {
			Helper.LOGGER.error("Failed to save config file {}", this.path, e);
		}
	}
}
