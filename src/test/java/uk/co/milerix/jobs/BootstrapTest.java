/*
 * Checks that the launcher picks the newest version folder under the user's app folder that holds
 * a core jar, and skips a newer folder without one. Each core jar is compiled at run time from one
 * small class whose start method writes the jar's version into a marker file. Reading the marker
 * tells which jar ran.
 */
package uk.co.milerix.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;

import uk.co.milerix.boot.Bootstrap;

/** The versioned launcher runs the newest installed core jar through MainProvider.start. */
class BootstrapTest {

    @Test
    void launchesTheNewestVersionFolderThatHoldsACoreJar() throws Exception {
        // user.home is read when the test runs, so it is whatever folder that property names in
        // this JVM at that moment.
        File appDir = new File(System.getProperty("user.home"), ".TreeView");
        File newest = new File(appDir, "1.4.0");
        File withoutJar = new File(appDir, "1.5.0");
        withoutJar.mkdirs();
        coreJar(new File(appDir, "1.3.20"), "1.3.20");
        coreJar(newest, "1.4.0");
        File marker = File.createTempFile("launched", ".txt");
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            // The marker path goes in as the first argument, the one the compiled start method
            // writes to.
            Bootstrap.main(new String[] {marker.getAbsolutePath()});
            assertEquals("1.4.0", new String(Files.readAllBytes(marker.toPath()), StandardCharsets.UTF_8));
        } finally {
            // The context class loader is put back so later tests in this JVM keep the loader they
            // began with.
            Thread.currentThread().setContextClassLoader(loader);
            for (String version : new String[] {"1.3.20", "1.4.0", "1.5.0"}) {
                new File(appDir, version + "/TreeView-core.jar").delete();
                // The jar is deleted before its folder, because File.delete does not remove a
                // folder that still holds files and reports failure only by returning false.
                new File(appDir, version).delete();
            }
        }
    }

    /** A core jar whose MainProvider.start writes its version into the file named by its first argument. */
    private static void coreJar(File folder, String version) throws Exception {
        // The source sits under its package path, so the compiled class has the entry name the jar
        // needs.
        File source = new File(Files.createTempDirectory("provider").toFile(), "uk/co/milerix/application/MainProvider.java");
        source.getParentFile().mkdirs();
        Files.write(source.toPath(), ("package uk.co.milerix.application; public class MainProvider { protected static void start(String[] a)"
                + " throws Exception { java.nio.file.Files.write(java.nio.file.Paths.get(a[0]), \"" + version + "\".getBytes()); } }")
                .getBytes(StandardCharsets.UTF_8));
        // With no output folder given, the compiler writes MainProvider.class next to the source,
        // where the jar step reads it.
        ToolProvider.getSystemJavaCompiler().run(null, null, null, source.getPath());
        folder.mkdirs();
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(folder, "TreeView-core.jar")))) {
            // The entry name must match the package and class name, or loading
            // uk.co.milerix.application.MainProvider from the jar finds nothing.
            jar.putNextEntry(new JarEntry("uk/co/milerix/application/MainProvider.class"));
            jar.write(Files.readAllBytes(new File(source.getParentFile(), "MainProvider.class").toPath()));
        }
    }
}
