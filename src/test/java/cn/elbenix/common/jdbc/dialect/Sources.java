/*
 * Compiles every .java file under a directory with the JDK's system compiler, writing class files
 * into that same directory, and returns the file names in sorted path order so tests can check
 * which entities were generated.
 */
package cn.elbenix.common.jdbc.dialect;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.persistence.Entity;
import javax.tools.ToolProvider;

/**
 * Compiles the entity sources that the tests generate, with the JDK's compiler.
 */
public class Sources {

	public static List<String> compile(File root) throws Exception {
		List<String> sources;
		try (Stream<Path> paths = Files.walk(root.toPath())) {
			sources = paths.map(Path::toString).filter(p -> p.endsWith(".java")).sorted().collect(Collectors.toList());
		}
		// The classpath is the jar or directory that holds javax.persistence.Entity, since the
		// generated entities use its annotations.
		String persistence = new File(Entity.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		List<String> args = new ArrayList<>(Arrays.asList("-d", root.getPath(), "-cp", persistence));
		args.addAll(sources);
		// getSystemJavaCompiler returns null on a runtime without the compiler, so these tests
		// need a JDK; a nonzero exit code fails with the list of sources.
		if (ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])) != 0) {
			throw new AssertionError("generated sources do not compile: " + sources);
		}
		// Only file names are returned, so a caller compares Book.java rather than a full path.
		return sources.stream().map(p -> new File(p).getName()).collect(Collectors.toList());
	}
}
