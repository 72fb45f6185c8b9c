package net.minecraft;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Stand-in for Minecraft's ResourceManager (intermediary class_3300): finds assets/<namespace>/...
 * files in the class-path folders of a class loader (not inside jars).
 */
public class class_3300 {
	private final ClassLoader loader;

	public class_3300(ClassLoader loader) {
		this.loader = loader;
	}

	/** Every file under assets/<namespace>/<folder> ending with suffix, keyed namespace:folder/... */
	public Map<class_2960, Path> findResources(String folder, String suffix) throws IOException, URISyntaxException {
		Map<class_2960, Path> found = new HashMap<>();
		for (URL root : Collections.list(loader.getResources("assets"))) {
			// Path.of fails on a jar URI; Minecraft also reads packs inside archives.
			Path assets = Path.of(root.toURI());
			try (Stream<Path> files = Files.walk(assets)) {
				for (Path file : (Iterable<Path>) files::iterator) {
					Path relative = assets.relativize(file);
					if (relative.getNameCount() > 2 && relative.getName(1).toString().equals(folder)
						&& file.toString().endsWith(suffix)) {
						String path = relative.subpath(1, relative.getNameCount()).toString().replace('\\', '/');
						found.put(new class_2960(relative.getName(0).toString(), path), file);
					}
				}
			}
		}
		return found;
	}
}
