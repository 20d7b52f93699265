package com.miratix.rana567;

import backend.Server;

import java.io.IOException;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs the app's tests against one replacement server per JVM. The server starts, and the app's
 * server settings are pointed at it, before any sandbox creates the application (which reads them);
 * the server's classes are shared with the sandboxes, so tests can reach its state.
 */
public class AppTestRunner extends RobolectricTestRunner {

    private static Server server;

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        server();
    }

    /** The running server, started on the port of -Drana567.port (default: any free one). */
    public static synchronized Server server() {
        if (server == null) {
            try {
                server = Server.startNew(Integer.getInteger("rana567.port", 0));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            String base = "http://127.0.0.1:" + server.port();
            System.setProperty("rana567.server", base + "/");
            System.setProperty("rana567.chat", base + "/chat");
            System.setProperty("rana567.ifsc", base + "/ifsc/");
            // Retrofit 2.9 hands replies to the main looper, as on a phone, only on a VM named Dalvik.
            System.setProperty("java.vm.name", "Dalvik");
        }
        return server;
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("backend")
                .doNotAcquireClass(AppTestRunner.class.getName())
                .build();
    }
}
