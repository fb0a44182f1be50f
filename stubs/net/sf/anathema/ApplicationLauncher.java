/*
 * Stand-in for net.sf.anathema.ApplicationLauncher (the Anathema launcher library, not served by any registry).
 * Only what boot.Bootstrap calls: load the jars of a folder into a class loader and call a static method by name.
 */
package net.sf.anathema;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

public class ApplicationLauncher {

    private final ClassLoader loader;

    private ApplicationLauncher(ClassLoader loader) {
        this.loader = loader;
    }

    public static ApplicationLauncher loadFromFolder(File folder) throws Exception {
        List<URL> urls = new ArrayList<URL>();
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".jar")) {
                    urls.add(file.toURI().toURL());
                }
            }
        }
        if (urls.isEmpty()) {
            throw new IllegalStateException("No jar found in " + folder);
        }
        return new ApplicationLauncher(new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader()));
    }

    public void launch(String className, String methodName, String[] args) throws Exception {
        Thread.currentThread().setContextClassLoader(loader);
        Method method = Class.forName(className, true, loader).getDeclaredMethod(methodName, String[].class);
        method.setAccessible(true);
        method.invoke(null, (Object) args);
    }
}
